/*
 * Backs the uninstallations list with a map keyed by operation code, kept in insertion order, plus
 * a list copied from it for position lookups. Every change to the map goes through
 * notifyDataSetOrderChanged, which rebuilds the list and refreshes the view, so count and
 * positions stay in step. Rows are built by the items themselves through the Item interface.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.uninstallations.Uninstallation;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class UninstallationsAdapter extends BaseAdapter {

    private static final String TAG = UninstallationsAdapter.class.toString();

    private LayoutInflater mInflater;

    /**
     * Adding a second element with the same operation code replaces the row but keeps its first
     * position, as LinkedHashMap does on re-insert.
     */
    private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<Object, Item>();
    private ArrayList<Item> itemsList = new ArrayList<Item>();

    private Date selectedDate = null;

    private OnDataReadyListener onDataReadyListener;

    interface OnDataReadyListener {
        void dataReadyListener();
    }

    public UninstallationsAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void notifyDataSetOrderChanged() {
        this.itemsList = new ArrayList<>(this.itemsMap.values());

        this.notifyDataSetChanged();
    }

    /**
     * The element must be an Uninstallation, or the cast throws; the list is rebuilt after each
     * single addition.
     */
    public void addUninstallations(IFilterableElement filterableElement, boolean isGrey) {
        Uninstallation uninstallation = (Uninstallation) filterableElement;

        UninstallationsListItem uninstallationsListItem = new UninstallationsListItem(uninstallation, isGrey);

        itemsMap.put(uninstallation.getOperationCode(), uninstallationsListItem);

        notifyDataSetOrderChanged();
    }

    public void setItems(List<IFilterableElement> uninstallationsList) {
        setItems(uninstallationsList, null);
    }

    /**
     * Rows alternate grey: three elements get false, true, false. The listener fires only after a
     * non-null list has been fully loaded.
     */
    public void setItems(List<IFilterableElement> uninstallationsList, Date limitToDate) {

        itemsMap.clear();

        // With a null list the map is left empty and the method returns after notifying, without
        // calling the data-ready listener.
        if (uninstallationsList == null) {
            notifyDataSetOrderChanged();
            return;
        }

        this.selectedDate = null;

        // Set true if you want the alternate row to present a significant color/shade.
        boolean isGrey = false;

        for (IFilterableElement operation : uninstallationsList) {
            addUninstallations(operation, isGrey);

            isGrey = !isGrey;
        }
        notifyDataSetOrderChanged();

        if(onDataReadyListener != null) {
            onDataReadyListener.dataReadyListener();
        }
    }

    public void clearItems() {
        this.itemsMap.clear();

        this.notifyDataSetOrderChanged();
    }

    @Override
    public int getCount() {
        // Map size matches the list's size because the list is recopied after every map change.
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

    public Uninstallation getUninstallations(int position) {
        // Throws if the row at that position is not an UninstallationsListItem.
        UninstallationsListItem item = (UninstallationsListItem) getItem(position);

        return item.getUninstallations();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, mInflater, convertView);
    }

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
        // Only uninstallation rows can be clicked; any other Item type is shown disabled.
        if (getItem(position) instanceof UninstallationsListItem) {
            return true;
        } else {
            return false;
        }
    }

    public void setOnDataReadyListener(OnDataReadyListener mOnDataReadyListener) {
        this.onDataReadyListener = mOnDataReadyListener;
    }
}
