/*
 * Supplies EquipmentPresence items to a spinner and keeps its own itemsList alongside the base
 * adapter's storage. add and clear update both lists so they stay in step, while getCount and both
 * view methods read only itemsList. The closed spinner shows the description only for items that
 * have a presence code, while the dropdown shows it for every item.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.quality.EquipmentPresence;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for {@link EquipmentPresence} items.
 */
public class EquipmentPresenceAdapter extends ArrayAdapter<EquipmentPresence> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Starts empty and is filled only through add. getItems hands out this same list, so changes a
     * caller makes to it alter what the spinner counts and shows.
     */
    private List<EquipmentPresence> itemsList = new ArrayList<EquipmentPresence>();

    public EquipmentPresenceAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        //Preserve context
        this.context = context;

        //Instantiate the layout inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count comes from itemsList, so items that reach the base adapter by any route other than
     * add are never displayed.
     */
    public int getCount() {
        return this.itemsList.size();
    }

    public void add(EquipmentPresence object) {
        super.add(object);
        this.itemsList.add(object);
    }

    public List<EquipmentPresence> getItems(){
        return itemsList;
    }

    /**
     * notifyDataSetChanged makes the spinner redraw with zero rows once both lists are empty.
     */
    public void clear() {
        super.clear();
        this.itemsList.clear();
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);


        // An item with a null code leaves the layout's default text in place, so the closed
        // spinner shows no label for it.
        if (itemsList.get(position).getEquipmentPresenceCode() != null) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(itemsList.get(position).getEquipmentPresenceDescription());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent,
                false);

        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(itemsList.get(position).getEquipmentPresenceDescription());
        return view;
    }


}
