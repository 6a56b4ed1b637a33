/*
 * Spinner adapter for ResealableCoverType values that resolves each value's description resource
 * id to text. The list passed to the constructor goes to the base adapter and is also kept as
 * itemList, which getCount and both views read. ResealableCoverType.DUMMY is drawn as a blank row
 * in the closed spinner and in the dropdown.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.quality.ResealableCoverType;

import java.util.List;

public class ResealableCoverAdapter extends ArrayAdapter<ResealableCoverType> {
    private Context context;
    private LayoutInflater mInflater;
    private List<ResealableCoverType> itemList;

    public ResealableCoverAdapter(Context context, int textViewResourceId, List<ResealableCoverType> objects) {
        super(context, textViewResourceId, objects);

        //Preserve context
        this.context = context;
        // Kept by reference, so later changes to the caller's list change the count and the rows
        // shown.
        this.itemList = objects;
        //Instantiate the layout inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.itemList.size();
    }

    /**
     * Only the base adapter receives the new item; itemList is not appended to here.
     */
    public void add(ResealableCoverType object) {
        super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        // Every value other than DUMMY needs a valid string resource id, because context.getString
        // is called with it directly.
        if (!itemList.get(position).equals(ResealableCoverType.DUMMY)) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(context.getString(itemList.get(position).getDescriptionResId()));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent,
                false);

        if (!itemList.get(position).equals(ResealableCoverType.DUMMY)) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(context.getString(itemList.get(position).getDescriptionResId()));
        }

        return view;
    }
}
