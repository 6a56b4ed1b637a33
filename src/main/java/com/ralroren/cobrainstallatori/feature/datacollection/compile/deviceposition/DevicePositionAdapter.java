/*
 * Spinner adapter for Position items that mirrors every added item in its own list and renders
 * both the closed spinner and its drop-down rows from that list, showing the position description.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.deviceposition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DevicePositionAdapter extends ArrayAdapter<Position> {
  /**
   * Shadow list behind getCount and the row views; only add, addAll, setItems and clear keep it
   * aligned with the superclass list.
   */
  private List<Position> itemsList = new ArrayList<>();
  private Context context;
  private LayoutInflater mInflater;

  public DevicePositionAdapter(Context context, int resource) {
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
  public void add(Position object) {
    super.add(object);
    itemsList.add(object);
  }

  @Override
  public void addAll(Collection<? extends Position> collection) {
    for (Position item : collection) {
      // Goes through add so each item lands in both lists.
      this.add(item);
    }
  }

  /**
   * Appends without clearing first; repainting comes from the change notification ArrayAdapter.add
   * sends by default.
   */
  public void setItems(List<Position> items) {
    for (Position item: items) {
      this.add(item);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflates a new view each time rather than reusing convertView.
    View item = mInflater.inflate(R.layout.standard_spinner_item, parent, false);
    // Positions without a code keep the layout's default text.
    if(itemsList.get(position).getPositionCode() != null) {
      ((TextView)item.findViewById(android.R.id.text1)).setText(itemsList.get(position).getPositionDescription());
    }
    return item;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View item = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);
    if(itemsList.get(position).getPositionCode() != null) {
      ((TextView)item.findViewById(android.R.id.text1)).setText(itemsList.get(position).getPositionDescription());
    }
    return item;
  }

}
