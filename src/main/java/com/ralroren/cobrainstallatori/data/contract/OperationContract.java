/*
 * Describes the operations table for SQL and content-URI access. It holds the column names and
 * content URIs under Contract.ROOT_CONTENT_URI, including a named operationsWithCommands URI, plus
 * helpers that emit Fields.ALL_COLUMNS as table-qualified SQL.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class OperationContract {
    public static final class Fields {

    public static final String ID = BaseColumns._ID;
    public static final String OPERATION_CODE = "operationCode";
    public static final String DATE = "date";
    public static final String PLATE_NUMBER = "plateNumber";
    public static final String VIN = "vin";
    public static final String MODEL = "model";
    public static final String FACTORY_KIT_CODE = "factoryKitCode";
    /**
     * The strings here, not the constant names, go into the SQL, so LAST_COMMAND_ID queries
     * lastCommandId.
     */
    public static final String LAST_COMMAND_ID = "lastCommandId";


    public static final String[] ALL_COLUMNS = new String[]{
            ID,
            OPERATION_CODE,
            DATE,
            PLATE_NUMBER,
            VIN,
            MODEL,
            FACTORY_KIT_CODE,
            LAST_COMMAND_ID
    };
    }

    public static final String PATH = "operations";

    public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Resolves to .../operations/operations; an item URI from getSingleItemUri ends in the id
     * instead.
     */
    public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Resolves to .../operations/operationsWithCommands, keeping the mixed-case segment as
     * written.
     */
    public static final Uri OPERATIONS_WITH_COMMANDS_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath("operationsWithCommands")
            .build();

    private OperationContract() {
        throw new AssertionError();
    }

    public static Uri getSingleItemUri(int itemId) {
        return ALL_ELEMENTS_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }

    /**
     * Builds eight "operations.col as col" terms, for example operations.vin as vin, joined by
     * commas with the last comma cut; an empty column list would make substring throw.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "operations." + column + " as " + column + ",";
        }
        fields = fields.substring(0, fields.length() - 1); // drop last comma
        return fields;
    }

    /**
     * Qualifies a name such as date as operations.date, with no alias.
     */
    public static String getUnambiguousField(String column) {
        return "operations." + column;
    }

    /**
     * Map form of the same eight aliased terms, keyed by bare name.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "operations." + column + " as " + column);
        }

        return columnMap;
    }
}
