/*
 * Spinner adapter for VehicleManufacturer entries that draws its rows from its own list,
 * itemsList, not from ArrayAdapter's storage. Only add is mirrored into both stores; other
 * ArrayAdapter mutators reach just the base storage, and setItems swaps itemsList by reference.
 * Rows are inflated fresh on every call, and an entry with a null manufacturer id is shown as an
 * unlabeled row.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.quality.VehicleManufacturer;

import java.util.ArrayList;
import java.util.List;

public class VehicleManufacturerAdapter extends ArrayAdapter<VehicleManufacturer> {

    private Context context;
    private LayoutInflater mInflater;

    private List<VehicleManufacturer> itemsList = new ArrayList<>();

    public VehicleManufacturerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count comes from itemsList, so the spinner asks for positions 0 to size minus one of
     * that list.
     */
    public int getCount(){
        return itemsList.size();
    }

    @Override
    public void add(VehicleManufacturer vehicleManufacturer) {
        super.add(vehicleManufacturer);
        itemsList.add(vehicleManufacturer);
    }

    public void setItems(List<VehicleManufacturer> items){
        this.itemsList = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        // A null id marks a row with no label; otherwise the description is trimmed, so leading
        // and trailing spaces are not displayed.
        if(itemsList.get(position).getManufacturerId() != null) {
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(itemsList.get(position).getManufacturerDescription().trim());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);

        if(itemsList.get(position).getManufacturerId() != null) {
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(itemsList.get(position).getManufacturerDescription().trim());
        }
        return view;
    }
}
