/*
 * Row abstraction the uninstallations adapter delegates view type and row building to.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations;

import android.view.LayoutInflater;
import android.view.View;

interface Item {
    int getViewType();
    View getView(int rowIndex, LayoutInflater inflater, View convertView);
}
