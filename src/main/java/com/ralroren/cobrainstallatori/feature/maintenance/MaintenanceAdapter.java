/*
 * Feeds maintenance records into a list view. Each record is wrapped in a MaintenanceListItem and
 * stored in an insertion-ordered map keyed by operation code. After every change the map's values
 * are copied into an array list, and position lookups read that list. Rows get an even flag that
 * alternates as they are added. A registered listener is called once a full non-null set has been
 * loaded.
 */
package com.ralroren.cobrainstallatori.feature.maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.maintenances.Maintenance;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MaintenanceAdapter extends BaseAdapter {
	private static final String TAG = MaintenanceAdapter.class.toString();
	private LayoutInflater mInflater;
	/**
	 * Keyed by operation code, so adding a record whose code is already present replaces the old
	 * row but keeps the slot where that code was first added.
	 */
	private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<Object, Item>();
	/**
	 * Snapshot of the map's values in order. Position-based calls read this, so it must be rebuilt
	 * after every map change or it goes stale.
	 */
	private ArrayList<Item> itemsList = new ArrayList<Item>();
	private OnDataReadyListener onDataReadyListener;
	private Date selectedDate;

	public MaintenanceAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Rebuilds the snapshot before notifying, so the list view never looks up positions against
	 * the old order.
	 */
	public void notifyDataSetOrderChanged() {
		itemsList = new ArrayList<Item>(itemsMap.values());
		notifyDataSetChanged();
	}

	public void addMaintenance(Maintenance maintenance, boolean isEvenRow) {
		MaintenanceListItem maintenanceItem = new MaintenanceListItem(
				maintenance, isEvenRow);
		itemsMap.put(maintenance.getOperationCode(), maintenanceItem);
		notifyDataSetOrderChanged();
	}

	public void setItems(List<IFilterableElement> items) {
		setItems(items, null);
	}

	/**
	 * Replaces all rows. A null list just empties the adapter and returns without calling the
	 * listener. Every element must be a Maintenance or the cast throws ClassCastException. Parity
	 * starts at false and flips per element, so three records get false, true, false.
	 */
	public void setItems(List<IFilterableElement> items, Date selectedDate) {
		itemsMap.clear();

		if (items == null) {
			notifyDataSetOrderChanged();
			return;
		}

		this.selectedDate = null;
		boolean isEvenRow = false;

		for (IFilterableElement item : items) {
			Maintenance maintenance = (Maintenance) item;
			addMaintenance(maintenance, isEvenRow);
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
		// Counts the map, which matches the snapshot size as long as every change goes through
		// notifyDataSetOrderChanged.
		return itemsMap.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public Item getItem(int position) {
		return itemsList.get(position);
	}

	/**
	 * Casts the row, so this works only for MaintenanceListItem rows.
	 */
	public Maintenance getMaintenance(int position) {
		Item item = getItem(position);
		return ((MaintenanceListItem) item).getMaintenance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(position, mInflater, convertView);
	}

	@Override
	public int getViewTypeCount() {
		// One view type per RowType constant.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public boolean isEnabled(int position) {
		// Only maintenance rows can be clicked or selected.
		Item item = getItem(position);
		if (item instanceof MaintenanceListItem) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called by setItems after a non-null list has been bound.
	 */
	interface OnDataReadyListener {
		public void dataReadyListener();
	}

	public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {
		this.onDataReadyListener = onDataReadyListener;
	}

}
