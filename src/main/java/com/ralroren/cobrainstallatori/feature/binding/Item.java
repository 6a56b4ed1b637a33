/*
 * List row contract: a view type, plus a View built from position, inflater and existing view.
 */
package com.ralroren.cobrainstallatori.feature.binding;

import android.view.LayoutInflater;
import android.view.View;

interface Item {
    public int getViewType();
    public View getView(int pos, LayoutInflater inflater, View view);
}
