/*
 * Reads, counts, inserts and deletes dashboard news rows through the content provider, matching
 * rows by notificationId and mapping each one with cursorToEntity. The static methods take a
 * Context on every call. getSingleNews is the only instance method, and it reads the context field
 * instead of taking a parameter.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralroren.cobrainstallatori.data.DataHelper;
import com.ralroren.cobrainstallatori.data.contract.DashboardNewsContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.DashboardNews;

import java.util.ArrayList;
import java.util.List;

public class DashboardNewsDao {

    private Context context;


    private DashboardNewsDao() { }
    
    /**
     * Returns an empty list, never null, when the provider gives a null cursor or no rows; the
     * cursor is closed in finally even if mapping a row throws.
     */
    public static List<DashboardNews> getAllNews(Context context) {
        List<DashboardNews> newsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DashboardNewsContract.ALL_ELEMENTS_URI,
                null,
                null,
                null,
                null);
        try {
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    DashboardNews singleInput = cursorToEntity(cursor);
                    newsList.add(singleInput);
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return newsList;
    }

    /**
     * Returns the first row whose notificationId matches, mapped to an entity, or null when
     * nothing matches or the cursor is null.
     */
    public DashboardNews getSingleNews(int id) throws ContentProviderException {
        Cursor cursor = context.getContentResolver().query(DashboardNewsContract.ALL_ELEMENTS_URI,
                null,
                "notificationId = ?",
                new String[]{String.valueOf(id)},
                null);
            try {
                if(cursor != null && cursor.moveToFirst()) {
                    return cursorToEntity(cursor);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }


    /**
     * True when at least one row with this notificationId was deleted, false when none matched.
     */
    public static boolean deleteNews(Context context, int id) {
        String[] newsToDelete = new String[1];
        newsToDelete[0] = String.valueOf(id);

        int  rows = context.getContentResolver().delete(DashboardNewsContract.ALL_ELEMENTS_URI,
                "notificationId = ? ",
                newsToDelete);
        
        if (rows > 0) {
            return true; 
        } else {
            return false;
        }
    }

    /**
     * Stores only notificationId and alertBody; true when the provider returned a Uri for the new
     * row.
     */
    public static boolean insertDashboardNews(Context context, DashboardNews news){
        boolean result;
        ContentValues values = new ContentValues();
        values.put("notificationId", news.getNotificationId());
        values.put("alertBody", news.getAlertBody());
        
        Uri ret = context.getContentResolver()
                .insert(DashboardNewsContract.ALL_ELEMENTS_URI, values);
        if (ret != null) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static int getNewsCount(Context context) {
    
        int count = 0;
        // The projection is a single count(*) column, so the count is read from column 0 of the
        // first row; it stays 0 if the cursor is null or empty.
        Cursor cursor = context.getContentResolver().query(DashboardNewsContract.ALL_ELEMENTS_URI,
                new String[] {"count(*) AS count"},
                null,
                null,
                null);

        try { 
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;

    }

    /**
     * Fills notificationId and alertBody from the current row, so callers must have moved the
     * cursor onto a row first.
     */
    private static DashboardNews cursorToEntity(Cursor cursor) {
        DashboardNews news = new DashboardNews();
        news.setNotificationId(DataHelper.getColumnInt(cursor, "notificationId"));
        news.setAlertBody(DataHelper.getColumnString(cursor, "alertBody"));
        return news;
    }

}
