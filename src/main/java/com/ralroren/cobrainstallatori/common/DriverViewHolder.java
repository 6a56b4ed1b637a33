package com.ralroren.cobrainstallatori.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.Practice;
import com.ralroren.cobrainstallatori.model.binding.Binding;

/**
 * Driver block of a list row (name and phone of who brings the vehicle), bound as
 * SubscriberViewHolder binds the subscriber. The lists' data (ENDPOINTS: Operation, Practice,
 * Binding) carries no driver contact, so the binders give none and the block stays hidden.
 */
public class DriverViewHolder {

    private final TextView driverName;
    private final TextView driverPhone;

    public DriverViewHolder(ViewGroup rootView) {
        driverName = rootView.findViewById(R.id.driverName);
        driverPhone = rootView.findViewById(R.id.driverPhone);
    }

    public void bind(@NonNull DriverBinder data) {
        boolean visible = data.isVisible() == null || Boolean.TRUE.equals(data.isVisible());
        show(driverName, visible ? data.getName() : null);
        show(driverPhone, visible ? data.getPhone() : null);
    }

    private static void show(TextView view, String text) {
        // Rows that have no driver block leave the views null.
        if (view == null) {
            return;
        }
        if (text != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public interface DriverBinder {
        Boolean isVisible();

        String getName();

        String getPhone();
    }

    /**
     * Common part of the binders: the block follows the customer data visibility of the item.
     */
    private abstract static class NoContactBinder implements DriverBinder {
        private final Boolean visible;

        NoContactBinder(Boolean visible) {
            this.visible = visible;
        }

        @Override
        public Boolean isVisible() {
            return visible;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getPhone() {
            return null;
        }
    }

    public static class QIDriverBinder extends NoContactBinder {
        public QIDriverBinder(@NonNull Practice qualityImplementation) {
            super(qualityImplementation.showCustomerData());
        }
    }

    public static class ValidationsDriverBinder extends NoContactBinder {
        public ValidationsDriverBinder(@NonNull Practice validation) {
            super(validation.showCustomerData());
        }
    }

    public static class OperationsDriverBinder extends NoContactBinder {
        public OperationsDriverBinder(@NonNull Operation operation) {
            super(operation.showCustomerData());
        }
    }

    public static class PlannedActionDriverBinder extends NoContactBinder {
        public PlannedActionDriverBinder(@NonNull Operation plannedAction) {
            super(plannedAction.showCustomerData());
        }
    }

    public static class BindingsDriverBinder extends NoContactBinder {
        public BindingsDriverBinder(@NonNull Binding binding) {
            super(true);
        }
    }
}
