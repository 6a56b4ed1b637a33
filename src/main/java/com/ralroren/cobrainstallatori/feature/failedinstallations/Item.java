/*
 * Lets a list entry report its row type and build or refill its row view.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations;

import android.view.LayoutInflater;
import android.view.View;

interface Item {
    int getViewType();
    View getView(int position, LayoutInflater inflater, View convertView);
}
