/*
 * Describes the shippings table for SQL and content-URI access. It holds three column names, a
 * table URI and a recreate URI under Contract.ROOT_CONTENT_URI, and helpers that render
 * Fields.ALL_COLUMNS as qualified, aliased SQL.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class ShippingsContract {
    public static final class Fields {

        public static final String ID = BaseColumns._ID;
        public static final String SHIPPING_ID = "shippingId";
        public static final String SERIAL_NUMBER = "serialNumber";

        public static final String[] ALL_COLUMNS = new String[]{
                ID,
                SHIPPING_ID,
                SERIAL_NUMBER
        };
    }

    public static final String PATH = "shippings";

    public static final Uri ALL_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Resolves to .../shippings/recreate, at the same path depth as an item id from
     * getSingleItemUri.
     */
    public static final Uri DELETE_ALL_URI = ALL_URI.buildUpon()
            .appendPath("recreate")
            .build();

    private ShippingsContract() {
        throw new AssertionError();
    }

    /**
     * Produces shippings._id as _id,shippings.shippingId as shippingId,shippings.serialNumber as
     * serialNumber after the trailing comma is cut.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "shippings." + column + " as " + column + ",";
        }
        fields = fields.substring(0, fields.length() - 1); // drop last comma
        return fields;
    }

    /**
     * Appends to ALL_URI, so 8 gives .../shippings/8.
     */
    public static Uri getSingleItemUri(int itemId) {
        return ALL_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }

    /**
     * Builds three entries, each bare name mapped to the aliased term getAllFields emits.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "shippings." + column + " as " + column);
        }

        return columnMap;
    }
}
