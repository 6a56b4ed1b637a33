/*
 * ListView adapter that turns a list of filterable elements into BindingListItem rows and serves
 * them by position. setItems clears both stores, casts each element to Binding, alternates an
 * even-row flag, and then calls an optional listener once loading ends. getView, getItemViewType
 * and isEnabled all delegate to, or inspect, the item at the given position.
 */
package com.ralroren.cobrainstallatori.feature.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.binding.Binding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BindingsListAdapter extends BaseAdapter {

	private static final String		TAG				= BindingsListAdapter.class.toString();

	/**
	 * Keyed by operation code; getCount and getItem both read itemsList, so duplicate
	 * operation codes do not hide rows.
	 */
	private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<>();
	private ArrayList<Item> itemsList = new ArrayList<>();
	private LayoutInflater			mInflater;
	
	/**
	 * Il metodo {@link #dataReadyListener()} viene chiamato al termine del caricamento degli elementi in
	 * {@link #setItems(List)}.
	 *
	 */
	interface OnDataReadyListener {
		
		public void dataReadyListener();
		
	}
	
	private OnDataReadyListener onDataReadyListener;
	
	public BindingsListAdapter(Context context) {

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}


	public void addBinding(Binding binding, boolean isEvenRow) {

		Item item = new BindingListItem(binding, isEvenRow);
		
		itemsMap.put(binding.getOperationCode(), item);
		itemsList.add(item);

	}

	/**
	 * A null list only empties the adapter, without calling the listener. An element that is not a
	 * Binding fails the cast inside the loop, which leaves the earlier rows added and the listener
	 * not called.
	 */
	public void setItems(List<IFilterableElement> binding) {

		itemsMap.clear();
		itemsList.clear();
		if(binding == null){
			return;
		}
		boolean isEvenRow = false;
		
		for (IFilterableElement filterableElement : binding	) {
			
			addBinding((Binding) filterableElement, isEvenRow);
			// The first element gets false, the second true, and so on in turn.
			isEvenRow = !isEvenRow;
		}

		if (onDataReadyListener != null) {

			onDataReadyListener.dataReadyListener();

		}

	}
	
	/**
	 * Empties both stores without calling the data-ready listener; calling notifyDataSetChanged is
	 * left to the caller.
	 */
	public void clearItems(){
		
		itemsMap.clear();
		itemsList.clear();
		
	}

	@Override
	public int getCount() {

		return itemsList.size();
	}

	@Override
	public Item getItem(int position) {

		return itemsList.get(position);
	}

	/**
	 * The cast assumes every row is a BindingListItem, which holds for rows added through
	 * addBinding.
	 */
	public Binding getBinding(int position) {

		return ((BindingListItem) getItem(position)).getBinding();

	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids change whenever the rows are reloaded.
		return position;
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

	/**
	 * Only BindingListItem rows can be clicked; any other kind of Item is reported as disabled.
	 */
	@Override
	public boolean isEnabled(int position) {

		Item item = getItem(position);

		if (item instanceof BindingListItem) {

			return true;

		} else {

			return false;

		}

	}

	public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {

		this.onDataReadyListener = onDataReadyListener;

	}

}
