/*
 * Persists and reads the documents attached to an operation's quality check through the content
 * provider, matching rows by operationCode and, for a single document, also by its name. Writes go
 * through a private insert that turns a null result URI into ContentProviderException, and bulk
 * updates are built as one batch from a map keyed by operation code and document name. Reads share
 * cursorToAttachedDocument to turn a row into a QualityAttachedDocument. Each read method here
 * that opens a cursor closes it before returning.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ralroren.cobrainstallatori.data.DataHelper;
import com.ralroren.cobrainstallatori.data.contract.QualityAttachedDocumentContract;
import com.ralroren.cobrainstallatori.data.entitykey.AttachedDocumentKey;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementa un DAO per l'entità QualityAttachedDocument
 */
public class QualityAttachedDocumentsDAO {

    private static final String TAG = "QualityAttachedDocumentsDAO";

    /**
     * Only calls insert; whether an existing row for the same document is replaced depends on the
     * provider's insert, not on this code.
     */
    private static Uri insertOrUpdate(Context context, ContentValues contentValues) throws ContentProviderException {
        Uri uri = context.getContentResolver().insert(
                QualityAttachedDocumentContract.ALL_ELEMENTS_URI, contentValues);

        if (uri == null) {
            throw new ContentProviderException("Failed to insert ValidationDamage in Content Provider. Values : " + contentValues.toString());
        }

        return uri;
    }

    /**
     * Metodo per aggiungere un QualityAttachedDocument al DB
     */
    public static void insertOrUpdate(Context context, QualityAttachedDocument attachedDocument) throws ContentProviderException {
        // Copies eight fields into column values; the row id is not set, so the provider assigns
        // it.
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", attachedDocument.getName());
        contentValues.put("operationCode", attachedDocument.getOperationCode());
        contentValues.put("fileName", attachedDocument.getFileName());
        contentValues.put("documentId", attachedDocument.getDocumentId());
        contentValues.put("documentName", attachedDocument.getDocumentName());
        contentValues.put("fileUrl", attachedDocument.getFileUrl());
        contentValues.put("notes", attachedDocument.getNotes());
        contentValues.put("sharepointDocLibraryPath", attachedDocument.getSharepointDocLibraryPath());

        // The returned URI is discarded, so callers learn of a failure only through the exception.
        insertOrUpdate(context, contentValues);
    }

    /**
     * Metodo per ottenere il cursore ai QualityAttachedDocument salvati.
     */
    private static Cursor getAttachedDocumentsByQualityCursor(Context context,long operationCode) throws ContentProviderException {
        // Returns an open cursor that the caller must close; a null cursor becomes
        // ContentProviderException instead of being returned.
        String where = "quality_attached_document.operationCode = ?";
        Cursor cursor = context.getContentResolver().query(QualityAttachedDocumentContract.ALL_ELEMENTS_URI,
                null, where, new String[]{String.valueOf(operationCode)}, null);
        if (cursor == null) {
            throw new ContentProviderException("Error in getAttachedDocumentsByQualityCursor");
        } else {
            return cursor;
        }
    }

    /**
     * Metodo che recupera i QualityAttachedDocument for Quality
     */
    public static List<QualityAttachedDocument> getAttachedDocumentsByQuality(Context context,long operationCode) throws ContentProviderException {

        List<QualityAttachedDocument> list = new ArrayList<>();
        // The cursor starts before the first row, so each moveToNext advances to one row that
        // cursorToAttachedDocument reads in place; an operation with no documents gives an empty
        // list, not null.
        Cursor cursor = getAttachedDocumentsByQualityCursor(context,operationCode);

        try {
            while (cursor.moveToNext()) {
                QualityAttachedDocument qualityAttachedDocument = cursorToAttachedDocument(cursor);
                list.add(qualityAttachedDocument);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Metodo che recupera un documento utilizzando il tipo di documento (tramite il campo name)
     */
    public static QualityAttachedDocument getAttachedDocumentByName(Context context, long operationCode, String attachedDocumentName) throws ContentProviderException {

        // Matches on the operation and the document's name column; if several rows match, only the
        // first is read.
        String where = "quality_attached_document.operationCode = ? AND name = ?";

        Cursor cursor = context.getContentResolver().query(QualityAttachedDocumentContract.ALL_ELEMENTS_URI,
                null, where, new String[]{String.valueOf(operationCode), attachedDocumentName}, null);

        if (cursor == null) {
            throw new ContentProviderException("Error in getAttachedDocumentByName");
        } else {
            try {
                // The fresh cursor is still before the first row, so cursorToAttachedDocument
                // moves to the first row itself and returns null when there is none;
                // getQualityImplementation checks for that null.
                return cursorToAttachedDocument(cursor);
            } finally {
                cursor.close();
            }
        }

    }


    /**
     * Metodo che trasforma un cursore in un QualityAttachedDocument
     */
    private static QualityAttachedDocument cursorToAttachedDocument(Cursor cursor) {
        // Reads the current row, or the first row if the cursor is still before the first row.
        // An empty cursor gives null. Only the fields set
        // below are filled, and the others keep their defaults.
        QualityAttachedDocument qualityAttachedDocument = new QualityAttachedDocument();

        // sposto il cursore in testa
        if (!cursor.isBeforeFirst() || cursor.moveToFirst()) {
            qualityAttachedDocument.setOperationCode(DataHelper.getColumnLong(cursor, "operationCode"));
            qualityAttachedDocument.setFileName(DataHelper.getColumnString(cursor, "fileName"));
            qualityAttachedDocument.setDocumentName(DataHelper.getColumnString(cursor, "documentName"));
            qualityAttachedDocument.setFileUrl(DataHelper.getColumnString(cursor, "fileUrl"));
            qualityAttachedDocument.setNotes(DataHelper.getColumnString(cursor, "notes"));
            qualityAttachedDocument.setSharepointDocLibraryPath(DataHelper.getColumnString(cursor, "sharepointDocLibraryPath"));
            return qualityAttachedDocument;
        }
        return null;
    }

    /**
     * Builds one update per map entry, selecting rows by the key's operation code and document
     * name and applying that entry's values, then sends them all in a single applyBatch; an empty
     * map sends an empty batch.
     */
    public static void update(Context context, Map<AttachedDocumentKey, ContentValues> contentValuesForUpdate) throws ContentProviderException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Map.Entry<AttachedDocumentKey, ContentValues> entry : contentValuesForUpdate.entrySet()) {
            AttachedDocumentKey attachedDocumentKey = entry.getKey();
            ContentValues contentValues = entry.getValue();
            // The argument order must follow the placeholders: operation code first, then document
            // name.
            String[] selctionArgs = new String[]{
                    String.valueOf(attachedDocumentKey.getOperationCode()),
                    attachedDocumentKey.getAttachedDocumentName()
            };
            operations.add(ContentProviderOperation.newUpdate(QualityAttachedDocumentContract.ALL_ELEMENTS_URI)
                    .withSelection("operationCode = ? AND name = ?", selctionArgs)
                    .withValues(contentValues).build()
            );
        }

        try {
            // Both checked batch failures are logged and rethrown as ContentProviderException with
            // the original message.
            context.getContentResolver().applyBatch("com.ralroren.cobrainstallatori.provider", operations);

        } catch (RemoteException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        } catch (OperationApplicationException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            throw new ContentProviderException(e.getMessage());
        }
    }

    /**
     * Metodo che cancella tutti i documenti relativi a una operationCode
     */
    public static void deleteAttachedDocumentsByOperationCode(Context context, long operationCode) throws ContentProviderException {
        String selection = "operationCode = ? ";
        String args[] = {String.valueOf(operationCode)};

        int rowDeleted = context.getContentResolver().delete(QualityAttachedDocumentContract.ALL_ELEMENTS_URI, selection, args);
        // Only -1 counts as failure; zero deleted rows, as for an operation with no documents,
        // returns normally.
        if (rowDeleted == -1) {
            throw new ContentProviderException("Delete failed");
        }
    }
}
