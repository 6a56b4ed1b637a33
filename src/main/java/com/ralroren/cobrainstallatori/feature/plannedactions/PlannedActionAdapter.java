/*
 * Feeds planned-action rows to an Android list view. Items are keyed by operation code in an
 * insertion-ordered map, so a repeated code replaces the earlier row while keeping its first
 * position. After each change the map's values are copied into a list, and all positional lookups
 * read that list. Rows get an even-row flag that alternates in input order. A listener, if set, is
 * told when a non-null setItems pass ends.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.PlannedAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class PlannedActionAdapter extends BaseAdapter {

    interface OnDataReadyListener{
        void dataReadyListener();
    }
	
	private static final String TAG = PlannedActionAdapter.class.toString();
    /**
     * Source of truth for rows; keys are operation codes and order is first insertion.
     */
    private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<Object, Item>();
	/**
	 * Snapshot of itemsMap values for indexed access; it is only correct after
	 * notifyDataSetOrderChanged has run.
	 */
	private ArrayList<Item> itemsList = new ArrayList<Item>();
	private LayoutInflater mInflater;
	private OnDataReadyListener onDataReadyListener;
	private Date selectedDate;
	
	
	public PlannedActionAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Rebuilds the index list from the map, then notifies, so every map change must pass through
	 * here before getView or getItem run.
	 */
	public void notifyDataSetOrderChanged() {
        this.itemsList = new ArrayList<Item>(this.itemsMap.values());
        notifyDataSetChanged();
    }

	public void addPlannedAction(PlannedAction plannedAction, boolean isEvenRow) {
	    Item item = new PlannedActionListItem(plannedAction, isEvenRow);

        // one row per operation code
        this.itemsMap.put(plannedAction.getOperationCode(), item);
	    // Each add rebuilds the whole snapshot, so adding n rows copies the map n times.
	    this.notifyDataSetOrderChanged();
    }
	
	// Add a list of items
	public void setItems(List<IFilterableElement> plannedActions){
		setItems(plannedActions, null);
	}

    /**
     * Clears existing rows first; a null list leaves the adapter empty without calling the
     * listener. Example: codes A, B, A give two rows, A then B, where A holds the third element's
     * data with its even-row flag false.
     */
    public void setItems(List<IFilterableElement> iPlannedActions, Date selectedDate) {
        this.itemsMap.clear();
        if (iPlannedActions == null) {
            this.notifyDataSetOrderChanged();
            return;
        }
        this.selectedDate = null;
        boolean isEvenRow = false;

        for (IFilterableElement filterableElement : iPlannedActions) {
            // Every element must be a PlannedAction; any other type throws ClassCastException.
            PlannedAction plannedAction = (PlannedAction) filterableElement;
            addPlannedAction(plannedAction, isEvenRow);
            isEvenRow = !isEvenRow;
        }
        this.notifyDataSetOrderChanged();
        if (this.onDataReadyListener!=null) {
            this.onDataReadyListener.dataReadyListener();
        }
    }
	
	// Removes all items from the ListView
	public void clearItems(){
	    this.itemsMap.clear();
	    notifyDataSetOrderChanged();
	}

	@Override
	public int getCount() {
		// The count comes from the map while getItem reads the list; they agree only because every
		// map change is followed by a snapshot rebuild.
		return this.itemsMap.size();
	}
	
    @Override
    public Item getItem(int position) {
        return this.itemsList.get(position);
    }
    
    public PlannedAction getPlannedAction(int position) {
        // addPlannedAction only ever adds PlannedActionListItem, so this cast holds.
        PlannedActionListItem item = (PlannedActionListItem) getItem(position);
        return item.getPlannedAction();
    }
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(position, mInflater, convertView);
	}
	
	@Override
    public int getViewTypeCount() {
        // RowType has a single constant, so every row shares one view type and any row view can be
        // recycled for any other.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Every row added by this adapter is a PlannedActionListItem, so every row is clickable.
        if (getItem(position) instanceof PlannedActionListItem)
            return true;
            return false;
    }

    public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener){
        this.onDataReadyListener = onDataReadyListener;
    }
}
