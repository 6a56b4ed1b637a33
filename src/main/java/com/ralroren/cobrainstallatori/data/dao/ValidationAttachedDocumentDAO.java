/*
 * Persists the documents attached to a validation through the content provider, keyed by
 * operationCode and, within an operation, by requestedDocumentDescription, requestedDocumentId or
 * documentName. Public setters build a ContentValues and pass it to one of three private update
 * helpers. The helpers differ only in the column used to pick the row, and each throws
 * ContentProviderException when no row changes. Reads map cursor columns back onto
 * AttachedDocument through DataHelper, while the bulk update and cleanup methods act on many rows
 * at once. A local file is recorded by prefixing its path with "LOCAL:" in fileName while fileUrl
 * is cleared.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.ralroren.cobrainstallatori.data.DataHelper;
import com.ralroren.cobrainstallatori.data.DatabaseHelper;
import com.ralroren.cobrainstallatori.data.contract.ValidationAttachedDocumentContract;
import com.ralroren.cobrainstallatori.data.entitykey.AttachedDocumentKey;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.datacollection.attachment.DamageType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocumentType;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ValidationAttachedDocumentDAO {

    /**
     * Tag for LogWrapper errors from the batch update; the single-row update helpers log under a
     * fixed literal instead.
     */
    private static final String TAG = ValidationAttachedDocumentDAO.class.getSimpleName();

    /**
     * Shared insert step: a null Uri from the resolver means the provider stored nothing, and it
     * is turned into a ContentProviderException carrying the values for diagnosis.
     */
    private static Uri insert(Context context, ContentValues contentValues) throws ContentProviderException {

        Uri returnUri = context.getContentResolver().insert(
                ValidationAttachedDocumentContract.ALL_ELEMENTS_URI,
                contentValues);

        if (returnUri == null) {

            throw new ContentProviderException(
                    "Failed to insert ValidationDamage in Content Provider. Values : " + contentValues.toString());
        }

        return returnUri;
    }

    /**
     * Maps each field of the document onto its column and inserts one row. The type is stored by
     * its key and the damage type by its code, the forms that getAttachedDocumentsByValidation
     * decodes back.
     */
    public static void insert(Context context, AttachedDocument attachedDocument) throws ContentProviderException {

        ContentValues cv = new ContentValues();
        cv.put("operationCode", attachedDocument.getOperationCode());
        cv.put("type", attachedDocument.getType().getKey());
        cv.put("fileName", attachedDocument.getFileName());
        cv.put("documentId", attachedDocument.getDocumentId());
        cv.put("documentName", attachedDocument.getDocumentName());
        cv.put("fgSurvey", attachedDocument.isFgSurvey());
        cv.put("fileUrl", attachedDocument.getFileUrl());
        cv.put("notes", attachedDocument.getNotes());
        cv.put("requestedDocumentDescription", attachedDocument.getRequestedDocumentDescription());
        cv.put("requestedDocumentId", attachedDocument.getRequestedDocumentId());
        cv.put("requestedDocument", attachedDocument.isRequestedDocument());
        // The library path is written only when non-empty, so a null or empty path leaves the
        // column out of the insert instead of storing an empty string.
        if (attachedDocument.getSharepointDocLibraryPath() != null && !attachedDocument.getSharepointDocLibraryPath().isEmpty()) {
            cv.put("sharepointDocLibraryPath", attachedDocument.getSharepointDocLibraryPath());
        }
        if (attachedDocument.getDamageType() != null) {
            cv.put("damageType", attachedDocument.getDamageType().getCode());
        } else {
            // An explicit null keeps the damageType key in the insert values even when the
            // document has no damage type.
            cv.putNull("damageType");
        }

        insert(context, cv);
    }

    /**
     * Reads every row for the operation into a fresh AttachedDocument. The cursor helper throws
     * rather than returning null, so the loop uses the cursor directly; zero rows give an empty
     * list.
     */
    public static List<AttachedDocument> getAttachedDocumentsByValidation(final Context context, long operationCode) throws ContentProviderException {

        List<AttachedDocument> result = new ArrayList<>();
        Cursor cursor = getAttachedDocumentsByValidationCursor(context, operationCode);
        while (cursor.moveToNext()) {
            final AttachedDocument attachedDocument = new AttachedDocument();
            attachedDocument.setOperationCode(
                    DataHelper.getColumnLong(cursor, "operationCode"));
            attachedDocument.setType(
                    AttachedDocumentType.getAttachedDocumentType(DataHelper.getColumnString(cursor, "type")));

            attachedDocument.setFileName(
                    DataHelper.getColumnString(cursor, "fileName"));
            attachedDocument.setDocumentId(
                    DataHelper.getColumnLong(cursor, "documentId"));
            attachedDocument.setDocumentName(
                    DataHelper.getColumnString(cursor, "documentName"));
            attachedDocument.setFgSurvey(
                    DataHelper.getColumnBoolean(cursor, "fgSurvey"));
            attachedDocument.setFileUrl(
                    DataHelper.getColumnString(cursor, "fileUrl"));
            attachedDocument.setNotes(
                    DataHelper.getColumnString(cursor, "notes"));
            attachedDocument.setRequestedDocumentId(DataHelper.getColumnLong(cursor, "requestedDocumentId"));
            attachedDocument.setRequestedDocumentDescription(
                    DataHelper.getColumnString(cursor, "requestedDocumentDescription"));
            attachedDocument.setRequestedDocument(DataHelper.getColumnBoolean(cursor, "requestedDocument"));
            attachedDocument.setSharepointDocLibraryPath(DataHelper.getColumnString(cursor, "sharepointDocLibraryPath"));


            // A null damageType column leaves the document's damage type unset instead of decoding
            // it.
            String damageType = DataHelper.getColumnString(cursor, "damageType");
            if (damageType != null) {
                attachedDocument.setDamageType(DamageType.getEnumFromCode(damageType));
            }

            result.add(attachedDocument);
        }
        cursor.close();

        return result;
    }

    /**
     * Updates the rows matching both the operation and the requested document description. Zero
     * updated rows throws, so a caller learns when the pair matches nothing; several matching rows
     * are all updated without error.
     */
    private static void update(Context context, long operationCode, String requestedDocumentDescription, ContentValues cv) throws ContentProviderException {

        final String selection = "operationCode = ? AND requestedDocumentDescription = ? ";
        final String[] selectionArgs = {String.valueOf(operationCode), String.valueOf(requestedDocumentDescription)};
        int updatedRec = context.getContentResolver().update(
                ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, cv, selection, selectionArgs);

        if (updatedRec <= 0) {

            throw new ContentProviderException(
                    "Failed to update command with operationCode = " + operationCode
                            + " AND requestedDocumentDescription " + requestedDocumentDescription);
        }

        Log.i("Cobra Installatori", "AttachedDocument with operationCode = " + operationCode
                + " AND requestedDocumentDescription " + requestedDocumentDescription + " updated.");
    }

    /**
     * Same contract as update, but the row is picked by requestedDocumentId; the documentId
     * parameter is matched against that column.
     */
    private static void updateUrl(Context context, long operationCode, long documentId, ContentValues cv) throws ContentProviderException {

        final String selection = "operationCode = ? AND requestedDocumentId = ? ";
        final String[] selectionArgs = {String.valueOf(operationCode), String.valueOf(documentId)};
        int updatedRec = context.getContentResolver().update(
                ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, cv, selection, selectionArgs);

        if (updatedRec <= 0) {

            throw new ContentProviderException(
                    "Failed to update command with operationCode = " + operationCode
                            + " AND documentId " + documentId);
        }

        Log.i("Cobra Installatori", "AttachedDocument with operationCode = " + operationCode
                + " AND documentId " + documentId + " updated.");
    }

    /**
     * Same contract again, picking the row by documentName.
     */
    private static void updateUrlByDocumentName(Context context, long operationCode, String attachedDocumentName, ContentValues cv) throws ContentProviderException {

        final String selection = "operationCode = ? AND documentName = ? ";
        final String[] selectionArgs = {String.valueOf(operationCode), attachedDocumentName};
        int updatedRec = context.getContentResolver().update(
                ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, cv, selection, selectionArgs);

        if (updatedRec <= 0) {

            throw new ContentProviderException(
                    "Failed to update command with operationCode = " + operationCode
                            + " AND filename " + attachedDocumentName);
        }

        Log.i("Cobra Installatori", "AttachedDocument with operationCode = " + operationCode
                + " AND filename " + attachedDocumentName + " updated.");
    }

    /**
     * Records a new file for the requested document and clears fileUrl, so the row points only at
     * the file name; throws if no row matches.
     */
    public static void setFileName(Context context, long operationCode,
                                   String requestedDocumentDescription, String fileName) throws ContentProviderException {

        ContentValues cv = new ContentValues();
        cv.put("fileName",
                fileName);
        cv.putNull("fileUrl");
        update(context, operationCode, requestedDocumentDescription, cv);
    }

    /**
     * Marks the document as held locally: for url "/sdcard/a.jpg" the row gets fileName
     * "LOCAL:/sdcard/a.jpg" and a null fileUrl. The row is found through requestedDocumentId.
     */
    public static void setFileUrl(Context context, long operationCode, long documentId, String url) throws ContentProviderException {
        ContentValues cv = new ContentValues();
        cv.put("fileName",
                "LOCAL:" + url);
        cv.putNull("fileUrl");
        updateUrl(context, operationCode, documentId, cv);
    }

    /**
     * Variant that finds the row by documentName and can also set the damage type. A null
     * damageType leaves the stored value unchanged, because the column is then left out of the
     * update.
     */
    public static void setFileUrl(Context context, long operationCode, String attachedDocumentName, String absolutePath, String damageType) throws ContentProviderException {
        ContentValues cv = new ContentValues();
        cv.put("fileName",
                "LOCAL:" + absolutePath);
        if (damageType != null) {
            cv.put("damageType",
                    damageType);
        }
        cv.putNull("fileUrl");
        updateUrlByDocumentName(context, operationCode, attachedDocumentName, cv);
    }

    /**
     * Returns fileName from the first row matching the operation and description, or null when
     * none match; the finally block closes the cursor on both paths.
     */
    public static String getFileName(Context context, long operationCode,
                                     String requestedDocumentDescription) throws ContentProviderException {

        final String selection = "operationCode = ? AND requestedDocumentDescription = ? ";
        final String[] selectionArgs = {String.valueOf(operationCode), requestedDocumentDescription};
        final Cursor cursor = context.getContentResolver().query(
                ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, null, selection, selectionArgs, null);

        if (cursor == null) {
            throw new ContentProviderException("Error in getDamagesByValidation");
        }

        try {
            if (cursor.moveToFirst()) {
                return DataHelper.getColumnString(cursor, "fileName");
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Same lookup as getFileName, but returns the raw damageType code string rather than a decoded
     * DamageType.
     */
    public static String getDamageType(Context context, long operationCode,
                                       String requestedDocumentDescription) throws ContentProviderException {

        final String selection = "operationCode = ? AND requestedDocumentDescription = ? ";
        final String[] selectionArgs = {String.valueOf(operationCode), requestedDocumentDescription};
        final Cursor cursor = context.getContentResolver().query(
                ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, null, selection, selectionArgs, null);

        if (cursor == null) {
            throw new ContentProviderException("Error in getDamagesByValidation");
        }

        try {
            if (cursor.moveToFirst()) {
                return DataHelper.getColumnString(cursor, "damageType");
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an open cursor that the caller must close, filtering on the column named through its
     * table, validation_attached_document. A null cursor is turned into an exception, so callers
     * never receive null.
     */
    private static Cursor getAttachedDocumentsByValidationCursor(Context context, long operationCode) throws ContentProviderException {

        final String selection = "validation_attached_document.operationCode = ?";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        final Cursor cursor = context.getContentResolver().query(
                ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, null, selection, selectionArgs, null);

        if (cursor == null) {
            throw new ContentProviderException("Error in getDamagesByValidation");
        }

        return cursor;
    }

    /**
     * Deletes the rows for one operation and description. Only a -1 count is treated as failure,
     * so deleting nothing returns normally.
     */
    public static void deleteAttachedDocument(Context context,
                                              long operationCode, String requestedDocumentDescription) throws ContentProviderException {

        final String selection = "operationCode = ? AND requestedDocumentDescription = ?";
        final String[] selectionArgs = {String.valueOf(operationCode), requestedDocumentDescription};
        int affected = context.getContentResolver().delete(ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, selection, selectionArgs);

        if (affected == -1) {
            throw new ContentProviderException("Delete failed");
        }
    }

    /**
     * Removes all attachments of the operation, with the same rule that only -1 counts as failure.
     */
    public static void deleteAttachedDocumentsByOperationCode(Context context,
                                                              long operationCode) throws ContentProviderException {
        final String selection = "operationCode = ? ";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        int affected = context.getContentResolver().delete(ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, selection, selectionArgs);

        if (affected == -1) {
            throw new ContentProviderException("Delete failed");
        }
    }

    /**
     * Deletes every attachment whose operation code is not in the given list, so only documents of
     * the listed operations remain. The placeholder text comes from
     * DatabaseHelper.addWhereInClause for the list size, and the codes are bound as arguments in
     * list order.
     */
    public static void cleanAttachedDocuments(Context context,
                                              List<String> operationCodes) throws ContentProviderException {

        final String selection = "validation_attached_document.operationCode NOT IN (" + DatabaseHelper.addWhereInClause(operationCodes.size()) + ")";
        int affected = context.getContentResolver().delete(ValidationAttachedDocumentContract.ALL_ELEMENTS_URI, selection, operationCodes.toArray(new String[operationCodes.size()]));

        if (affected == -1) {
            throw new ContentProviderException("Delete failed");
        }
    }

    /**
     * Applies many updates in one batch, one per map entry. Each entry matches operationCode and
     * the key's attached document name against the requestedDocumentDescription column. No
     * expected count is set, so an entry that matches nothing does not fail the batch.
     */
    public static void update(Context context, Map<AttachedDocumentKey, ContentValues> attachedDocumentValues) throws ContentProviderException {

        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();

        // The map's iteration order decides the order of the operations, and the batch applies
        // them in that order.
        for (Map.Entry<AttachedDocumentKey, ContentValues> entry : attachedDocumentValues.entrySet()) {

            final AttachedDocumentKey attachedDocumentKey = entry.getKey();
            final ContentValues contentValues = entry.getValue();

            final String where = "operationCode = ? AND requestedDocumentDescription = ?";
            final String[] params = {String.valueOf(attachedDocumentKey.getOperationCode()), attachedDocumentKey.getAttachedDocumentName()};

            batchOperations.add(ContentProviderOperation.newUpdate(ValidationAttachedDocumentContract.ALL_ELEMENTS_URI)
                    .withSelection(where, params)
                    .withValues(contentValues)
                    .build());
        }

        // Both checked batch exceptions are logged and rethrown as ContentProviderException, so
        // callers handle a single type; only the message is carried over.
        try {
            context.getContentResolver()
                    .applyBatch("com.ralroren.cobrainstallatori.provider", batchOperations);

        } catch (RemoteException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        } catch (OperationApplicationException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        }
    }
}
