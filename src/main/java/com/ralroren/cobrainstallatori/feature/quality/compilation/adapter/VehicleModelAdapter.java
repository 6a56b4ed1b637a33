/*
 * Spinner adapter for VehicleModel entries that keeps a parallel itemsList, updated by add, addAll
 * and clear and read by getCount and both row views; setItems swaps that list by reference. The
 * closed spinner and the dropdown apply different rules: the dropdown labels every model with a
 * positive id and greys out those not available to survey, while the closed view labels only
 * positive-id models that are available.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.VehicleModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VehicleModelAdapter extends ArrayAdapter<VehicleModel> {

    private Context context;
    private LayoutInflater mInflater;

    private List<VehicleModel> itemsList = new ArrayList<>();

    public VehicleModelAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void clear() {
        super.clear();
        itemsList.clear();
    }

    public int getCount(){
        return itemsList.size();
    }

    @Override
    public void add(VehicleModel vehicleModel) {
        super.add(vehicleModel);
        itemsList.add(vehicleModel);
    }

    @Override
    public void addAll(Collection<? extends VehicleModel> collection) {
        // Goes through add so both lists receive each model.
        for (VehicleModel vehicleModel : collection) {
            add(vehicleModel);
        }
    }

    public void setItems(List<VehicleModel> items){
        this.itemsList = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        // Both conditions are needed for a label here: a model with id 5 that is unavailable to
        // survey shows text in the dropdown but leaves this selected view blank, and id 0 is blank
        // in both.
        if(itemsList.get(position).getModelId() > 0 && itemsList.get(position).isModelAvailableToSurvey()) {
            VehicleModel vehicleModel = itemsList.get(position);

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(vehicleModel.getModelDescription().trim());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);

        if(itemsList.get(position).getModelId() > 0) {
            VehicleModel vehicleModel = itemsList.get(position);

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(vehicleModel.getModelDescription().trim());

            // Black for models available to survey and the platform's darker gray otherwise, so
            // unavailable models still appear in the list but look disabled.
            tv.setTextColor( vehicleModel.isModelAvailableToSurvey()? ContextCompat.getColor(context, android.R.color.black) : ContextCompat.getColor(context, android.R.color.darker_gray));
        }
        return view;
    }
}
