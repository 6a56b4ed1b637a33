/*
 * Lists the row kinds the planned-action adapter reports; its size sets the view-type count.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions;

enum RowType {
	LIST_ITEM;
}
