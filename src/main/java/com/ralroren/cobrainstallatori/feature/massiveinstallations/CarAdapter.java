/*
 * Spinner adapter that shows mixed domain objects (brands, models, versions, reasons, vehicle
 * types) as single text rows. It keeps its own list, itemsList, alongside the ArrayAdapter's
 * internal storage, and every add path goes through add so the two stay in step. getItemViewType
 * maps each object's class to a code from 0 to 4. getView and getDropDownView switch on that code
 * to choose which getter fills android.R.id.text1, inflating a new row layout on each call.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.plannedactions.actions.ReasonData;
import com.ralroren.cobrainstallatori.model.massiveinstallations.Brand;
import com.ralroren.cobrainstallatori.model.massiveinstallations.CarModel;
import com.ralroren.cobrainstallatori.model.massiveinstallations.CarVersion;
import com.ralroren.cobrainstallatori.model.massiveinstallations.VehicleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarAdapter extends ArrayAdapter<Object> {

    /**
     * Mirror of the superclass storage. getCount and both view methods index into it, while
     * getItemViewType reads the superclass through getItem, so both lists must hold the same items
     * in the same order.
     */
    private ArrayList<Object> itemsList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    public CarAdapter(Context context, int taskViewResourceId) {
        super(context, taskViewResourceId);
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void clear() {
        // Both lists are emptied so getCount and the superclass agree on zero items.
        super.clear();
        itemsList.clear();
    }

    @Override
    public int getCount() {
        // The count comes from the mirror, so an item added to the superclass by any path other
        // than add would never be shown.
        return itemsList.size();
    }

    @Override
    public void add(Object object) {
        // The mirror first: super.add tells the spinner the new count, which getCount reads from it.
        itemsList.add(object);
        super.add(object);
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        // The checks run in this order and the first match wins, giving Brand=0, CarModel=1,
        // CarVersion=2, ReasonData=3 and VehicleType=4.
        if (o instanceof Brand)
            return 0;
        else if (o instanceof CarModel)
            return 1;
        else if (o instanceof CarVersion)
            return 2;
        else if (o instanceof ReasonData)
            return 3;
        else if (o instanceof VehicleType)
            return 4;
        // Objects of any other class also get 0, so the view methods cast them to Brand; only the
        // five listed classes should be added.
        return 0;

    }


    @Override
    public void addAll(Collection<? extends Object> collection) {
        // Each element goes through add, so the mirror grows with the superclass and the adapter
        // notifies once per element.
        for (Object o : collection)
            add(o);
    }

    /**
     * Appends rather than replacing; call clear first to show only the given objects.
     */
    public void setItems(List<Object> objects) {
        for (Object o : objects)
            add(o);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is read from the superclass storage while the item comes from the mirror, which
        // relies on the two lists staying aligned.
        int type = getItemViewType(position);
        Object item = itemsList.get(position);

        View v;
        // convertView is ignored, so a fresh row is inflated for every position the spinner draws.
        v = mInflater.inflate(R.layout.standard_spinner_item, parent, false);

        // The case numbers must match the codes returned by getItemViewType; a code with no case
        // leaves the text empty.
        switch (type) {
            case 0:
                Brand b = (Brand) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(b.getBrandName());
                break;
            case 1:
                CarModel carModel = (CarModel) item;

                ((TextView) v.findViewById(android.R.id.text1)).setText(carModel.getModelName());
                break;
            case 2:
                CarVersion carModelVersion = (CarVersion) item;

                ((TextView) v.findViewById(android.R.id.text1)).setText(carModelVersion.getModelVersionName());
                break;
            case 3:
                // The description is read straight from a field, not through a getter as in the
                // other cases.
                ReasonData reasonData = (ReasonData) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(reasonData.reasonDescription);
                break;
            case 4:
                VehicleType vehicleType = (VehicleType) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(vehicleType.getvehicleAssetTypeDescription());
                break;
        }
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v;
        // The same mapping as getView, but with the dropdown row layout used for the open list.
        v = mInflater.inflate(R.layout.standard_spinner_dropdown_item, parent, false);
        int type = getItemViewType(position);
        Object item = itemsList.get(position);

        switch (type) {
            case 0:
                Brand b = (Brand) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(b.getBrandName());
                break;
            case 1:
                CarModel carModel = (CarModel) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(carModel.getModelName());
                break;
            case 2:
                CarVersion carModelVersion = (CarVersion) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(carModelVersion.getModelVersionName());
                break;
            case 3:
                ReasonData reasonData = (ReasonData) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(reasonData.reasonDescription);
                break;
            case 4:
                VehicleType vehicleType = (VehicleType) item;
                ((TextView) v.findViewById(android.R.id.text1)).setText(vehicleType.getvehicleAssetTypeDescription());
                break;
        }

        return v;
    }
}
