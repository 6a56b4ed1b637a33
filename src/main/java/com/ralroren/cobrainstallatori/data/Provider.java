package com.ralroren.cobrainstallatori.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralroren.cobrainstallatori.data.contract.CheckModelContract;
import com.ralroren.cobrainstallatori.data.contract.CommandContract;
import com.ralroren.cobrainstallatori.data.contract.Contract;
import com.ralroren.cobrainstallatori.data.contract.OperationContract;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Single provider over the database from dbHelper. Each method routes by the code from
 * Constants.MATCHER and accepts only the codes it lists; any other code throws. Only insert sends
 * change notifications.
 */
public class Provider extends ContentProvider {

    private static final String TAG = "Provider";

    private DatabaseHelper dbHelper;

    /**
     * No database is opened here; every operation asks dbHelper for one when it runs.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder sQueryBuilder = new SQLiteQueryBuilder();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = null;
        // Codes for single rows take the id from the last path segment. parseId gives -1 when the
        // uri has no segments, which matches no row, and throws NumberFormatException when the
        // segment is not a number.
        switch (Constants.MATCHER.match(uri)) {
            // installer path
            case 100:
                sQueryBuilder.setTables("installer");
                break;
            case 101:
                sQueryBuilder.setTables("installer");
                sQueryBuilder.appendWhere("_id = "
                        + ContentUris.parseId(uri));
                break;

            // commands path
            case 300:
                sQueryBuilder.setTables("commands");
                break;
            case 301:
                sQueryBuilder.setTables("commands");
                sQueryBuilder.appendWhere("_id = "
                        + ContentUris.parseId(uri));
                break;
            case 302:
                sQueryBuilder.setTables("commands JOIN operations ON commands.operationId = operations._id"
                        + " LEFT JOIN indicators ON commandId = commands._id");
                // The builder puts appended text before the caller's selection, so this
                // placeholder takes selectionArgs[0], and the operation code must come first. The
                // LEFT JOIN keeps commands that have no indicator row.
                sQueryBuilder.appendWhere("operationCode = ?");
                break;
            case 303:
                // Only the command that operations.lastCommandId points to is joined with the
                // check_model row of the same operation, phase (checkId = phaseId) and sequence.
                // The operation code must be selectionArgs[0].
                sQueryBuilder.setTables("commands JOIN operations ON operations.lastCommandId = commands._id"
                        + " JOIN check_model ON ( " + CheckModelContract.getUnambiguousField("operationId")
                        + " = operations._id AND "
                        + CheckModelContract.getUnambiguousField("checkId") + " = "
                        + CommandContract.getUnambiguousField("phaseId") + " AND "
                        + CheckModelContract.getUnambiguousField("sequence") + " = "
                        + CommandContract.getUnambiguousField("sequence") + ")");
                sQueryBuilder.appendWhere("operationCode = ?");
                // This variable is in scope for the whole switch, so cases 502 and 500 assign it
                // again rather than declare it. Check model entries overwrite command entries that
                // share a key. Once a projection map is set, the builder rejects any requested
                // column that is not a key in it.
                Map<String, String> projectionMap =
                                                  CommandContract.getEntityColumnMap();
                projectionMap.putAll(CheckModelContract.getEntityColumnMap());
                sQueryBuilder.setProjectionMap(projectionMap);
                break;

            case 200:
                sQueryBuilder.setTables("operations");
                break;
            case 201:
                sQueryBuilder.setTables("operations");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris.parseId(uri));
                break;
            case 202:
                // No operation filter is appended here, so the caller's selection is the only
                // filter. Columns found in more than one joined table, such as _id, must be named
                // with their table.
                sQueryBuilder.setTables("commands JOIN operations ON operations._id = commands.operationId"
                        + " JOIN check_model ON ( " + CheckModelContract.getUnambiguousField("operationId")
                        + " = operations._id AND "
                        + CheckModelContract.getUnambiguousField("checkId") + " = "
                        + CommandContract.getUnambiguousField("phaseId") + " AND "
                        + CheckModelContract.getUnambiguousField("sequence") + " = "
                        + CommandContract.getUnambiguousField("sequence") + ")");
                break;
            case 502:
                // Phase status rows of one operation, with the code in selectionArgs[0]. Each
                // mapped column is prefixed with its table so names it shares with operations do
                // not clash. Only these four columns can be requested.
                sQueryBuilder.setTables("operations JOIN OperationPhaseStatus ON "
                        + "operations._id = OperationPhaseStatus.operationId");
                sQueryBuilder.appendWhere("operations.operationCode = ? ");

                projectionMap = new HashMap<>();
                projectionMap.put("phaseId",
                                  "OperationPhaseStatus.phaseId as phaseId");
                projectionMap.put("sequence",
                                  "OperationPhaseStatus.sequence as sequence");
                projectionMap.put("skipped",
                                  "OperationPhaseStatus.skipped as skipped");
                projectionMap.put("auto_validate_status",
                                  "OperationPhaseStatus.auto_validate_status as auto_validate_status");

                sQueryBuilder.setProjectionMap(projectionMap);
                break;
            // Same join limited to skipped phases; only phaseId and sequence can be requested.
            case 500:
                sQueryBuilder.setTables("operations JOIN OperationPhaseStatus ON "
                        + "operations._id = OperationPhaseStatus.operationId");
                sQueryBuilder.appendWhere("operations.operationCode = ? "
                        + " AND OperationPhaseStatus.skipped = 1");
                projectionMap = new HashMap<>();
                projectionMap.put("phaseId",
                                  "OperationPhaseStatus.phaseId as phaseId");
                projectionMap.put("sequence",
                                  "OperationPhaseStatus.sequence as sequence");
                sQueryBuilder.setProjectionMap(projectionMap);
                break;
            case 601:
                sQueryBuilder.setTables("check_model");
                break;
            case 602:
                sQueryBuilder.setTables("check_model");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris.parseId(uri));
                break;
            case 603:
                // Check model rows of the operation whose code is selectionArgs[0].
                sQueryBuilder
                        .setTables("check_model JOIN operations ON check_model.operationId = operations._id");
                sQueryBuilder.appendWhere(
                        "operationCode = ?");
                break;

            // validations

            case 701:
                sQueryBuilder.setTables("validation");
                break;

            case 702:
                sQueryBuilder.setTables("validation");
                sQueryBuilder.appendWhere("_id = "
                        + ContentUris.parseId(uri));
                break;
            case 1001:
                sQueryBuilder.setTables("validation_attached_document");
                break;
            case 1002:
                sQueryBuilder.setTables("validation_attached_document");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris
                                .parseId(uri));
                break;
            case 901:
                sQueryBuilder.setTables("quality");
                break;
            case 902:
                sQueryBuilder.setTables("quality");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris.parseId(uri));
                break;

            case 1101:
                sQueryBuilder.setTables("quality_attached_document");
                break;

            case 1102:
                sQueryBuilder.setTables("quality_attached_document");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris
                                .parseId(uri));
                break;

            case 1201:
                sQueryBuilder.setTables("dashboard_news");
                break;
            case 1202:
                sQueryBuilder.setTables("dashboard_news");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris
                                .parseId(uri));
                break;
            case 1301:
                sQueryBuilder.setTables("shippings");
                break;
            // Shippings are addressed by shippingId, not _id.
            case 1302:
                sQueryBuilder.setTables("shippings");
                sQueryBuilder.appendWhere("shippingId = " + ContentUris
                        .parseId(uri));
                break;
            default:
                throw new IllegalArgumentException(
                        "Uri " + uri.getPath() + " unknown for query");
        }

        // A SQLiteException is logged and null is returned instead of a cursor, so callers must
        // accept null. Other exceptions propagate. On success the cursor watches the request uri
        // and its descendants, so an insert's notification on a child uri reaches it.
        try {
            result = sQueryBuilder
                    .query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
        } catch (SQLiteException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            return null;
        }

        // ContentResolver#notifyChange(Uri uri)
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    /**
     * No MIME type is reported for any uri.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Codes for single rows are accepted, but the id in the uri is ignored; values alone decide
     * the row. Returns the uri with the new row id appended, or null when nothing was written.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long _id = -1;
        String table = null;
        String whereClauses = null;
        String[] whereArgs = null;

        int matchedUri = Constants.MATCHER.match(uri);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();


        switch (matchedUri) {
            case 100:
                table = "installer";
                break;
            case 300:
            case 301:
                table = "commands";
                break;
            case 400:
            case 401:
                table = "indicators";
                break;
            case 200:
            case 201:
                table = "operations";
                break;
            case 601:
            case 602:
                table = "check_model";
                break;
            // replace deletes a row that clashes on a unique key and inserts the new one, so the
            // returned id can be a new row id. It reports failure as -1 rather than throwing, so
            // this path bypasses the try below.
            case 501:
                table = "OperationPhaseStatus";
                _id = sqLiteDatabase.replace(table, null, values);
                if (_id != -1) {
                    Uri _uri = ContentUris.withAppendedId(uri, _id);
                    getContext().getContentResolver().notifyChange(_uri, null, true);
                    return _uri;
                }
                return null;

            case 701:
            case 702:
                table = "validation";
                break;
            case 901:
            case 902:
                table = "quality";
                break;
            // Acts as an upsert on (operationCode, requestedDocumentDescription). If a match
            // exists, every match is updated and the _id of the first match is returned, or null
            // if the update changed nothing; no notification is sent on that path. With no match,
            // the case falls through to the plain insert below.
            case 1001:
            case 1002:
                table = "validation_attached_document";

                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

                whereClauses = "operationCode"
                        + " = ? "
                        + " AND "
                        + "requestedDocumentDescription"
                        + " = ? ";
                whereArgs = new String[2];
                whereArgs[0] = String.valueOf(values
                        .getAsLong("operationCode"));
                whereArgs[1] = values.getAsString(
                        "requestedDocumentDescription");

                qb.setTables("validation_attached_document");
                Cursor cursor = qb.query(sqLiteDatabase, null, whereClauses, whereArgs,
                                         null, null, null, null);


                try {
                    if (cursor.moveToFirst()) {
                        if (sqLiteDatabase
                                .update("validation_attached_document", values, whereClauses,
                                        whereArgs) > 0) {
                            return ContentUris.withAppendedId(uri,
                                                              cursor.getLong(
                                                                      cursor.getColumnIndex(
                                                                              "_id")));
                        } else {
                            return null;
                        }
                    }
                } finally {
                    cursor.close();
                }
                break;
            case 1201:
            case 1202:
                table = "dashboard_news";
                break;

            // Same upsert rule, keyed on (operationCode, name).
            case 1101:
            case 1102:
                table = "quality_attached_document";

                qb = new SQLiteQueryBuilder();

                whereClauses = "operationCode"
                        + " = ? "
                        + " AND "
                        + "name"
                        + " = ? ";
                whereArgs = new String[2];
                whereArgs[0] = String.valueOf(values
                        .getAsLong("operationCode"));
                whereArgs[1] = values.getAsString(
                        "name");

                qb.setTables("quality_attached_document");
                cursor = qb.query(sqLiteDatabase, null, whereClauses, whereArgs,
                                  null, null, null, null);


                try {
                    if (cursor.moveToFirst()) {
                        if (sqLiteDatabase
                                .update("quality_attached_document", values, whereClauses,
                                        whereArgs) > 0) {
                            return ContentUris.withAppendedId(uri,
                                                              cursor.getLong(
                                                                      cursor.getColumnIndex(
                                                                              "_id")));
                        } else {
                            return null;
                        }
                    }
                } finally {
                    cursor.close();
                }
                break;
            case 1301:
            case 1302:
                table = "shippings";
                break;
            default:
                throw new IllegalArgumentException("Uri " + uri.getPath()
                                                           + " unknown for insert");
        }
        // With CONFLICT_REPLACE, a row that clashes on a unique column is removed and the new one
        // inserted under a new row id. A SQLiteException is logged and turned into a null result.
        try {
            _id = sqLiteDatabase.insertWithOnConflict(table, null, values,
                                                      SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            return null;
        }

        // The notification is on the new row's uri; cursors registered on the parent collection
        // uri receive it as a descendant.
        if (_id != -1) {
            Uri _uri = ContentUris.withAppendedId(uri, _id);
            getContext().getContentResolver().notifyChange(_uri, null, true);
            return _uri;
        }
        return null;
    }

    /**
     * Throws when the key is absent; a key that is present with a null value passes.
     */
    private void checkRequiredParameter(ContentValues values, String id, String uri) {
        if (!values.containsKey(id)) {
            throw new IllegalArgumentException(id + " required for Insert with URI "
                                                       + uri);
        }
    }

    /**
     * The caller's selection and selectionArgs are used as given. Codes for single rows AND the id
     * onto them. Returns the number of rows deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws SQLiteException {
        int matchedUri = Constants.MATCHER.match(uri);


        String table;

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        // An empty where clause deletes every row of the table. Collection codes therefore clear
        // the whole table when selection is null.
        String where = selection == null ? "" : selection;
        switch (matchedUri) {
            case 801:
            case 1001:
                table = "validation_attached_document";
                break;
            case 1002:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "validation_attached_document";
                break;
            case 701:
                table = "validation";
                break;
            case 702:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "validation";
                break;
            case 1101:
                table = "quality_attached_document";
                break;
            case 1102:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "quality_attached_document";
                break;
            case 901:
                table = "quality";
                break;
            case 902:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "quality";
                break;
            // After the drop the table is empty, so the delete below returns 0 however many rows
            // existed. The drop also restarts the AUTOINCREMENT counter, so new _id values begin
            // at 1 again.
            case 10:
                // recreate the installer table before clearing it
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS installer");
                sqLiteDatabase.execSQL("CREATE TABLE installer (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "installerId INTEGER UNIQUE NOT NULL,installerCode TEXT UNIQUE NOT NULL,"
                        + "installerName TEXT,address TEXT,city TEXT,cap TEXT,province TEXT);");
                table = "installer";
                break;
            case 300:
                table = "commands";
                break;
            // The subquery's placeholder comes after any caller selection, so the operation code
            // must be the last entry of selectionArgs. This deletes the commands of that
            // operation.
            case 302: {
                if (!where.isEmpty()) {
                    where += " AND ";
                }
                where += "operationId IN (  SELECT "
                        + OperationContract.getUnambiguousField("_id")
                        + " FROM operations JOIN commands"
                        + " ON "
                        + OperationContract.getUnambiguousField("_id")
                        + " = " + CommandContract
                        .getUnambiguousField("operationId")
                        + " WHERE "
                        + OperationContract.getUnambiguousField("operationCode")
                        + " = ? )";
                table = "commands";
                break;
            }
            // Same argument rule as case 302: the operation code is the last selectionArg. This
            // deletes that operation's phase status rows.
            case 502: {
                if (!where.isEmpty()) {
                    where += " AND ";
                }
                where += "operationId IN (  SELECT "
                        + OperationContract
                        .getUnambiguousField("_id")
                        + " FROM operations JOIN "
                        + "OperationPhaseStatus ON "
                        + OperationContract
                        .getUnambiguousField("_id")
                        + " = " + Contract.OperationPhaseStatusContract
                        .getUnambiguousField("operationId")
                        + " WHERE "
                        + OperationContract
                        .getUnambiguousField("operationCode")
                        + " = ? )";
                table = "OperationPhaseStatus";
                break;
            }
            // Same argument rule: the operation code is the last selectionArg. This deletes that
            // operation's check model rows.
            case 603: {
                if (!where.isEmpty()) {
                    where += " AND ";
                }
                where += "operationId IN (  SELECT "
                        + OperationContract
                        .getUnambiguousField("_id")
                        + " FROM operations JOIN "
                        + "check_model"
                        + " ON "
                        + OperationContract
                        .getUnambiguousField("_id")
                        + " = " + CheckModelContract
                        .getUnambiguousField("operationId") + " WHERE "
                        + OperationContract
                        .getUnambiguousField("operationCode")
                        + " = ? )";
                table = "check_model";
                break;
            }
            case 1201:
                table = "dashboard_news";
                break;
            case 1202:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "dashboard_news";
                break;
            case 200:
                table = "operations";
                break;
            case 1301:
                table = "shippings";
                break;
            case 1302:
                if (selection != null) {
                    where = "(" + selection + ") AND ";
                }
                where += "shippingId = " + ContentUris.parseId(uri);
                table = "shippings";
                break;
            default:
                throw new UnsupportedOperationException("URI not supported for delete.");
        }

        // The count is returned without notifying observers.
        return sqLiteDatabase.delete(table, where, selectionArgs);
    }

    /**
     * A null or empty where clause updates every row of the table. Codes for single rows AND the
     * id onto it. Case 302 appends a subquery whose operation code must be the last entry of args.
     * Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        int matchedUri = Constants.MATCHER.match(uri);
        String table = null;
        switch (matchedUri) {
            case 701:
                table = "validation";
                break;

            case 702:
                table = "validation";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case 1001:
                table = "validation_attached_document";
                break;
            case 1002:
                table = "validation_attached_document";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case 902:
                table = "quality";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case 901:
                table = "quality";
                break;

            case 200:
                table = "operations";
                break;
            case 201:
                table = "operations";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case 300:
                table = "commands";
                break;
            case 301:
                table = "commands";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case 302: {
                table = "commands";
                if (where != null) {
                    where += " AND ";
                } else {
                    where = "";
                }
                where += "operationId IN (  SELECT "
                        + OperationContract.getUnambiguousField("_id")
                        + " FROM operations JOIN commands"
                        + " ON "
                        + OperationContract.getUnambiguousField("_id")
                        + " = " + CommandContract
                        .getUnambiguousField("operationId")
                        + " WHERE "
                        + OperationContract.getUnambiguousField("operationCode")
                        + " = ? )";
                break;
            }
            default:
                throw new UnsupportedOperationException("Can't update at specific position");
        }

        return dbHelper.getWritableDatabase().update(table, values, where, args);
    }

    /**
     * All operations run in one transaction. If any operation throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the whole batch back. Each operation receives the earlier
     * results, so it can use ids from previous inserts. An insert that returns null makes
     * ContentProviderOperation throw, which also rolls the batch back.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            sqLiteDatabase.setTransactionSuccessful();
            return results;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Example: id 5 with selection "a = ? OR b = ?" gives "(_id = 5) AND (a = ? OR b = ?)". The
     * parentheses stop the OR from escaping the id test. A null or empty selection gives "_id =
     * 5".
     */
    private static String composeWhere(long id, String selection) {
        String idWhere = "_id = " + id;
        if (TextUtils.isEmpty(selection)) {
            return idWhere;
        }
        return "(" + idWhere + ") AND (" + selection + ")";
    }

}
