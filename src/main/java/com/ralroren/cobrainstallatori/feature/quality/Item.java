/*
 * Contract for list rows: a view-type index and a recycling view builder.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import android.view.LayoutInflater;
import android.view.View;

interface Item {
	int getViewType();
	View getView(int position, LayoutInflater inflater, View convertView);
}
