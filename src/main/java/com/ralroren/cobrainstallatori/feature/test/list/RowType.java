package com.ralroren.cobrainstallatori.feature.test.list;

/**
 * Id to distinguish between Item types.
 */
enum RowType {
    /**
     * getViewTypeCount uses values().length, so each constant adds a view type.
     */
    LIST_ITEM, HEADER_ITEM
}
