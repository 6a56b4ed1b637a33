/*
 * Spinner adapter of VehicleFuel items that mirrors each added item into its own itemsList, which
 * drives getCount, getPosition and both row views. Items therefore have to be added through add or
 * setItems to keep the two lists in step. ValGeneralFragment fills it with a code-less placeholder
 * followed by the fuel types.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.datacollection.VehicleFuel;
import com.ralroren.cobrainstallatori.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VehicleFuelAdapter extends ArrayAdapter<VehicleFuel> {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<VehicleFuel> itemsList = new ArrayList<VehicleFuel>();
	
	public VehicleFuelAdapter(Context context, int itemId) {
		super(context, itemId);
		this.context = context;              
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return itemsList.size();
	}
	
	@Override
	public void add(VehicleFuel item) {
		super.add(item);
		itemsList.add(item);
	}
	
	public void setItems(List<VehicleFuel> items) {
		for (VehicleFuel item : items) {
			add(item);
		}
	}
	
	/**
	 * Builds a probe VehicleFuel holding only the code and returns the index of the first item
	 * that VehicleFuel.equals matches with it, or -1 when there is none.
	 */
	public int getPosition(String code) {
		VehicleFuel vf = new VehicleFuel();
		vf.setCode(code);
		return itemsList.indexOf(vf);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        if (itemsList.get(position).getCode() != null) {
            TextView text1 = (TextView) row.findViewById(android.R.id.text1);
            text1.setText(StringUtils.capitalizeFirstLetter(itemsList.get(position).getDescription().toLowerCase()));
        }

	    return row;
	}
	
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);

        if (itemsList.get(position).getCode() != null) {
            TextView text1 = (TextView) row.findViewById(android.R.id.text1);
            text1.setText(StringUtils.capitalizeFirstLetter(itemsList.get(position).getDescription().toLowerCase()));
        }

        return row;
    }
}
