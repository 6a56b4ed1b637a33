/*
 * Reads typed values by column name from the row a Cursor is positioned on, first checking that
 * the column exists and throwing IllegalArgumentException if it does not. String and Long reads
 * return null for SQL NULL, while int and boolean reads have no null check.
 */
package com.ralroren.cobrainstallatori.data;

import android.database.Cursor;

public class DataHelper {

    /**
     * Returns null when the column holds SQL NULL and otherwise returns the value as text through
     * Cursor.getString.
     */
    public static String getColumnString(Cursor cursor, String columnName){
        if (cursor.getColumnIndex(columnName) == -1) {
            throw new IllegalArgumentException("Column " + columnName + " not found in cursor");
        }
        else if (cursor.isNull(cursor.getColumnIndex(columnName)))
            return null;

        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * Has no NULL check, unlike getColumnString and getColumnLong, so a caller that must tell NULL
     * apart from a number should use getColumnLong.
     */
    public static int getColumnInt(Cursor cursor, String columnName){
        if (cursor.getColumnIndex(columnName) == -1) {
            throw new IllegalArgumentException("Column " + columnName + " not found in cursor");
        }

        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * Returns a boxed Long so that SQL NULL comes back as null; unboxing the result into a
     * primitive long throws NullPointerException for a NULL column.
     */
    public static Long getColumnLong(Cursor cursor, String columnName){
        if (cursor.getColumnIndex(columnName) == -1) {
            throw new IllegalArgumentException("Column " + columnName + " not found in cursor");
        }
        else if (cursor.isNull(cursor.getColumnIndex(columnName)))
            return null;

        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    /**
     * Any stored integer above 0 is true: 1 gives true, while 0 and -1 give false.
     */
    public static boolean getColumnBoolean(Cursor cursor, String columnName){
        if (cursor.getColumnIndex(columnName) == -1) {
            throw new IllegalArgumentException("Column " + columnName + " not found in cursor");
        }

        return cursor.getInt(cursor.getColumnIndex(columnName)) > 0;
    }
}
