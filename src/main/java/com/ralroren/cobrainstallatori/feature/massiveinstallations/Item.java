/*
 * Contract for a list row: a view-type code and a method that builds or refills the row's view.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import android.view.LayoutInflater;
import android.view.View;

interface Item {

	public int getViewType();

	public View getView(int position, LayoutInflater inflater, View convertView);

}
