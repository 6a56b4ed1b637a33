/*
 * Describes the commands table for SQL and content-URI access. It holds the column names and URIs
 * under Contract.ROOT_CONTENT_URI for the whole table, one element and three named queries, plus
 * helpers that render Fields.ALL_COLUMNS as table-qualified SQL.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class CommandContract {
    public static final class Fields {

        public static final String ID = BaseColumns._ID;
        public static final String OPERATION_ID = "operationId";
        public static final String CORRELATION_ID = "correlationId";
        public static final String PHASE_ID = "phaseId";
        public static final String SEQUENCE = "sequence";
        public static final String STATUS = "status";

        /**
         * The order of this array is the order of the select list getAllFields builds.
         */
        public static final String[] ALL_COLUMNS = new String[]{
                ID,
                OPERATION_ID,
                CORRELATION_ID,
                PHASE_ID,
                SEQUENCE,
                STATUS
        };
    }

    public static final String PATH = "commands";

    public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Resolves to .../commands/commands, unlike getSingleItemUri's .../commands/<id>.
     */
    public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Each named query URI sits one segment below ALL_ELEMENTS_URI, for example
     * .../commands/byoperationcode.
     */
    public static final Uri COMMANDS_BY_OPERATION_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath("byoperationcode")
            .build();

    public static final Uri LAST_COMMAND_BY_OPERATION_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath("lastcommandbyoperation")
            .build();

    public static final Uri PHASE_TO_SKIP_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath("phasetypestoskip")
            .build();

    private CommandContract() {
        throw new AssertionError();
    }

    /**
     * String.valueOf renders the int in decimal, so 12 yields .../commands/12 and -1 yields
     * .../commands/-1.
     */
    public static Uri getSingleItemUri(int itemId) {
        return ALL_ELEMENTS_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }


    /**
     * For the six columns this gives commands._id as _id,commands.operationId as operationId and
     * so on; cutting the trailing comma needs at least one column.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "commands." + column + " as " + column + ",";
        }
        fields = fields.substring(0, fields.length() - 1); // drop last comma
        return fields;
    }

    /**
     * Returns the table-qualified name with no alias, for clauses where a joined table shares the
     * column name.
     */
    public static String getUnambiguousField(String column) {
        return "commands." + column;
    }

    /**
     * Holds the same aliased terms as getAllFields, keyed by bare column name.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "commands." + column + " as " + column);
        }

        return columnMap;
    }
}
