/*
 * Spinner adapter for OBD Position items that shows each description lower-cased and passed
 * through StringUtils.capitalizeFirstLetter. itemsList is the source for getCount, getItem and
 * both views. add writes to itemsList and to the base adapter, while setItems swaps the whole list
 * without touching the base adapter or notifying the spinner. Positions without a code are drawn
 * with no text.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for OBD {@link Position} items.
 */
public class ObdPositionAdapter extends ArrayAdapter<Position> {

	private Context context;
	private LayoutInflater mInflater;
	private List<Position> itemsList = new ArrayList<Position>();

	public ObdPositionAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		//Preserve context
		this.context = context;
		//Instantiate the layout inflater
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	public int getCount() {
		return this.itemsList.size();
	}

	@Override
	public Position getItem(int position) {
		return this.itemsList.get(position);
	}

	public void add(Position object) {
		// The item goes into itemsList first and then to the base adapter, so both lists hold it
		// in the same order.
		this.itemsList.add(object);
		super.add(object);
	}

	/**
	 * The given list is used directly, not copied. Nothing is notified here, so the spinner
	 * reflects the new list only when it next queries the adapter.
	 */
	public void setItems(List<Position> items){
		this.itemsList = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);


		if (itemsList.get(position).getPositionCode() != null) {
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			// Only the code is checked for null. An item with a code must therefore also have a
			// non-null description, because toLowerCase is called on it directly.
			text.setText(StringUtils.capitalizeFirstLetter(itemsList.get(position).getPositionDescription().toLowerCase()));
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent,
				false);

		if (itemsList.get(position).getPositionCode() != null) {
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(StringUtils.capitalizeFirstLetter(itemsList.get(position).getPositionDescription().toLowerCase()));
		}
		return view;
	}
	
}
