/*
 * Callback for a filter UI: receives either new filter options or a cancel.
 */
package com.ralroren.cobrainstallatori.customview;

import com.ralroren.cobrainstallatori.model.FilterListOptions;

public interface IOperationFilterListener {
    void onNewFilter(FilterListOptions filterListOptions);

    void onCancelFilterPressed();
}
