/*
 * Backs a ListView with rows built from a list of Practice records. Rows are kept in a
 * LinkedHashMap keyed by operation code, so a repeated code replaces the earlier row without
 * moving it. Every change copies the map's values into an ArrayList that position-based lookups
 * read. setItems rebuilds everything from scratch and then notifies the optional listener, and
 * each row builds its own view through the Item it holds.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Practice;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class ValidationsAdapter extends BaseAdapter {


    private static final String TAG = ValidationsAdapter.class.toString();
    /**
     * Insertion order of this map is the display order; a put with an existing operation code
     * keeps the original slot but swaps in the new item.
     */
    private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<>();
    /**
     * Positional snapshot of the map's values; getItem reads it while getCount reads the map, so
     * the two agree only after notifyDataSetOrderChanged has run, which every mutating method
     * calls.
     */
    private ArrayList<Item> itemsList = new ArrayList<>();

    private LayoutInflater mInflater;

    private OnDataReadyListener onDataReadyListener;

    private Date selectedDate;

    public ValidationsAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    /**
     * Rebuilds the snapshot before notifying so the list's next getView calls index the current
     * order.
     */
    public void notifyDataSetOrderChanged() {
        itemsList = new ArrayList<>(itemsMap.values());
        super.notifyDataSetChanged();
    }

    public void addValidation(Practice validation, boolean isEvenRow) {
        ValidationListItem item = new ValidationListItem(validation, isEvenRow);

        itemsMap.put(validation.getOperationCode(), item);
        // Called per added row, so loading n validations through setItems rebuilds the snapshot n
        // + 1 times.
        notifyDataSetOrderChanged();
    }

    public void setItems(List<IFilterableElement> validations) {
        setItems(validations, null);
    }

    public void setItems(List<IFilterableElement> validations, Date selectedDate) {
        itemsMap.clear();
        // On null the map is emptied, and the method returns after rebuilding the list, without
        // calling the listener.
        if (validations == null) {
            notifyDataSetOrderChanged();
            return;
        }
        // The flag alternates per element: for three validations the rows get false, true, false.
        boolean isEvenRow = false;
        this.selectedDate = null;

        for (IFilterableElement validation :
                validations) {
            // Every element must be a Practice; any other IFilterableElement fails this cast with
            // a ClassCastException.
            addValidation((Practice) validation, isEvenRow);
            isEvenRow = !isEvenRow;
        }
        notifyDataSetOrderChanged();
        if (onDataReadyListener != null) {
            onDataReadyListener.dataReadyListener();
        }


    }

    public void clearItems() {
        itemsMap.clear();
        notifyDataSetOrderChanged();
    }


    @Override
    public int getCount() {
        return itemsMap.size();
    }

    @Override
    public Item getItem(int i) {

        return itemsList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever a row's position changes.
        return position;
    }

    public Practice getValidation(int position) {
        return ((ValidationListItem) getItem(position)).getValidation();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, mInflater, convertView);
    }


    @Override
    public int getViewTypeCount() {
        // Each RowType value is one view type; getItemViewType must return an ordinal below this
        // count.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }


    @Override
    public boolean isEnabled(int position) {
        // Only ValidationListItem rows are clickable; any other Item kind is reported as disabled.
        if (getItem(position) instanceof ValidationListItem)
            return true;
        return false;
    }


    public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {
        this.onDataReadyListener = onDataReadyListener;
    }

    interface OnDataReadyListener {
        void dataReadyListener();
    }

}
