/*
 * Lists the row kinds; the adapter reports their count as view types.
 */
package com.ralroren.cobrainstallatori.feature.maintenance;

enum RowType    {
    LIST_ITEM;
}
