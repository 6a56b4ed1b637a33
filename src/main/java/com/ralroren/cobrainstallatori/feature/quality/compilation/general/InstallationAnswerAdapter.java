/*
 * Spinner adapter for AnswerType values that turns each value's description resource id into text
 * through the context. The caller's list is kept as itemList and drives getCount and both views,
 * while the base adapter receives a copy, and add appends to both. AnswerType.DUMMY appears as a
 * blank row in the closed spinner and in the dropdown alike.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.AnswerType;

import java.util.ArrayList;
import java.util.List;

public class InstallationAnswerAdapter extends ArrayAdapter<AnswerType> {
    private Context context;
    private LayoutInflater mInflater;
    private List<AnswerType> itemList;

    public InstallationAnswerAdapter(Context context, int textViewResourceId, List<AnswerType> results) {
        // The base adapter gets its own copy, so add puts an item once in each list.
        super(context, textViewResourceId, new ArrayList<>(results));

        //Preserve context
        this.context = context;
        // The caller's list itself is kept, not copied, so add also appends to the list the caller
        // passed in, and outside changes to that list change what is shown.
        this.itemList = results;
        //Instantiate the layout inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.itemList.size();
    }

    public void add(AnswerType object) {
        super.add(object);
        this.itemList.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        // DUMMY gets no text, so its row stays blank. Any other value shows the string that its
        // description resource id resolves to.
        if (!itemList.get(position).equals(AnswerType.DUMMY)) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(context.getString(itemList.get(position).getDescriptionResId()));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent,
                false);

        // Uses the same rule as getView, so the dropdown also lists DUMMY as a blank entry.
        if (!itemList.get(position).equals(AnswerType.DUMMY)) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(context.getString(itemList.get(position).getDescriptionResId()));
        }

        return view;
    }
}
