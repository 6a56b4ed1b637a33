/*
 * Feeds DamageType values to a spinner, drawing the closed view and the drop-down rows from two
 * different layouts and filling each row's text1 with the type's description string.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.datacollection.attachment.DamageType;

import java.util.ArrayList;
import java.util.List;

public class DamageTypeAdapter extends ArrayAdapter<DamageType> {

	private LayoutInflater mInflater;
	
	/**
	 * Mirror of the items that getCount and both view methods read; only add keeps it in step with
	 * ArrayAdapter's own list.
	 */
	private List<DamageType> itemsList = new ArrayList<DamageType>();
	private Context context;

	public DamageTypeAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemsList.size();
	}

	@Override
	public void add(DamageType object) {
		super.add(object);
		itemsList.add(object);
	}

	/**
	 * Appends to whatever is already held; earlier items are not cleared.
	 */
	public void setItems(List<DamageType> list) {
		for (DamageType damageType : list) {
			add(damageType);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

		DamageType damageType = itemsList.get(position);
		fillRow(damageType, view);
		
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);

		DamageType damageType = itemsList.get(position);
		fillRow(damageType, view);
		
		return view;
	}
	
	private void fillRow(DamageType damageType, View view) {
		// Dummy types get no text, so their row shows whatever text1 holds in the layout by
		// default.
		if (!damageType.isDummy()) {
			TextView tv = ((TextView)view.findViewById(android.R.id.text1));
			
			tv.setText(context.getString(damageType.getDescriptionResId()));
		}		
	}


}
