package com.ralroren.cobrainstallatori.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;

/**
 * Vehicle block of a list row: plate, VIN and model, each hidden when missing.
 */
public class CarViewHolder {

    private final TextView plateNumber;
    private final TextView vin;
    private final TextView model;

    public CarViewHolder(ViewGroup rootView) {
        plateNumber = rootView.findViewById(R.id.plateNumber);
        vin = rootView.findViewById(R.id.vin);
        model = rootView.findViewById(R.id.model);
    }

    public void bind(String plateNumber, String vin, String model) {
        show(this.plateNumber, plateNumber);
        show(this.vin, vin);
        show(this.model, model);
    }

    private static void show(TextView view, String text) {
        // A row layout may leave out one of the views.
        if (view == null) {
            return;
        }
        if (text != null && !text.isEmpty()) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
