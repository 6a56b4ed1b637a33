/*
 * Feeds a list with a mixed sequence of error entries and section headers, choosing a layout for
 * each item by its class. setObjects replaces the whole list and triggers a redraw.
 * getItemViewType maps headers to type 1 and everything else to type 0, and getView inflates the
 * matching layout. Error rows show descriptions looked up by error code in a shared table on the
 * detail activity, falling back to the raw code.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations.errors;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallationError;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceAnomalyHeader;

import java.util.ArrayList;

public class ErrorAdapter extends BaseAdapter {

    ArrayList<Object> itemsToShow = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    public ErrorAdapter(Context context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The given list is kept by reference, so later changes to it appear only after another
     * notifyDataSetChanged.
     */
    public void setObjects(ArrayList<Object> items) {
        this.itemsToShow = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsToShow.size();
    }

    @Override
    public Object getItem(int i) {
        return itemsToShow.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot, not a particular error or header.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the count of distinct values that getItemViewType returns, which are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof FailedInstallationError) {
            return 0;
        } else if (item instanceof MaintenanceAnomalyHeader) {
            return 1;
        }
        // Objects of any other class fall back to the error row type.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int viewType = getItemViewType(i);
        Object item = getItem(i);
        switch (viewType) {
            // The default label falls through into case 0, so an unexpected type is drawn as an
            // error row.
            default:
            case 0:
                FailedInstallationError error = (FailedInstallationError) item;
                // A new row is inflated on every call and convertView is not reused.
                convertView = mInflater.inflate(R.layout.failedinstallation_error_item, null);
                TextView txt_short_description = (TextView) convertView.findViewById(R.id.txt_short_description);
                TextView txt_long_description = (TextView) convertView.findViewById(R.id.txt_long_description);
                // A code found in KEY_ERRORS shows that entry's short and long texts. Otherwise
                // the code itself becomes the short text and the long text is blanked, so a reused
                // layout would not keep stale text.
                if (FailedInstallationDetailActivity.KEY_ERRORS.containsKey(error.getErrorCode())) {
                    FailedInstallationError err = FailedInstallationDetailActivity.KEY_ERRORS.get(error.getErrorCode());
                    txt_short_description.setText(err.getShortDescription());
                    txt_long_description.setText(err.getLongDescription());
                } else {
                    txt_short_description.setText(error.getErrorCode());
                    txt_long_description.setText("");
                }
                break;
            case 1:
                MaintenanceAnomalyHeader header = (MaintenanceAnomalyHeader) item;
                convertView = mInflater.inflate(R.layout.maintenance_anomaly_header, null);
                // The header row's background is set to white in code, on top of the header
                // layout.
                convertView.setBackgroundColor(Color.WHITE);
                TextView txt_anomalies_header = (TextView) convertView.findViewById(R.id.txt_anomalies_header);
                txt_anomalies_header.setText(header.getHeader());
                break;
        }

        return convertView;
    }
}
