/*
 * The row contract for a list adapter: each row reports its view type and builds or reuses its
 * view.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import android.view.LayoutInflater;
import android.view.View;

interface Item {

    int getViewType();

    View getView(int pos, LayoutInflater inflater, View convertView);

}
