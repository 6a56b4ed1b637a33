/*
 * Lists practices as PracticeListItem rows. Rows are kept in an insertion-ordered map keyed by
 * operation code. Every change copies the map's values into itemsList, which getItem reads, before
 * notifying the view, and setItems also tells an optional listener that the data is ready.
 */
package com.ralroren.cobrainstallatori.feature.quality;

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

public class QIListAdapter extends BaseAdapter {

	private static final String TAG = QIListAdapter.class.toString();

	private LayoutInflater mInflater;
	/**
	 * A repeated operation code replaces the row but keeps its first position: adding codes 5, 7,
	 * 5 leaves two rows, 5 then 7, with row 5 showing the later practice.
	 */
	private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<>();
	private ArrayList<Item> itemsList = new ArrayList<>();
	
	private Date selectedDate;
	
	private OnDataReadyListener onDataReadyListener;

	public QIListAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void notifyDataSetOrderChanged() {
		itemsList = new ArrayList<>(itemsMap.values());

		notifyDataSetChanged();
	}
	
	public void addItem(IFilterableElement item) {
		// Every element must be a Practice, or the cast fails.
		PracticeListItem p = new PracticeListItem((Practice) item);
		itemsMap.put(((Practice)item).getOperationCode(), p);
		// The list is rebuilt for each item, so setItems with n elements rebuilds it n + 1 times.
		notifyDataSetOrderChanged();
	}

	public void setItems(List<IFilterableElement> workables) {
		itemsMap.clear();
		// A null list is treated as an empty one, so the view and the data-ready listener are
		// still notified.
		if (workables == null) workables = new ArrayList<>();
		
		for (IFilterableElement wk : workables) {
			addItem(wk);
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
		// Counts the map while getItem reads the list; the two agree because each change rebuilds
		// the list.
		return itemsMap.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Item getItem(int position) {
		return itemsList.get(position);
	}

	public Practice getPractice(int position) {
		return ((PracticeListItem)getItem(position)).getPractice();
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
		// Only PracticeListItem rows can be clicked.
		if (getItem(position) instanceof PracticeListItem) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {
		this.onDataReadyListener = onDataReadyListener;
	}

	/**
	 * Fired only at the end of setItems, not by addItem or clearItems.
	 */
	interface OnDataReadyListener {
		void dataReadyListener();
	}
}
