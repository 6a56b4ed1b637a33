/*
 * Reads and writes installer records through the app's content provider, mapping between Installer
 * objects and provider rows with columns such as address, cap, city and installerName. Callers can
 * get a CursorLoader over every installer, fetch one installer by row id, or replace the whole set
 * in one batch. cursorToInstaller and installerToCV are the two halves of that mapping, so their
 * column names must agree.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import androidx.loader.content.CursorLoader;

import com.ralroren.cobrainstallatori.data.contract.InstallerContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.Installer;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;
import java.util.List;

public class InstallerDAO {

    private static final String TAG = "InstallerDAO";

    /**
     * Builds a loader with no projection, selection or sort order, so every column of every row at
     * ALL_URI is returned; the loader runs the query when it is started, not this method.
     */
    public static CursorLoader getAllInstallers(Context context) {
        return new CursorLoader(context,InstallerContract.ALL_URI, null, null,
                null, null);
    }


    public static Installer getInstaller(Context context,long id) throws ContentProviderException {
        String where = "_id = ?";
        // Filters by the provider row id, not by installerId; for id 7 the single selection
        // argument is the string "7".
        Cursor cursor = context.getContentResolver().query(InstallerContract.ALL_URI, null, where,
                new String[]{String.valueOf(id)}, null);
        try {
            // A null cursor and an empty result both fall through to the exception, so callers
            // never get null back; only the first matching row is read.
            if (cursor != null && cursor.moveToFirst())
                return cursorToInstaller(cursor);

            throw new ContentProviderException("error while getting installer");
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Replaces all stored installers with the given list in a single batch.
     */
    public static void saveInstallers(Context context,List<Installer> installers) throws ContentProviderException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The delete-all is queued ahead of every insert, so the old rows are removed before the
        // new ones are added; with an empty list the batch only deletes.
        ops.add(ContentProviderOperation.newDelete(InstallerContract.DELETE_ALL_URI).build());
        for (Installer installer : installers) {
            ContentValues values = installerToCV(installer);
            ops.add(ContentProviderOperation.newInsert(InstallerContract.ALL_URI).withValues(values).build());
        }
        try {
            // Both checked failures of applyBatch are logged and rethrown as
            // ContentProviderException carrying the same message.
            context.getContentResolver().applyBatch("com.ralroren.cobrainstallatori.provider", ops);
        } catch (RemoteException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        } catch (OperationApplicationException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        }
    }



    /**
     * The row id is not written, so the provider assigns _id on insert; these keys must match the
     * column names read back in cursorToInstaller.
     */
    private static ContentValues installerToCV(Installer installer) {
        ContentValues values = new ContentValues();
        values.put("address", installer.getAddress());
        values.put("cap", installer.getCap());
        values.put("city", installer.getCity());
        values.put("installerCode", installer.getInstallerCode());
        values.put("installerId", installer.getInstallerId());
        values.put("installerName" , installer.getInstallerName() );
        values.put("province" , installer.getProvince() );
        return values;
    }

    /**
     * Reads the current row without moving the cursor, so the caller must position it first, as
     * getInstaller does with moveToFirst.
     */
    public static Installer cursorToInstaller(Cursor cursor) {
        Installer installer = new Installer();
        installer.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        installer.setCap(cursor.getString(cursor.getColumnIndex("cap")));
        installer.setCity(cursor.getString(cursor.getColumnIndex("city")));
        installer.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        installer.setInstallerCode(cursor.getString(cursor.getColumnIndex("installerCode")));
        installer.setInstallerId(cursor.getInt(cursor.getColumnIndex("installerId")));
        installer.setInstallerName(cursor.getString(cursor.getColumnIndex("installerName")));
        installer.setProvince(cursor.getString(cursor.getColumnIndex("province")));
        return installer;
    }


}
