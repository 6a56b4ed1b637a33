package com.ralroren.cobrainstallatori.feature.test.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An individual item in the list
 */
interface Item {

    /**
     * Get the view type of this item which is used to
     * create the view
     *
     * @return the view type
     */
    int getViewType();

    /**
     * Get the view
     *
     * @param position the position of the item in the list
     * @param inflater the inflater used to inflate any resources
     * @param convertView the view to convert
     * @param parent the parent view group
     * @return the view
     */
    View getView(final int position, LayoutInflater inflater, View convertView, ViewGroup parent);

}
