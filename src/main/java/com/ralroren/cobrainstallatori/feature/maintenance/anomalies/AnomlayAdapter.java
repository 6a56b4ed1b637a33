/*
 * Shows the rows of a maintenance detail screen, picking one of four row layouts from each item's
 * runtime class. The caller passes the whole mixed list to setObjects, which swaps the backing
 * list and asks the list view to redraw. For each row, getItemViewType maps the item to a code
 * from 0 to 3, and getView inflates and fills the layout for that code. Row ids are just list
 * positions.
 */
package com.ralroren.cobrainstallatori.feature.maintenance.anomalies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceAnomaly;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceAnomalyHeader;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceCommunicationNote;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceComplexityNote;

import java.util.ArrayList;

public class AnomlayAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount is 0 until setObjects is called. setObjects then keeps
     * the caller's list object itself rather than a copy.
     */
    ArrayList<Object> itemsToShow = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    /**
     * The inflater is taken from the given context once and reused for every row. Text resources
     * for the yes/no field come from CobraApplication.context() instead.
     */
    public AnomlayAdapter(Context context) {
        super();
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setObjects(ArrayList<Object> itemsToShow) {
        this.itemsToShow = itemsToShow;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsToShow.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsToShow.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes that getItemViewType can return (0, 1, 2 and 3).
        // The list view keeps a separate pool of recycled rows for each code.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The class checks run in a fixed order, and any other class falls back to code 0. For
        // example, a MaintenanceAnomalyHeader gets 2 and a MaintenanceAnomaly gets 3.
        Object result = getItem(position);
        if (result instanceof MaintenanceComplexityNote) {
            return 0;
        } else if (result instanceof MaintenanceCommunicationNote) {
            return 1;
        } else if (result instanceof MaintenanceAnomalyHeader) {
            return 2;
        } else if (result instanceof MaintenanceAnomaly) {
            return 3;
        } else {
            return 0;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Every case inflates a new layout with a null parent rather than reusing convertView. v
        // keeps convertView only when the type matches none of the cases.
        int type = getItemViewType(position);
        Object item = getItem(position);
        switch (type) {
            case 0:
                MaintenanceComplexityNote maintenanceComplexityNote = (MaintenanceComplexityNote) item;
                v = mInflater.inflate(R.layout.maintenance_complexity_notes, null);
                TextView complexityNote = v.findViewById(R.id.txt_complexity_note);
                TextView checkAutonomy = v.findViewById(R.id.txt_check_autonomy);
                complexityNote.setText(maintenanceComplexityNote.getComplexityNote());
                // Only an autonomy value of exactly 1 shows the "yes" string. Any other value,
                // such as 0 or 2, shows "no".
                if (maintenanceComplexityNote.getComplexityAutonomy() == 1) {
                    checkAutonomy.setText(CobraApplication.context().getString(R.string.yes));
                } else {
                    checkAutonomy.setText(CobraApplication.context().getString(R.string.no));
                }
                break;
            case 1:
                MaintenanceCommunicationNote maintenanceCompunicationNote = (MaintenanceCommunicationNote) item;
                v = mInflater.inflate(R.layout.maintenance_communication_notes, null);
                TextView communicationNote = v.findViewById(R.id.txt_communication_note);
                communicationNote.setText(maintenanceCompunicationNote.getCommunicationNote());
                break;
            case 2:
                MaintenanceAnomalyHeader maintenanceAnomalyHeader = (MaintenanceAnomalyHeader) item;
                v = mInflater.inflate(R.layout.maintenance_anomaly_header, null);
                TextView header = (TextView) v.findViewById(R.id.txt_anomalies_header);
                header.setText(maintenanceAnomalyHeader.getHeader());
                break;
            case 3:
                MaintenanceAnomaly maintenanceAnomaly = (MaintenanceAnomaly) item;
                // The five text views are filled straight from the anomaly's getters, in the same
                // order they are looked up.
                v = mInflater.inflate(R.layout.maintenance_anomaly, null);
                TextView anomalyId = (TextView) v.findViewById(R.id.txt_anomaly_event_id);
                TextView eventId = (TextView) v.findViewById(R.id.txt_event_id);
                TextView ruleName = (TextView) v.findViewById(R.id.txt_rule_name);
                TextView ruleVersion = (TextView) v.findViewById(R.id.txt_rule_version);
                TextView externalRule = (TextView) v.findViewById(R.id.txt_external_rule_id);
                anomalyId.setText(maintenanceAnomaly.getAnomalyEventId());
                eventId.setText(maintenanceAnomaly.getEventId());
                ruleName.setText(maintenanceAnomaly.getRuleName());
                ruleVersion.setText(maintenanceAnomaly.getRuleVersion());
                externalRule.setText(maintenanceAnomaly.getExternalRuleId());

                break;
        }
        return v;
    }
}
