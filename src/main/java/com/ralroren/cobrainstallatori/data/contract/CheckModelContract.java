/*
 * Describes the check_model table for SQL and content-URI access. It holds the column names, URIs
 * built on Contract.ROOT_CONTENT_URI at class load, and helpers that turn Fields.ALL_COLUMNS into
 * an aliased select list or a column map.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class CheckModelContract {
    public static final class Fields {

        public static final String ID = BaseColumns._ID;
        public static final String VERIFICATION_MODEL_ID = "verificationModelId";
        public static final String OPERATION_ID = "operationId";
        public static final String CHECK_ID = "checkId";
        public static final String SEQUENCE = "sequence";
        public static final String CALL_BACKOFFICE = "callBackOffice";
        public static final String LABEL_KEY = "labelKey";
        public static final String OPTIONAL = "optional";
        public static final String NUMBER = "number";
        public static final String LABEL_VALUE = "labelValue";
        public static final String QUESTION_VALUE = "questionValue";

        public static final String[] ALL_COLUMNS = new String[]{
                ID,
                VERIFICATION_MODEL_ID,
                OPERATION_ID,
                CHECK_ID,
                SEQUENCE,
                CALL_BACKOFFICE,
                LABEL_KEY,
                OPTIONAL,
                NUMBER,
                LABEL_VALUE,
                QUESTION_VALUE
        };
    }

    public static final String PATH = "check_model";

    public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath("check_model")
            .build();

    /**
     * Appends the segment a second time, so this is .../check_model/check_model, not the shape
     * getSingleItemUri returns.
     */
    public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath("check_model")
            .build();

    public static final Uri CHECK_MODELS_BY_OPERATION_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath("checkmodelsbyoperation")
            .build();

    private CheckModelContract() {
        throw new AssertionError();
    }




    /**
     * Item 7 becomes .../check_model/7, the same path depth as the named checkmodelsbyoperation
     * segment.
     */
    public static Uri getSingleItemUri(int itemId) {
        return ALL_ELEMENTS_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }


    /**
     * Emits one "check_model.col as col" term per column, so _id becomes check_model._id as _id;
     * the alias keeps bare names in joined result sets.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "check_model." + column + " as " + column + ",";
        }
        // Needs a non-empty ALL_COLUMNS; with no columns, fields is empty and substring(0, -1)
        // throws.
        fields = fields.substring(0, fields.length() - 1); // drop last comma

        return fields;
    }

    /**
     * Adds the table prefix without an alias and without checking the name, so a null column
     * yields check_model.null.
     */
    public static String getUnambiguousField(String column) {
        return "check_model." + column;
    }

    /**
     * Keys are bare names and values are the same aliased terms getAllFields emits; the HashMap
     * keeps no column order.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "check_model." + column + " as " + column);
        }

        return columnMap;
    }
}
