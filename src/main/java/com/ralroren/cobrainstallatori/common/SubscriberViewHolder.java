/*
 * Shows a subscriber's alias and formatted address in two text views, hiding each view whose value
 * is missing. The holder looks up both views once from a root layout, and bind reads the values
 * through the SubscriberBinder interface. Each record type supplies its data through a small
 * adapter class that reads a Practice, an Operation or a Binding, and every adapter builds the
 * address string the same way. All adapters except the Binding one take visibility from the
 * record's showCustomerData, while the Binding adapter always reports visible.
 */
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
 * Structure used to bind and display subscriber data content.
 */
public class SubscriberViewHolder {

    private final TextView subscriberAlias;
    private final TextView subscriberAddress;

    /**
     * Both views must exist under rootView with the ids subscriberAlias and subscriberAddress;
     * they are looked up once here and reused on every bind call.
     */
    public SubscriberViewHolder(ViewGroup rootView) {
        subscriberAlias = rootView.findViewById(R.id.subscriberAlias);
        subscriberAddress = rootView.findViewById(R.id.subscriberAddress);
    }

    /**
     * Bind visibility and data to related components.
     *
     * @param data data or resolver used to decide what values should be displayed.
     */
    public void bind(@NonNull SubscriberBinder data) {
        // A null visibility counts as visible, so only an explicit false hides the whole block; a
        // binder that cannot decide still shows whatever alias and address it has.
        if (data.isVisible() == null || Boolean.TRUE.equals(data.isVisible())) {

            // Each field is judged on its own: a null alias hides only the alias view, and an
            // empty string still counts as present and is shown blank. Visibility is set in both
            // branches, so a repeated bind never keeps the state left by an earlier call.
            if (data.getAlias() != null) {
                subscriberAlias.setVisibility(View.VISIBLE);
                subscriberAlias.setText(data.getAlias());
            } else {
                subscriberAlias.setVisibility(View.GONE);
            }

            if (data.getAddress() != null) {
                subscriberAddress.setVisibility(View.VISIBLE);
                subscriberAddress.setText(data.getAddress());
            } else {
                subscriberAddress.setVisibility(View.GONE);
            }
            // Returning here keeps the hide-all steps below for the explicit false case only.
            return;
        }
        subscriberAlias.setVisibility(View.GONE);
        subscriberAddress.setVisibility(View.GONE);
    }

    /**
     * Resolver class to manage its specialized views in the same way.
     */
    public interface SubscriberBinder {
        /**
         * @return Customer visibility status.
         */
        Boolean isVisible();

        /**
         * @return Customer name.
         */
        String getAlias();

        /**
         * @return Formatted customer address.
         */
        String getAddress();
    }

    /**
     * Adapts a Practice used for quality implementation; its visibility follows the record's
     * showCustomerData value.
     */
    public static class QIDriverBinder implements SubscriberBinder {
        private final Practice qualityImplementation;

        public QIDriverBinder(@NonNull Practice qualityImplementation) {
            this.qualityImplementation = qualityImplementation;
        }

        @Override
        public Boolean isVisible() {
            return qualityImplementation.showCustomerData();
        }

        @Override
        public String getAlias() {
            return qualityImplementation.getSubscriberAlias();
        }

        @Override
        public String getAddress() {
            // The street field alone decides whether there is an address: when it is null the
            // address view is hidden, but when it is set, any other null part is printed by
            // String.format as the text null. For example, street Via Roma 1, zip 00100, city
            // Roma, district RM and country Italia give Via Roma 1, 00100 Roma RM, Italia.
            if (qualityImplementation.getSubscriberAddress() == null) {
                return null;
            }
            return String.format(
                    "%s, %s %s %s, %s",
                    qualityImplementation.getSubscriberAddress(),
                    qualityImplementation.getSubscriberZipCode(),
                    qualityImplementation.getSubscriberCity(),
                    qualityImplementation.getSubscriberDistrict(),
                    qualityImplementation.getSubscriberCountry());
        }
    }

    /**
     * Reads a Practice holding a validation, in the same way as QIDriverBinder.
     */
    public static class ValidationsDriverBinder implements SubscriberBinder {
        private final Practice validation;

        public ValidationsDriverBinder(@NonNull Practice validation) {
            this.validation = validation;
        }

        @Override
        public Boolean isVisible() {
            return validation.showCustomerData();
        }

        @Override
        public String getAlias() {
            return validation.getSubscriberAlias();
        }

        @Override
        public String getAddress() {
            if (validation.getSubscriberAddress() == null) {
                return null;
            }
            return String.format(
                    "%s, %s %s %s, %s",
                    validation.getSubscriberAddress(),
                    validation.getSubscriberZipCode(),
                    validation.getSubscriberCity(),
                    validation.getSubscriberDistrict(),
                    validation.getSubscriberCountry());
        }
    }

    /**
     * Reads an Operation; PlannedActionDriverBinder below does the same for an Operation that
     * represents a planned action.
     */
    public static class OperationsDriverBinder implements SubscriberBinder {
        private final Operation operation;

        public OperationsDriverBinder(@NonNull Operation operation) {
            this.operation = operation;
        }

        @Override
        public Boolean isVisible() {
            return operation.showCustomerData();
        }

        @Override
        public String getAlias() {
            return operation.getSubscriberAlias();
        }

        @Override
        public String getAddress() {
            if (operation.getSubscriberAddress() == null) {
                return null;
            }
            return String.format(
                    "%s, %s %s %s, %s",
                    operation.getSubscriberAddress(),
                    operation.getSubscriberZipCode(),
                    operation.getSubscriberCity(),
                    operation.getSubscriberDistrict(),
                    operation.getSubscriberCountry());
        }
    }

    public static class PlannedActionDriverBinder implements SubscriberBinder {
        private final Operation pleannedAction;

        public PlannedActionDriverBinder(@NonNull Operation operation) {
            this.pleannedAction = operation;
        }

        @Override
        public Boolean isVisible() {
            return pleannedAction.showCustomerData();
        }

        @Override
        public String getAlias() {
            return pleannedAction.getSubscriberAlias();
        }

        @Override
        public String getAddress() {
            if (pleannedAction.getSubscriberAddress() == null) {
                return null;
            }
            return String.format(
                    "%s, %s %s %s, %s",
                    pleannedAction.getSubscriberAddress(),
                    pleannedAction.getSubscriberZipCode(),
                    pleannedAction.getSubscriberCity(),
                    pleannedAction.getSubscriberDistrict(),
                    pleannedAction.getSubscriberCountry());
        }
    }

    /**
     * Binding records always show the subscriber block because isVisible returns true whatever the
     * record holds; only a null alias or address hides its own view.
     */
    public static class BindingsDriverBinder implements SubscriberBinder {
        private final Binding binding;

        public BindingsDriverBinder(@NonNull Binding binding) {
            this.binding = binding;
        }

        @Override
        public Boolean isVisible() {
            return true;
        }

        @Override
        public String getAlias() {
            return binding.getSubscriberAlias();
        }

        @Override
        public String getAddress() {
            if (binding.getSubscriberAddress() == null) {
                return null;
            }
            return String.format(
                    "%s, %s %s %s, %s",
                    binding.getSubscriberAddress(),
                    binding.getSubscriberZipCode(),
                    binding.getSubscriberCity(),
                    binding.getSubscriberDistrict(),
                    binding.getSubscriberCountry());
        }
    }

}
