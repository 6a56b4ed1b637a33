/*
 * Serves the app's SQLite data through the ContentProvider interface. Each method turns the
 * incoming URI into a code with Constants.MATCHER and switches on it to pick a table, a join or a
 * fixed WHERE fragment. DatabaseHelper is created once in onCreate and supplies the database to
 * every call. Queries run through SQLiteQueryBuilder and register the cursor for change
 * notification, and inserts replace rows on key conflicts, except that attached documents are
 * updated in place when a matching row exists. Deletes and updates combine the caller's selection
 * with a row id or an operation-code subquery, and applyBatch runs a list of operations through
 * these same methods in one transaction.
 */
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
 * Every public entry point computes the match code once and switches on it. A code missing from a
 * method's switch makes query and insert throw IllegalArgumentException, and makes delete and
 * update throw UnsupportedOperationException, so supporting a new URI means adding it to each
 * method that should accept it.
 */
public class Provider extends ContentProvider {

    private static final String TAG = "Provider";

    /**
     * Set in onCreate and used by every method; each call asks it for a readable or writable
     * database rather than keeping one in a field.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database itself is first requested by query, insert,
        // delete, update or applyBatch.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builds the FROM clause and any fixed WHERE fragment from the match code, then lets
     * SQLiteQueryBuilder add the caller's projection, selection, arguments and sort order. The
     * builder places the appended fragment before the caller's selection, so for the
     * operation-code codes the code binds to the first selectionArg. For example,
     * COMMANDS_BY_OPERATION_CODE with selection "status = ?" and args {"A17", "3"} binds A17 to
     * operationCode and 3 to status.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A fresh builder per call, so tables, where fragments and projection maps from one call
        // never leak into another.
        SQLiteQueryBuilder sQueryBuilder = new SQLiteQueryBuilder();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = null;
        switch (Constants.MATCHER.match(uri)) {
            // installer path
            case Constants.Match.ALL_INSTALLERS:
                sQueryBuilder.setTables("installer");
                break;
            case Constants.Match.ONE_INSTALLER:
                sQueryBuilder.setTables("installer");
                // ContentUris.parseId reads the last path segment as a long and throws
                // NumberFormatException if it is not numeric; the id is inlined as a literal, so
                // it takes no selectionArg.
                sQueryBuilder.appendWhere("_id = "
                        + ContentUris.parseId(uri));
                break;

            // commands path
            case Constants.Match.ALL_COMMANDS:
                sQueryBuilder.setTables("commands");
                break;
            case Constants.Match.ONE_COMMAND:
                sQueryBuilder.setTables("commands");
                sQueryBuilder.appendWhere("_id = "
                        + ContentUris.parseId(uri));
                break;
            // The inner join keeps only commands whose operation row exists. The LEFT JOIN keeps
            // commands that have no indicators, with null indicator columns, and repeats a command
            // once for each matching indicator row.
            case Constants.Match.COMMANDS_BY_OPERATION_CODE:
                sQueryBuilder.setTables("commands JOIN operations ON commands.operationId = operations._id"
                        + " LEFT JOIN indicators ON commandId = commands._id");
                sQueryBuilder.appendWhere("operationCode = ?");
                break;
            // Joins only the command that each operation points to through lastCommandId, then the
            // check_model row that matches on operation, on the command's phaseId as checkId, and
            // on sequence. An operation whose last command has no such check model row yields
            // nothing.
            case Constants.Match.LAST_COMMAND_BY_OPERATION_CODE:
                sQueryBuilder.setTables("commands JOIN operations ON operations.lastCommandId = commands._id"
                        + " JOIN check_model ON ( " + CheckModelContract.getUnambiguousField("operationId")
                        + " = operations._id AND "
                        + CheckModelContract.getUnambiguousField("checkId") + " = "
                        + CommandContract.getUnambiguousField("phaseId") + " AND "
                        + CheckModelContract.getUnambiguousField("sequence") + " = "
                        + CommandContract.getUnambiguousField("sequence") + ")");
                sQueryBuilder.appendWhere("operationCode = ?");
                // This variable is in scope for the whole switch, so the PHASE_STATUS_BY_OPERATION
                // and PHASE_TYPES_TO_SKIP cases assign it again rather than declare it. Check model
                // entries overwrite command entries that share a key. Once a projection map is set,
                // the builder rejects any requested column that is not a key in it.
                Map<String, String> projectionMap =
                                                  CommandContract.getEntityColumnMap();
                projectionMap.putAll(CheckModelContract.getEntityColumnMap());
                sQueryBuilder.setProjectionMap(projectionMap);
                break;

            case Constants.Match.ALL_OPERATIONS:
                sQueryBuilder.setTables("operations");
                break;
            case Constants.Match.ONE_OPERATION:
                sQueryBuilder.setTables("operations");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris.parseId(uri));
                break;
            // Same three-way join as the last-command case, but over every command of each
            // operation, with no operation-code filter and no projection map. Requested columns
            // pass through as given, and the caller's selection alone narrows the rows.
            case Constants.Match.OPERATIONS_WITH_COMMANDS:
                sQueryBuilder.setTables("commands JOIN operations ON operations._id = commands.operationId"
                        + " JOIN check_model ON ( " + CheckModelContract.getUnambiguousField("operationId")
                        + " = operations._id AND "
                        + CheckModelContract.getUnambiguousField("checkId") + " = "
                        + CommandContract.getUnambiguousField("phaseId") + " AND "
                        + CheckModelContract.getUnambiguousField("sequence") + " = "
                        + CommandContract.getUnambiguousField("sequence") + ")");
                break;
            // Only these four columns can be requested. Each is qualified to OperationPhaseStatus
            // and aliased back to its bare name, so cursor column names equal the keys, and a null
            // projection selects all four.
            case Constants.Match.PHASE_STATUS_BY_OPERATION:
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
            // Same join as the phase status case but fixed to skipped rows, exposing only phaseId
            // and sequence. Requesting skipped or auto_validate_status here is refused by this
            // smaller map.
            case Constants.Match.PHASE_TYPES_TO_SKIP:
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
            case Constants.Match.ALL_CHECK_MODELS:
                sQueryBuilder.setTables("check_model");
                break;
            case Constants.Match.ONE_CHECK_MODEL:
                sQueryBuilder.setTables("check_model");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris.parseId(uri));
                break;
            // Returns only check models whose operation row exists and has the operation code
            // bound to the first selectionArg.
            case Constants.Match.CHECK_MODELS_BY_OPERATION_CODE:
                sQueryBuilder
                        .setTables("check_model JOIN operations ON check_model.operationId = operations._id");
                sQueryBuilder.appendWhere(
                        "operationCode = ?");
                break;

            // validations

            case Constants.Match.ALL_VALIDATIONS:
                sQueryBuilder.setTables("validation");
                break;

            case Constants.Match.ONE_VALIDATION:
                sQueryBuilder.setTables("validation");
                sQueryBuilder.appendWhere("_id = "
                        + ContentUris.parseId(uri));
                break;
            case Constants.Match.ALL_VALIDATION_ATTACHED_DOCUMENTS:
                sQueryBuilder.setTables("validation_attached_document");
                break;
            case Constants.Match.ONE_VALIDATION_ATTACHED_DOCUMENT:
                sQueryBuilder.setTables("validation_attached_document");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris
                                .parseId(uri));
                break;
            case Constants.Match.ALL_QUALITY_IMPLEMENTATIONS:
                sQueryBuilder.setTables("quality");
                break;
            case Constants.Match.ONE_QUALITY_IMPLEMENTATION:
                sQueryBuilder.setTables("quality");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris.parseId(uri));
                break;

            case Constants.Match.ALL_QUALITY_ATTACHED_DOCUMENTS:
                sQueryBuilder.setTables("quality_attached_document");
                break;

            case Constants.Match.ONE_QUALITY_ATTACHED_DOCUMENT:
                sQueryBuilder.setTables("quality_attached_document");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris
                                .parseId(uri));
                break;

            case Constants.Match.ALL_DASHBOARD_NEWS:
                sQueryBuilder.setTables("dashboard_news");
                break;
            case Constants.Match.ONE_DASHBOARD_NEWS:
                sQueryBuilder.setTables("dashboard_news");
                sQueryBuilder.appendWhere(
                        "_id = " + ContentUris
                                .parseId(uri));
                break;
            case Constants.Match.ALL_SHIPPINGS:
                sQueryBuilder.setTables("shippings");
                break;
            // Shippings are addressed by shippingId rather than _id, so the number at the end of
            // the URI is compared with that column; delete follows the same rule.
            case Constants.Match.ONE_SHIPPING:
                sQueryBuilder.setTables("shippings");
                sQueryBuilder.appendWhere("shippingId = " + ContentUris
                        .parseId(uri));
                break;
            // Unknown URIs fail before any SQL runs, and this exception is not caught by the try
            // below.
            default:
                throw new IllegalArgumentException(
                        "Uri " + uri.getPath() + " unknown for query");
        }

        // An SQL error is logged and the method returns null instead of a cursor, so callers must
        // handle a null result. The IllegalArgumentException the builder raises for a refused
        // column is not a SQLiteException and escapes.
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
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Most codes only pick a table and fall through to one insertWithOnConflict with
     * CONFLICT_REPLACE, so a row clashing on a unique or primary key is removed and replaced by
     * the new one under a new row id. Single-row codes are accepted, but their id is ignored, and
     * the returned URI appends the new row id to the URI passed in. For example, .../commands/5
     * inserting row 12 returns .../commands/5/12.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // -1 is the value SQLite insert and replace calls return on failure, so it doubles as the
        // not-inserted marker checked at the end.
        long _id = -1;
        String table = null;
        String whereClauses = null;
        String[] whereArgs = null;

        int matchedUri = Constants.MATCHER.match(uri);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();


        switch (matchedUri) {
            case Constants.Match.ALL_INSTALLERS:
                table = "installer";
                break;
            case Constants.Match.ALL_COMMANDS:
            case Constants.Match.ONE_COMMAND:
                table = "commands";
                break;
            case Constants.Match.ALL_INDICATORS:
            case Constants.Match.ONE_INDICATOR:
                table = "indicators";
                break;
            case Constants.Match.ALL_OPERATIONS:
            case Constants.Match.ONE_OPERATION:
                table = "operations";
                break;
            case Constants.Match.ALL_CHECK_MODELS:
            case Constants.Match.ONE_CHECK_MODEL:
                table = "check_model";
                break;
            // Returns directly and skips the shared insert below. SQLiteDatabase.replace catches
            // SQL errors itself and reports them as -1, which here becomes a null result.
            case Constants.Match.MARK_PHASE:
                table = "OperationPhaseStatus";
                _id = sqLiteDatabase.replace(table, null, values);
                if (_id != -1) {
                    Uri _uri = ContentUris.withAppendedId(uri, _id);
                    // Notifies observers with syncToNetwork set to true, the same call the shared
                    // success path makes.
                    getContext().getContentResolver().notifyChange(_uri, null, true);
                    return _uri;
                }
                return null;

            case Constants.Match.ALL_VALIDATIONS:
            case Constants.Match.ONE_VALIDATION:
                table = "validation";
                break;
            case Constants.Match.ALL_QUALITY_IMPLEMENTATIONS:
            case Constants.Match.ONE_QUALITY_IMPLEMENTATION:
                table = "quality";
                break;
            case Constants.Match.ALL_VALIDATION_ATTACHED_DOCUMENTS:
            case Constants.Match.ONE_VALIDATION_ATTACHED_DOCUMENT:
                // An upsert keyed on operationCode plus requestedDocumentDescription. If a row
                // already has both, it is updated in place, and the URI gets that row's existing
                // _id. Only when no row matches does control break to the shared replace insert.
                // values must carry both keys; a missing operationCode is bound as the text "null"
                // because String.valueOf receives a null Long.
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


                // The cursor is closed on every exit, including both early returns. The update
                // path returns without a change notification, and it returns null when the update
                // changes no rows.
                try {
                    if (cursor.moveToFirst()) {
                        if (sqLiteDatabase
                                .update("validation_attached_document", values, whereClauses,
                                        whereArgs) > 0) {
                            // If several rows match, all are updated but only the first row's _id
                            // is reported.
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
                // Reached only when no existing row matched, so the shared insert adds a new one.
                break;
            case Constants.Match.ALL_DASHBOARD_NEWS:
            case Constants.Match.ONE_DASHBOARD_NEWS:
                table = "dashboard_news";
                break;

            case Constants.Match.ALL_QUALITY_ATTACHED_DOCUMENTS:
            case Constants.Match.ONE_QUALITY_ATTACHED_DOCUMENT:
                // Same upsert as for validation documents, but keyed on operationCode plus name,
                // with the same closing, notification and null-return behaviour.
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
            case Constants.Match.ALL_SHIPPINGS:
            case Constants.Match.ONE_SHIPPING:
                table = "shippings";
                break;
            default:
                throw new IllegalArgumentException("Uri " + uri.getPath()
                                                           + " unknown for insert");
        }
        // insertWithOnConflict does not swallow errors the way replace does, so SQL failures are
        // caught here, logged and turned into null.
        try {
            _id = sqLiteDatabase.insertWithOnConflict(table, null, values,
                                                      SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            return null;
        }

        // Only a successful insert notifies observers, and it does so on the child URI that
        // carries the new row id.
        if (_id != -1) {
            Uri _uri = ContentUris.withAppendedId(uri, _id);
            getContext().getContentResolver().notifyChange(_uri, null, true);
            return _uri;
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException naming the key and URI when values lacks the key. Only
     * presence is checked, so a key mapped to null passes.
     */
    private void checkRequiredParameter(ContentValues values, String id, String uri) {
        if (!values.containsKey(id)) {
            throw new IllegalArgumentException(id + " required for Insert with URI "
                                                       + uri);
        }
    }

    /**
     * Returns the number of deleted rows and sends no change notification. SQLiteDatabase.delete
     * omits the WHERE clause when it is empty, so an ALL_ code called with a null selection
     * removes every row of its table. Single-row codes build their clause with composeWhere,
     * except shippings.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws SQLiteException {
        int matchedUri = Constants.MATCHER.match(uri);


        String table;

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        String where = selection == null ? "" : selection;
        switch (matchedUri) {
            // Both codes delete from the validation attached document table.
            case Constants.Match.ALL_VALIDATION_DAMAGES:
            case Constants.Match.ALL_VALIDATION_ATTACHED_DOCUMENTS:
                table = "validation_attached_document";
                break;
            case Constants.Match.ONE_VALIDATION_ATTACHED_DOCUMENT:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "validation_attached_document";
                break;
            case Constants.Match.ALL_VALIDATIONS:
                table = "validation";
                break;
            case Constants.Match.ONE_VALIDATION:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "validation";
                break;
            case Constants.Match.ALL_QUALITY_ATTACHED_DOCUMENTS:
                table = "quality_attached_document";
                break;
            case Constants.Match.ONE_QUALITY_ATTACHED_DOCUMENT:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "quality_attached_document";
                break;
            case Constants.Match.ALL_QUALITY_IMPLEMENTATIONS:
                table = "quality";
                break;
            case Constants.Match.ONE_QUALITY_IMPLEMENTATION:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "quality";
                break;
            case Constants.Match.RECREATE_INSTALLER_TABLE:
                // recreate the installer table before clearing it
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS installer");
                sqLiteDatabase.execSQL("CREATE TABLE installer (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "installerId INTEGER UNIQUE NOT NULL,installerCode TEXT UNIQUE NOT NULL,"
                        + "installerName TEXT,address TEXT,city TEXT,cap TEXT,province TEXT);");
                // The delete below then runs on a freshly created, empty table and returns 0. The
                // definition above makes installerId and installerCode unique and non-null, so a
                // later insert that repeats either one replaces the existing row.
                table = "installer";
                break;
            case Constants.Match.ALL_COMMANDS:
                table = "commands";
                break;
            // Appends a subquery after the caller's selection, so the operation code must be the
            // last selectionArg. For example, selection "status = ?" with args {"3", "A17"}
            // produces status = ? AND operationId IN (... operationCode = ?) and binds 3, then
            // A17. With no selection, args hold just the code. Because the subquery joins
            // commands, it yields only operations that already have commands.
            case Constants.Match.COMMANDS_BY_OPERATION_CODE: {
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
            // Same argument rule as COMMANDS_BY_OPERATION_CODE: the operation code is the last
            // selectionArg. This deletes that operation's phase status rows.
            case Constants.Match.PHASE_STATUS_BY_OPERATION: {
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
            // Deletes the check model rows of the operation whose code is the last selectionArg,
            // building its subquery the same way as the two cases above.
            case Constants.Match.CHECK_MODELS_BY_OPERATION_CODE: {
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
            case Constants.Match.ALL_DASHBOARD_NEWS:
                table = "dashboard_news";
                break;
            case Constants.Match.ONE_DASHBOARD_NEWS:
                where = composeWhere(ContentUris.parseId(uri), selection);
                table = "dashboard_news";
                break;
            case Constants.Match.ALL_OPERATIONS:
                table = "operations";
                break;
            case Constants.Match.ALL_SHIPPINGS:
                table = "shippings";
                break;
            case Constants.Match.ONE_SHIPPING:
                // Unlike the subquery cases, the caller's selection is parenthesized before the id
                // test is appended. For example, "a = ?" with id 9 gives (a = ?) AND shippingId =
                // 9, and with no selection the clause is just shippingId = 9.
                if (selection != null) {
                    where = "(" + selection + ") AND ";
                }
                where += "shippingId = " + ContentUris.parseId(uri);
                table = "shippings";
                break;
            default:
                // Any code without a case, including single operations and single commands, is
                // refused for delete.
                throw new UnsupportedOperationException("URI not supported for delete.");
        }

        return sqLiteDatabase.delete(table, where, selectionArgs);
    }

    /**
     * A null or empty where clause updates every row of the table. Codes for single rows AND the
     * id onto it. COMMANDS_BY_OPERATION_CODE appends a subquery whose operation code must be the
     * last entry of args. Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        int matchedUri = Constants.MATCHER.match(uri);
        String table = null;
        switch (matchedUri) {
            case Constants.Match.ALL_VALIDATIONS:
                table = "validation";
                break;

            case Constants.Match.ONE_VALIDATION:
                table = "validation";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case Constants.Match.ALL_VALIDATION_ATTACHED_DOCUMENTS:
                table = "validation_attached_document";
                break;
            case Constants.Match.ONE_VALIDATION_ATTACHED_DOCUMENT:
                table = "validation_attached_document";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case Constants.Match.ONE_QUALITY_IMPLEMENTATION:
                table = "quality";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case Constants.Match.ALL_QUALITY_IMPLEMENTATIONS:
                table = "quality";
                break;

            case Constants.Match.ALL_OPERATIONS:
                table = "operations";
                break;
            case Constants.Match.ONE_OPERATION:
                table = "operations";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case Constants.Match.ALL_COMMANDS:
                table = "commands";
                break;
            case Constants.Match.ONE_COMMAND:
                table = "commands";
                where = composeWhere(ContentUris.parseId(uri), where);
                break;
            case Constants.Match.COMMANDS_BY_OPERATION_CODE: {
                table = "commands";
                // A null where is replaced by an empty string first, so that the subquery is not
                // appended to the text "null".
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

        // The writable database is opened only after the code has matched. No change notification
        // is sent for updates.
        return dbHelper.getWritableDatabase().update(table, values, where, args);
    }

    /**
     * Runs every operation against this provider inside one transaction, and passes each one the
     * results so far so back-references can resolve. If any operation throws,
     * setTransactionSuccessful is never reached and endTransaction rolls back all earlier work. An
     * insert that returns null here makes the operation throw, which also aborts the batch.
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
     * The id is inlined as a literal, so the caller's arguments still bind in order to its own
     * placeholders. For example, id 7 with a null or empty selection gives _id = 7, and with "name
     * = ?" it gives (_id = 7) AND (name = ?).
     */
    private static String composeWhere(long id, String selection) {
        String idWhere = "_id = " + id;
        if (TextUtils.isEmpty(selection)) {
            return idWhere;
        }
        return "(" + idWhere + ") AND (" + selection + ")";
    }

}
