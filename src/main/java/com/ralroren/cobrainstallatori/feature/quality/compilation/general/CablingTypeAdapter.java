/*
 * Spinner adapter for CablingType items that keeps its own list alongside ArrayAdapter's storage.
 * add and clear update both lists, but getCount, getView and getDropDownView read only the
 * adapter's own list. Each row sets its text to the item's description only when the item's code
 * is non-null; otherwise the inflated layout's text is left as it is.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.quality.CablingType;

import java.util.ArrayList;
import java.util.List;

public class CablingTypeAdapter extends ArrayAdapter<CablingType> {

    private Context context = null;
    private LayoutInflater mInflater = null;
    /**
     * Backing list for the count and both view methods; getItems hands out this same instance, so
     * changes made through it alter getCount without a notifyDataSetChanged.
     */
    private List<CablingType> itemsList = new ArrayList<>();

    public CablingTypeAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts only items that came in through this class's add; the superclass list is not
        // consulted.
        return itemsList.size();
    }

    @Override
    public void add(CablingType data) {
        super.add(data);
        itemsList.add(data);
    }

    public List<CablingType> getItems() {
        return itemsList;
    }

    @Override
    public void clear() {
        super.clear();
        itemsList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row is inflated on every call.
        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        if (itemsList.get(position).getCablingTypeCode() != null) {
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(itemsList.get(position).getCablingTypeDescription());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);
        if (itemsList.get(position).getCablingTypeCode() != null) {
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(itemsList.get(position).getCablingTypeDescription());
        }
        return view;
    }
}
