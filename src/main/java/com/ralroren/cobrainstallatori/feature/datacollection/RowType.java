/*
 * Row view types for the data-collection list; only a single list-item type exists.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

enum RowType {
    LIST_ITEM
}
