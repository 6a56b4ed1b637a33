/*
 * Describes the installer table for SQL and content-URI access. It holds the column names, a table
 * URI and a recreate URI under Contract.ROOT_CONTENT_URI, and helpers that render
 * Fields.ALL_COLUMNS as qualified, aliased SQL.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class InstallerContract {
    public static final class Fields {

        public static final String ID = BaseColumns._ID;
        public static final String INSTALLER_ID = "installerId";
        public static final String INSTALLER_CODE = "installerCode";
        public static final String INSTALLER_NAME = "installerName";
        public static final String ADDRESS = "address";
        public static final String CITY = "city";
        public static final String CAP = "cap";
        public static final String PROVINCE = "province";

        /**
         * Only the seven names listed here reach getAllFields and getEntityColumnMap.
         */
        public static final String[] ALL_COLUMNS = new String[]{
                ID,
                INSTALLER_CODE,
                INSTALLER_NAME,
                ADDRESS,
                CITY,
                CAP,
                PROVINCE
        };
    }

    public static final String PATH = "installer";

    /**
     * Named ALL_URI here rather than ALL_ELEMENTS_URI; it resolves to .../installer.
     */
    public static final Uri ALL_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Resolves to .../installer/recreate, a named segment at the depth getSingleItemUri gives an
     * id.
     */
    public static final Uri DELETE_ALL_URI = ALL_URI.buildUpon()
            .appendPath("recreate")
            .build();

    private InstallerContract() {
        throw new AssertionError();
    }

    /**
     * Joins "installer.col as col" terms with commas, for example installer.cap as cap, then cuts
     * the final comma, which needs a non-empty column list.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "installer." + column + " as " + column + ",";
        }
        fields = fields.substring(0, fields.length() - 1); // drop last comma
        return fields;
    }

    /**
     * Builds on ALL_URI, so 5 gives .../installer/5.
     */
    public static Uri getSingleItemUri(int itemId) {
        return ALL_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }

    /**
     * Maps each bare name to the aliased term getAllFields emits; no order is kept.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "installer." + column + " as " + column);
        }

        return columnMap;
    }
}
