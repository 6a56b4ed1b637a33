/*
 * Holds values shared across the data layer: the provider authority and the root URI every table
 * contract builds on, status codes, intent extra keys and metadata column names. It also nests
 * contracts for two tables that follow the same pattern as the top-level ones. Other contracts
 * read ROOT_CONTENT_URI in their static initializers, so this class is initialized before any of
 * them can build a URI.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class Contract {
    private Contract() {
        throw new AssertionError();
    }

    public static final String AUTHORITY = "com.ralroren.cobrainstallatori.provider";
    public static final Uri ROOT_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String SERVER_UUID_FIELD = "_uuid";
    public static final String GENERIC_PATH = "generic";

    public static final String CURSOR_TYPE = "_type";

    /**
     * These are three distinct status codes, 0, 1 and 2; compare against these names rather than
     * raw ints.
     */
    public static final int SYNCH_STATUS_PENDING = 0;
    public static final int SYNCH_STATUS_SYNCRONIZED = 1;
    public static final int SYNCH_STATUS_PENDING_DEL = 2;

    public static final String INTENT_EXTRA_TITLE = "title";
    public static final String INTENT_EXTRA_DESCRIPTION = "description";

    /**
     * Pairs the row id with a synch_status column name; synch_status is a plain literal, not tied
     * to any Fields constant.
     */
    public static final String[] SQLITE_METADATA_FIELDS = new String[]{
            BaseColumns._ID,
            "synch_status"
    };

    /**
     * Contract for the OperationPhaseStatus table, laid out like the top-level table contracts; as
     * a static nested class it initializes on first use, after Contract.
     */
    public static final class OperationPhaseStatusContract {

        public static final class Fields {

            public static final String ID = BaseColumns._ID;
            public static final String OPERATION_ID = "operationId";
            public static final String PHASE_ID = "phaseId";
            /**
             * The constant is named SERVER_SEQUENCE but the SQL column is sequence; the string,
             * not the constant name, reaches the queries.
             */
            public static final String SERVER_SEQUENCE = "sequence";
            public static final String SKIPPED = "skipped";
            public static final String AUTO_VALIDATE_STATUS = "auto_validate_status";

            public static final String[] ALL_COLUMNS = new String[]{
                    ID,
                    OPERATION_ID,
                    PHASE_ID,
                    SERVER_SEQUENCE,
                    SKIPPED,
                    AUTO_VALIDATE_STATUS
            };
        }

        public static final String PATH = "OperationPhaseStatus";

        public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
                .appendPath(PATH)
                .build();

        /**
         * Gives .../OperationPhaseStatus/OperationPhaseStatus; getSingleItemUri appends the
         * numeric id instead.
         */
        public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
                .appendPath(PATH)
                .build();

        /**
         * MARK_PHASE and PHASE_STATUS_BY_OPERATION are named segments one level under the table
         * URI, at the depth an item id takes.
         */
        public static final Uri MARK_PHASE = ALL_ELEMENTS_URI.buildUpon()
                .appendPath("markPhase")
                .build();

        public static final Uri PHASE_STATUS_BY_OPERATION = ALL_ELEMENTS_URI.buildUpon()
                .appendPath("phasestatusbyoperation")
                .build();

        private OperationPhaseStatusContract() {
            throw new AssertionError();
        }

        public static Uri getSingleItemUri(int itemId) {
            return ALL_ELEMENTS_URI.buildUpon()
                    .appendPath(String.valueOf(itemId))
                    .build();
        }


        /**
         * The prefix is mixed case, matching PATH; for the six columns it yields six
         * "OperationPhaseStatus.col as col" terms joined by commas.
         */
        public static String getAllFields() {
            String fields = "";
            for (String column : Fields.ALL_COLUMNS) {
                fields = fields + "OperationPhaseStatus." + column + " as " + column + ",";
            }
            fields = fields.substring(0, fields.length() - 1); // drop last comma
            return fields;
        }

        public static String getUnambiguousField(String column) {
            return "OperationPhaseStatus." + column;
        }

        public static Map<String, String> getEntityColumnMap() {
            Map<String, String> columnMap = new HashMap<>();

            for (String column : Fields.ALL_COLUMNS) {
                columnMap.put(column, "OperationPhaseStatus." + column + " as " + column);
            }

            return columnMap;
        }
    }

    /**
     * Contract for the indicators table; unlike the others in this file it has no
     * getUnambiguousField helper.
     */
    public static final class IndicatorContract {
        public static final class Fields {

            public static final String ID = BaseColumns._ID;
            public static final String COMMAND_ID = "commandId";
            public static final String INDICATOR_TYPE = "indicatorType";
            public static final String VALUE = "value";

            /**
             * The comma after VALUE is legal Java and adds no element, so the array holds four
             * columns.
             */
            public static final String[] ALL_COLUMNS = new String[]{
                    ID,
                    COMMAND_ID,
                    INDICATOR_TYPE,
                    VALUE,
            };
        }

        public static final String PATH = "indicators";

        public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
                .appendPath(PATH)
                .build();

        public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
                .appendPath(PATH)
                .build();

        private IndicatorContract() {
            throw new AssertionError();
        }

        public static Uri getSingleItemUri(int itemId) {
            return ALL_ELEMENTS_URI.buildUpon()
                    .appendPath(String.valueOf(itemId))
                    .build();
        }


        public static String getAllFields() {
            String fields = "";
            for (String column : Fields.ALL_COLUMNS) {
                fields = fields + "indicators." + column + " as " + column + ",";
            }
            // Once the trailing comma is cut, the list ends with indicators.value as value.
            fields = fields.substring(0, fields.length() - 1); // drop last comma
            return fields;
        }

        public static Map<String, String> getEntityColumnMap() {
            Map<String, String> columnMap = new HashMap<>();

            for (String column : Fields.ALL_COLUMNS) {
                columnMap.put(column, "indicators." + column + " as " + column);
            }

            return columnMap;
        }
    }
}
