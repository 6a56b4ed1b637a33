/*
 * Spinner adapter for TicketStatus items that keeps its own list next to ArrayAdapter's. add and
 * clear update both lists, while getCount, getView and getDropDownView read only the mirror.
 * addAll and setItems go through add one item at a time, so the two lists stay in step. setItems
 * appends to whatever is already held and does not clear first.
 */
package com.ralroren.cobrainstallatori.feature.ticket.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.ticket.TicketStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatusAdapter extends ArrayAdapter<TicketStatus> {

    private List<TicketStatus> itemsList = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public StatusAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void clear() {
        // The mirror first: super.clear tells the spinner the new count, which getCount reads from it.
        itemsList.clear();
        super.clear();
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public void add(TicketStatus object) {
        // The mirror first: super.add tells the spinner the new count, which getCount reads from it.
        itemsList.add(object);
        super.add(object);
    }

    @Override
    public void addAll(@NonNull Collection<? extends TicketStatus> collection) {
        // Routing through this.add rather than super.addAll keeps the mirror in step with the base
        // list.
        for (TicketStatus ts : collection)
            this.add(ts);
    }

    public void setItems(List<TicketStatus> items) {
        for (TicketStatus ts : items)
            this.add(ts);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a fresh row from the layout and leaves convertView unread.
        TicketStatus item = itemsList.get(position);
        View row = mInflater.inflate(R.layout.standard_spinner_item, parent, false);
        TextView tv = row.findViewById(android.R.id.text1);
        tv.setText(item.getStatusDescription());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Renders like getView but with the dropdown layout, and both show only the status
        // description.
        View row = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);
        TicketStatus item = itemsList.get(position);
        TextView tv = row.findViewById(android.R.id.text1);
        tv.setText(item.getStatusDescription());
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout type, so the spinner treats all positions alike.
        return 0;
    }

}
