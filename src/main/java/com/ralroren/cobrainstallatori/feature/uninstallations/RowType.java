/*
 * Row kinds of the uninstallations list; the number of constants sets the adapter's view type
 * count.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations;

enum RowType {
    LIST_ITEM
}
