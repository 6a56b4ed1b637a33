/*
 * Row view types for the binding list; LIST_ITEM is the only one.
 */
package com.ralroren.cobrainstallatori.feature.binding;

enum RowType {
    LIST_ITEM;
}
