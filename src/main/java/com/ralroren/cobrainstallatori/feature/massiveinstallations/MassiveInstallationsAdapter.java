/*
 * ListView adapter that keeps rows in a LinkedHashMap keyed by massive-installation id, with an
 * ArrayList snapshot for lookups by position. Every change to the map is followed by
 * notifyDataSetOrderChanged, which rebuilds the snapshot from the map and tells the list to
 * redraw. setItems wraps each element in a MassiveInstallationsListItem, alternating an even-row
 * flag, and then calls the data-ready listener.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.massiveinstallations.MassiveInstallation;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MassiveInstallationsAdapter extends BaseAdapter {

	private static final String TAG = MassiveInstallationsAdapter.class
			.toString();
	/**
	 * Keyed by installation id, so a repeated id replaces the earlier row's item and keeps that
	 * row's original position, and getCount drops by one for each duplicate.
	 */
	private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<>();
	/**
	 * getItem indexes this list while getCount reads the map, so the list must be rebuilt after
	 * every map change.
	 */
	private ArrayList<Item> itemsList = new ArrayList<>();
	private LayoutInflater mInflater;
	private Date selectedDate;
	private OnDataReadyListener onDataReadyListener;

	public MassiveInstallationsAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void notifyDataSetOrderChanged() {
		// Rebuild the indexed list from the map, keeping insertion order
		itemsList = new ArrayList<>(itemsMap.values());
		notifyDataSetChanged();
	}

	public void addMassiveInstallations(MassiveInstallation massiveinstallation, boolean isEvenRow) {
		Item item = new MassiveInstallationsListItem(massiveinstallation, isEvenRow);
		// LinkedHashMap keeps insertion order, which is the order the rows appear in.
		itemsMap.put(massiveinstallation.getMassiveInstallationId(), item);
		notifyDataSetOrderChanged();
	}

	public void setItems(List<IFilterableElement> list) {
		setItems(list,null);
	}

	public void setItems(List<IFilterableElement> list, Date filterDate) {
		itemsMap.clear();
		// A null list clears the map, rebuilds itemsList and returns before the listener runs.
		if (list == null) {
			notifyDataSetOrderChanged();
			return;
		}

		selectedDate = null;
		// The flag alternates starting from false, so three elements get false, true, false.
		boolean isEvenRow = false;

		for (IFilterableElement element : list) {
			// Each element must be a MassiveInstallation, or this cast throws ClassCastException.
			addMassiveInstallations((MassiveInstallation) element, isEvenRow);
			isEvenRow = !isEvenRow;
		}

		notifyDataSetOrderChanged();
		// The listener runs only after a non-null list has been loaded, and after the final
		// rebuild.
		if (onDataReadyListener != null)
			onDataReadyListener.dataReadyListener();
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
	public Item getItem(int position) {
		return itemsList.get(position);
	}

	public MassiveInstallation getMassiveInstallations(int index) {
		// The cast holds because addMassiveInstallations is the only place that puts items into
		// the map.
		return ((MassiveInstallationsListItem) getItem(index)).getMassiveInstallations();
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position, so it is not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item i = getItem(position);
		return i.getView(position, mInflater, convertView);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return; RowType has one constant, so this
		// returns 1.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public boolean isEnabled(int position) {
		// Every item is a MassiveInstallationsListItem, so every row is enabled.
		return getItem(position) instanceof MassiveInstallationsListItem;
	}

	public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {
		this.onDataReadyListener = onDataReadyListener;
	}

	interface OnDataReadyListener {
		void dataReadyListener();
	}
}
