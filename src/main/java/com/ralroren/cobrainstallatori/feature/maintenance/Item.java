/*
 * Contract for one maintenance list row: its view type and how it builds its view.
 */
package com.ralroren.cobrainstallatori.feature.maintenance;

import android.view.LayoutInflater;
import android.view.View;

interface Item {
    public int getViewType();

    public View getView(int position, LayoutInflater inflater, View convertView);
}
