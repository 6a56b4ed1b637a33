/*
 * Describes the dashboard_news table: column names, content URIs built on
 * Contract.ROOT_CONTENT_URI, and helpers that turn Fields.ALL_COLUMNS into qualified SQL.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class DashboardNewsContract {
    public static final class Fields {

        public static final String ID = BaseColumns._ID;
        public static final String NOTIFICATION_ID = "notificationId";
        public static final String ALERT_BODY = "alertBody";

        public static final String[] ALL_COLUMNS = new String[]{
                ID,
                NOTIFICATION_ID,
                ALERT_BODY
        };
    }

    public static final String PATH = "dashboard_news";

    public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Gives .../dashboard_news/dashboard_news, whereas getSingleItemUri(3) gives
     * .../dashboard_news/3.
     */
    public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * The constructor is private but does not throw, so only code inside this class could create
     * an instance.
     */
    private DashboardNewsContract() {}

    public static Uri getSingleItemUri(int itemId) {
        return ALL_ELEMENTS_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }


    /**
     * Yields dashboard_news._id as _id,dashboard_news.notificationId as
     * notificationId,dashboard_news.alertBody as alertBody once the last comma is cut.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "dashboard_news." + column + " as " + column + ",";
        }
        fields = fields.substring(0, fields.length() - 1); // drop last comma
        return fields;
    }

    /**
     * Adds the table prefix with no alias, for telling a column apart in joins.
     */
    public static String getUnambiguousField(String column) {
        return "dashboard_news." + column;
    }

    /**
     * Builds three entries, each bare name mapped to its aliased term from getAllFields.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "dashboard_news." + column + " as " + column);
        }

        return columnMap;
    }
}
