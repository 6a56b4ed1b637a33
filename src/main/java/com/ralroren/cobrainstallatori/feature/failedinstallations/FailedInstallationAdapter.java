/*
 * Holds failed-installation rows for a ListView, keyed by operation code in a LinkedHashMap. A
 * repeated code replaces the earlier row's item but keeps that row's first position. Each change
 * rebuilds itemsList, a positional copy of the map values that getItem and getView read, and then
 * notifies the view. setItems fills the map with rows that alternate between shadowed and not,
 * then calls the optional ready listener.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallation;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class FailedInstallationAdapter extends BaseAdapter {

    private static final String TAG = FailedInstallationAdapter.class.toString();
    private OnDataReadyListener onDataReadyListener;
    private Date selectedDate;

    private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<>();
    private ArrayList<Item> itemsList = new ArrayList<>();
    private LayoutInflater mInflater;

    public FailedInstallationAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void notifyDataSetOrderChanged() {
        itemsList = new ArrayList<>(itemsMap.values());
        notifyDataSetChanged();
    }


    public void addFailedInstallation(IFilterableElement failedinstallation, boolean isContentShadowed) {
        // Elements must be FailedInstallation; any other IFilterableElement throws
        // ClassCastException.
        FailedInstallation installation = (FailedInstallation) failedinstallation;

        FailedInstallationListItem Item = new FailedInstallationListItem(installation, isContentShadowed);

        itemsMap.put(installation.getOperationCode(), Item);

        // The list copy is rebuilt on every add, so setItems with n elements rebuilds it n + 1
        // times.
        notifyDataSetOrderChanged();
    }

    public void setItems(List<IFilterableElement> failedinstallation) {
        setItems(failedinstallation, null);


    }

    public void setItems(List<IFilterableElement> failedinstallation, Date selectedDate) {

        itemsMap.clear();

        // A null list leaves the adapter empty. In that case the list is notified but the ready
        // listener is not called.
        if (failedinstallation == null) {
            notifyDataSetOrderChanged();
            return;
        }

        this.selectedDate = null;
        // Shading follows input order: three elements get false, true, false.
        boolean isContentShadowed = false;

        for (IFilterableElement failedinstallationSingle : failedinstallation) {
            addFailedInstallation(failedinstallationSingle, isContentShadowed);
            isContentShadowed = !isContentShadowed;

        }


        notifyDataSetOrderChanged();

        // Called only after a non-null list has been fully added.
        if (onDataReadyListener != null)
            onDataReadyListener.dataReadyListener();

    }

    public void clearItems() {
        itemsMap.clear();
        notifyDataSetOrderChanged();
    }

    @Override
    public int getCount() {
        // Reads the map, so it agrees with itemsList only because every change goes through
        // notifyDataSetOrderChanged.
        return itemsMap.size();
    }

    @Override
    public Item getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, mInflater, convertView);
    }

    //for best performance, a header should always be of the same type (none, simple,
    //special) for the whole time; let the adapter know about this
    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only FailedInstallationListItem rows respond to clicks.
        if (getItem(position) instanceof FailedInstallationListItem)
            return true;
        else
            return false;
    }

    public FailedInstallation getFailedInstallation(int position) {
        // Casts the row, so it is valid only for enabled positions.
        return ((FailedInstallationListItem) getItem(position)).getFailedInstallation();
    }

    public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {
        this.onDataReadyListener = onDataReadyListener;
    }


    interface OnDataReadyListener {
        void dataReadyListener();
    }



}
