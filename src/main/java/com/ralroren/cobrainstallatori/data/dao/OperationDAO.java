/*
 * Stores and removes Operation rows in the content provider, keyed by their operationCode rather
 * than by row id. insertOrUpdateOperation first looks up the row id with getOperationId, then
 * either inserts a new row or calls updateOperation, and returns the row id in both cases.
 * deleteOperation removes the check-model rows of an operation and the operation row itself in one
 * batch, check models first.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.ralroren.cobrainstallatori.data.contract.CheckModelContract;
import com.ralroren.cobrainstallatori.data.contract.OperationContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.security.ProviderException;
import java.util.ArrayList;

public class OperationDAO {

    private static final String TAG = "OperationDAO";


    /**
     * Metodo che restituisce l'id del operation
     */
    public static Integer getOperationId(Context context, long operationCode) {
        // Returns the _id of the first row whose operationCode matches, or null when none does; a
        // null cursor is reported as the unchecked ProviderException rather than the checked
        // ContentProviderException.
        Cursor cursor = context.getContentResolver().query(OperationContract.ALL_ELEMENTS_URI, null,
                "operationCode = ?",
                new String[]{String.valueOf(operationCode)}, null);

        if (cursor == null) {
            throw new ProviderException("Errore nella query per ottenere l'id della Operation");
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    public static void deleteOperation(Context context, long operationCode) throws ContentProviderException {
        // delete CheckModel data
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The check-model delete is queued before the operation delete and both go in one
        // applyBatch call; the operation code is passed as the selection argument for this
        // by-operation URI.
        operations.add(ContentProviderOperation.newDelete(CheckModelContract.CHECK_MODELS_BY_OPERATION_URI)
                .withSelection("", new String[]{String.valueOf(operationCode)})
                .build());

        operations.add(ContentProviderOperation.newDelete(OperationContract.ALL_ELEMENTS_URI)
                .withSelection("operationCode = ? ", new String[]{String.valueOf(operationCode)})
                .build());

        try {
            context.getContentResolver().applyBatch("com.ralroren.cobrainstallatori.provider", operations);

        } catch (RemoteException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        } catch (OperationApplicationException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        }

        // Reached only when the batch returned without an exception.
        LogWrapper.i("Operation " + operationCode + "  deleted");
    }


    public static Integer insertOrUpdateOperation(Context context,Operation operation) throws ContentProviderException {
        // This lookup decides between insert and update; for an operation code not yet stored it
        // returns null and a new row is inserted.
        Integer id = getOperationId(context, operation.getOperationCode());
            ContentValues values = new ContentValues();
        values.put("operationCode", operation.getOperationCode());
        // The date is stored as epoch milliseconds from getTime; a null date throws a
        // NullPointerException here, before anything is written.
        values.put("date", operation.getDate().getTime());
        values.put("model", operation.getModel());
        values.put("plateNumber", operation.getPlateNumber());
        values.put("factoryKitCode", operation.getFactoryKitCode());

        if (id == null) {
            // insert new row
            Uri uri = context.getContentResolver().insert(OperationContract.ALL_ELEMENTS_URI, values);
            if (uri == null) {
                throw new ContentProviderException("Failed to insert operation in Content Provider. Values : " + values.toString());
            }
            Log.i("Cobra Installatori", "Operation inserted : " + values.toString());
            // The new row id is taken from the last path segment of the returned URI, so a URI
            // ending in /42 gives 42, narrowed to int.
            id = (int)ContentUris.parseId(uri);
        } else {
            updateOperation(context, id, values);
        }

        return id;
    }

    public static void updateOperation(Context context, Integer id, ContentValues values) throws ContentProviderException {
        if (id == null) {
            throw new IllegalArgumentException("id can't be null");
        }

        // The id is also put into the values, so the update rewrites _id with its own value; this
        // changes the caller's ContentValues object.
        values.put("_id", id);

            int rows = context.getContentResolver().update(OperationContract.ALL_ELEMENTS_URI,
                    values,
                    "_id = ?",
                    new String[]{String.valueOf(id)});
        // Zero updated rows counts as failure, for example when the row was deleted between the id
        // lookup and this update.
        if (rows <= 0) {
            throw new ContentProviderException("Failed to update Operation in Content Provider. Values : " + values.toString());
        }

    }


}
