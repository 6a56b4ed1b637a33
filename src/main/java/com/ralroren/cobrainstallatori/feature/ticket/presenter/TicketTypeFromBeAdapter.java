/*
 * Spinner adapter that lists TicketTypFromBe items by their description. It keeps its own list
 * next to ArrayAdapter's storage. getCount and both view methods read only that list, so items
 * must arrive through add, addAll or setItems, and clear empties both lists.
 */
package com.ralroren.cobrainstallatori.feature.ticket.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.ticket.TicketTypFromBe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TicketTypeFromBeAdapter extends ArrayAdapter<TicketTypFromBe> {

    private Context context;
    private LayoutInflater mInflater;
    private List<TicketTypFromBe> itemsList = new ArrayList<>();

    /**
     * The resource id goes to ArrayAdapter, but getView and getDropDownView inflate their own
     * fixed layouts.
     */
    public TicketTypeFromBeAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void clear() {
        super.clear();
        itemsList.clear();
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public void add(TicketTypFromBe tipoTicket) {
        // Every item goes into both lists. Adding through the parent alone would leave it out of
        // getCount.
        // The mirror first: super.add tells the spinner the new count, which getCount reads from it.
        itemsList.add(tipoTicket);
        super.add(tipoTicket);
    }

    @Override
    public void addAll(Collection<? extends TicketTypFromBe> collection) {
        // Each item goes through add, so both lists stay in step and each item raises its own
        // change notification.
        for (TicketTypFromBe tipoTicket : collection) {
            add(tipoTicket);
        }
    }

    /**
     * Appends to the current items and replaces nothing. To swap in a new list, call clear first.
     */
    public void setItems(List<TicketTypFromBe> ticketTypeList) {
        for (TicketTypFromBe tipoTicket : ticketTypeList) {
            add(tipoTicket);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must be below itemsList.size(), or get throws IndexOutOfBoundsException.
        TicketTypFromBe tipoTicket = itemsList.get(position);
        View root = mInflater.inflate(R.layout.standard_spinner_item, parent, false);
        ((TextView)root.findViewById(android.R.id.text1)).setText(tipoTicket.getTicketTypeDescription());
        return root;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View root = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);
        TicketTypFromBe tipoTicket = itemsList.get(position);
        ((TextView)root.findViewById(android.R.id.text1)).setText(tipoTicket.getTicketTypeDescription());
        return root;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share view type 0, since every row is built the same way.
        return 0;
    }
}
