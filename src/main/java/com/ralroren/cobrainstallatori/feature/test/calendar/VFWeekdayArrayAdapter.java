package com.ralroren.cobrainstallatori.feature.test.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Weekday labels of the calendar header, one cell per day, drawn with the given layout.
 */
public class VFWeekdayArrayAdapter extends ArrayAdapter<String> {
    private final int layoutResId;
    private final LayoutInflater mInflater;

    public VFWeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        mInflater = LayoutInflater.from(context);
    }

    // Labels only: no cell of the header can be tapped.
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView
                : mInflater.inflate(layoutResId, parent, false));
        textView.setText(getItem(position));
        return textView;
    }
}
