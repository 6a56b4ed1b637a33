package com.ralroren.cobrainstallatori.feature.quality;

/**
 * Available types of rows.
 *
 */
enum RowType {

    /**
     * List item
     */
    LIST_ITEM;
}
