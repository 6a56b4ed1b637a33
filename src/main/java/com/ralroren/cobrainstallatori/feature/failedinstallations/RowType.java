/*
 * Lists the row kinds; entries report a constant's ordinal as their view type.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations;

enum RowType {
    LIST_ITEM
}
