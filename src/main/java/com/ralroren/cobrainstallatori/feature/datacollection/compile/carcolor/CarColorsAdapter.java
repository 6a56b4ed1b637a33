/*
 * Spinner adapter for Color items that keeps its own copy of every added item alongside the
 * ArrayAdapter's list, and draws both the closed spinner and its drop-down rows from that copy,
 * showing each color's label. Items must enter through add, addAll or setItems so the two lists
 * stay aligned.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.carcolor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Color;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarColorsAdapter extends ArrayAdapter<Color> {

	/**
	 * Parallel list behind getCount and the row views, cleared and filled in step with the
	 * superclass list.
	 */
	private final List<Color> itemsList = new ArrayList<Color>();
	private final LayoutInflater mInflater;

	public CarColorsAdapter(Context context, int resource) {
		super(context, resource);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void clear() {
		super.clear();
		itemsList.clear();
	}

	@Override
	public int getCount() {
		return itemsList.size();
	}

	@Override
	public void add(Color object) {
		super.add(object);
		itemsList.add(object);
	}

	@Override
	public void addAll(Collection<? extends Color> items) {
		for (Color item : items) {
			// Routes through add rather than super.addAll, so itemsList receives each item too.
			this.add(item);
		}
	}

	/**
	 * Adds the items to the adapter and repaints the view
	 */
	public void setItems(List<Color> items) {
		for (Color item : items) {
			this.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call; convertView is not reused.
		View item = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

		// An entry with a null color code, such as a blank placeholder, keeps the layout's default
		// text.
		if (itemsList.get(position).getColorCode() != null) {
			((TextView) item.findViewById(android.R.id.text1)).setText(itemsList.get(position).getColorLabel());
		}

		return item;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View item = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);

		if (itemsList.get(position).getColorCode() != null) {
			((TextView) item.findViewById(android.R.id.text1)).setText(itemsList.get(position).getColorLabel());
		}

		return item;
	}

}
