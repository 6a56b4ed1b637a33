/*
 * Rows of the planned-action list report a view-type id and build or refill their own row view.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions;

import android.view.LayoutInflater;
import android.view.View;

interface Item {

	int getViewType();
	
    View getView(int position, LayoutInflater inflater, View convertView);
}
