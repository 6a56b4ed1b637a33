/*
 * Spinner adapter for DeviceType entries that keeps its own list, itemsList, alongside
 * ArrayAdapter's storage and draws every row only from that list. The add, remove, clear and
 * addAll overrides update both stores, while setItems replaces just itemsList. Each row is
 * inflated fresh and labeled from the item's description string resource, with dummy entries left
 * unlabeled.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceTypeAdapter extends ArrayAdapter<DeviceType> {

    private Context context;
    private LayoutInflater mInflater;

    /**
     * Source for getCount, getView and getDropDownView; it starts empty, so a new adapter reports
     * zero rows.
     */
    private List<DeviceType> itemsList = new ArrayList<>();

    public DeviceTypeAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void clear() {
        super.clear();
        itemsList.clear();
    }

    public int getCount(){
        return itemsList.size();
    }

    @Override
    public void add(DeviceType deviceType) {
        super.add(deviceType);
        itemsList.add(deviceType);
    }

    @Override
    public void remove(DeviceType deviceType) {
        super.remove(deviceType);
        itemsList.remove(deviceType);
    }

    @Override
    public void addAll(Collection<? extends DeviceType> collection) {
        // Routes through add so each element lands in both lists.
        for (DeviceType deviceType : collection) {
            add(deviceType);
        }
    }

    /**
     * Stores the caller's list reference, so later changes to that list change what the spinner
     * shows; the base ArrayAdapter storage is left as it was.
     */
    public void setItems(List<DeviceType> items){
        this.itemsList = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        // Dummy entries keep whatever text1 holds in the inflated layout, giving a row without a
        // description.
        if(!itemsList.get(position).isDummy()) {
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(context.getString(itemsList.get(position).getDescriptionResId()));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);

        if(!itemsList.get(position).isDummy()) {
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(context.getString(itemsList.get(position).getDescriptionResId()));
        }
        return view;
    }
}
