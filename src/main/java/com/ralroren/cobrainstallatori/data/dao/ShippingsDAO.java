/*
 * Stores and reads the serial numbers scanned for a shipping through the content resolver, one row
 * per serial keyed by shippingId. Reads collect every matching serial. Writes go either one at a
 * time or as a single batch, and deletion clears every serial of a shipping at once.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralroren.cobrainstallatori.data.contract.ShippingsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShippingsDAO {

    private static final String TAG = ShippingsDAO.class.getSimpleName();


    /**
     * Returns the serial of every row for the shipping in cursor order. A null cursor yields an
     * immutable empty list, so callers must copy the result before adding to it.
     */
    public static List<String> getScannedSerials(Context context, long shippingId) {
        Cursor cursor = context.getContentResolver().query(
                ShippingsContract.ALL_URI,
                null,
                "shippingId = ?",
                new String[]{String.valueOf(shippingId)},
                null
        );
        if (cursor == null) {
            return Collections.emptyList();
        } else {
            List<String> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("serialNumber")));
            }
            cursor.close();

            return list;
        }
    }

    public static void saveSerialNumber(Context context, long shippingId, String serial) {
        ContentValues values = new ContentValues();
        values.put("serialNumber", serial);
        values.put("shippingId", shippingId);
        context.getContentResolver().insert(ShippingsContract.ALL_URI, values);
    }

    /**
     * Builds one insert per serial and applies them all in one batch; an empty list gives an empty
     * batch. Any failure is only logged, so the caller cannot tell whether the rows were stored.
     */
    public static void saveSerialNumbers(Context context, long shippingId, List<String> serials) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String serial : serials) {
            operations.add(
                    ContentProviderOperation
                            .newInsert(ShippingsContract.ALL_URI)
                            .withValue("shippingId", shippingId)
                            .withValue("serialNumber", serial)
                            .build()
            );
        }
        try {
            context.getContentResolver().applyBatch("com.ralroren.cobrainstallatori.provider", operations);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Removes every serial row of the shipping; the deleted count is not checked.
     */
    public static void deleteSerialNumbers(Context context, long shippingId) {
        context.getContentResolver().delete(
                ShippingsContract.ALL_URI,
                "shippingId = ?",
                new String[]{String.valueOf(shippingId)}
        );
    }
}
