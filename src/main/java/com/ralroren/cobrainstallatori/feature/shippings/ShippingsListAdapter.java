/*
 * Adapts a list of outbound shippings to a ListView by wrapping each one in an Item that inflates
 * and binds its own row. setItems replaces the whole content and notifies the view. getView
 * delegates to the item at that position.
 */
package com.ralroren.cobrainstallatori.feature.shippings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.shippings.OutboundShipping;

import java.util.ArrayList;
import java.util.List;

public class ShippingsListAdapter extends BaseAdapter {

    private final List<Item> itemsList;

    public ShippingsListAdapter() {
        itemsList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Item getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The parent's context supplies the inflater; the recycled view is passed on so the item
        // can reuse it.
        return getItem(position).getView(position, LayoutInflater.from(parent.getContext()), view);
    }

    public void setItems(List<OutboundShipping> shippings) {
        // Clearing first makes setItems a full replace; a null list leaves the adapter empty.
        itemsList.clear();

        if (shippings != null) {
            for (OutboundShipping item : shippings) {
                addShipping(item);
            }
        }

        // Called in every case, including null, so the ListView redraws after a clear as well.
        notifyDataSetChanged();
    }

    private void addShipping(OutboundShipping item) {
        itemsList.add(new ShippingsListItem(item));
    }

    interface Item {
        int getViewType();

        View getView(int position, LayoutInflater inflater, View convertView);
    }
}
