/*
 * Spinner adapter for AllowedValue items that keeps its own list alongside the ArrayAdapter's
 * storage. add, clear and addAll update both, while getCount, getView and getDropDownView read
 * only the mirror list. Each row shows the item's value name in android.R.id.text1 of a newly
 * inflated layout, with one layout for the closed spinner and another for the dropdown.
 */
package com.ralroren.cobrainstallatori.feature.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.binding.AllowedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Custom adapter per la visualizzazione di elementi all'interno di una spinner.
 */
public class AllowedValueAdapter extends ArrayAdapter<AllowedValue> {

	private Context			context;
	private LayoutInflater	mInflater;
	/**
	 * Mirror of the superclass items. Every position passed to getView and getDropDownView indexes
	 * into this list, so it must stay in step with super.
	 */
	private ArrayList<AllowedValue> itemsList = new ArrayList<>();
	/**
	 * Tag held for callers; nothing in this adapter reads it.
	 */
	private String tagAdapter = null;

	public AllowedValueAdapter(Context context, int resource) {

		// Il resource non importa %_%
		super(context, resource);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public String getTagAdapter() {
		return tagAdapter;
	}
	public void setTagAdapter(String tagAdapter) {
		this.tagAdapter = tagAdapter;
	}

	/**
	 * Clears both stores, so getCount drops to zero together with the superclass.
	 */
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
	public void add(AllowedValue object) {

		// The mirror first: super.add tells the spinner the new count, which getCount reads from it.
		itemsList.add(object);
		super.add(object);

	}

	/**
	 * Appends rather than replaces, so call clear first to avoid duplicates; each element goes
	 * through add, so both lists grow.
	 */
	public void setItems(List<AllowedValue> allowedValues) {

		for (AllowedValue allowedValue : allowedValues) {

			add(allowedValue);

		}

	}

	/**
	 * Routed through add one element at a time instead of super.addAll, so the mirror list
	 * receives every element.
	 */
	@Override
	public void addAll(Collection<? extends AllowedValue> items) {

		for (AllowedValue allowedValue : items) {

			add(allowedValue);

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AllowedValue spinnerItem = itemsList.get(position);
		// A new view is inflated on every call and convertView is ignored, so no row view is
		// reused.
		convertView = mInflater.inflate(R.layout.standard_spinner_item, parent, false);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(spinnerItem.getValueName());
		return convertView;

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		convertView = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);
		AllowedValue AllowedValue = itemsList.get(position);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(AllowedValue.getValueName());

		return convertView;

	}

}
