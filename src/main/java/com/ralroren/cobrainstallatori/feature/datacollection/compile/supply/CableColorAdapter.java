/*
 * Feeds a list of Color objects to a spinner and shows each color's label in both the closed and
 * the dropdown view. The adapter keeps its own itemsList, which drives the count and both views;
 * add also fills the ArrayAdapter storage, but setItems replaces only itemsList.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.supply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Color;
import com.ralroren.cobrainstallatori.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CableColorAdapter extends ArrayAdapter<Color> {

    private List<Color> itemsList = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public CableColorAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public void add(Color color) {
        super.add(color);
        itemsList.add(color);
    }

    public void setItems(List<Color> itemsList) {
        this.itemsList = itemsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);
        // A row whose color code is null keeps the layout's default text. Otherwise the label is
        // lowercased before capitalizeFirstLetter, so a label such as RED is passed on as red.
        if (itemsList.get(position).getColorCode() != null) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(StringUtils.capitalizeFirstLetter(itemsList.get(position).getColorLabel().toLowerCase()));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);
        if (itemsList.get(position).getColorCode() != null) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(StringUtils.capitalizeFirstLetter(itemsList.get(position).getColorLabel().toLowerCase()));
        }
        return view;
    }
}
