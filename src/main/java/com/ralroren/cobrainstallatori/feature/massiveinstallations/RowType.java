/*
 * Kinds of list row; the adapter's view-type count is the number of constants here.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

enum RowType {
    LIST_ITEM
}
