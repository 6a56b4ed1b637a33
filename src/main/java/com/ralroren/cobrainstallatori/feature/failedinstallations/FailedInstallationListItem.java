/*
 * Binds one failed installation record to a list row using the view-holder pattern. A fresh row is
 * inflated, its child views are looked up once and stored in the row's tag, and a recycled row
 * takes them back from that tag. The record's text fields are then written in. The operation
 * place, installation site, company and operation type sections are shown or hidden depending on
 * whether their values are null. As an Item, it lets a list ask each entry for its row type and
 * its view.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallation;

class FailedInstallationListItem implements Item {

    private FailedInstallation failedinstallation;
    private boolean isEvenRow;

	/**
	 * Creates a List item for the failedinstallations list
	 */
    public FailedInstallationListItem(FailedInstallation failedinstallation, boolean isEvenRow) {
        this.failedinstallation = failedinstallation;
        this.isEvenRow = isEvenRow;
    }

    @Override
    public int getViewType() {
        // Every entry of this kind reports the ordinal of the only RowType constant, which is 0
        // while LIST_ITEM is the sole constant.
        return RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(int position, LayoutInflater inflater, View convertView) {
        View view;
        // A new holder is created on every call, but a recycled row replaces it with the tagged
        // one, so only the fresh-row branch fills it.
        ViewHolder viewHolder = new ViewHolder();
        // A null convertView means there is no row to reuse. The lookups run only here, and the
        // holder is tagged so that later reuses skip them.
        if (convertView == null) {
            view = inflater.inflate(R.layout.select_list_row, null);
            viewHolder.plateNumber = (TextView) view.findViewById(R.id.plateNumber);
            viewHolder.factoryKitCode = (TextView) view.findViewById(R.id.op_factorykitcode);
            viewHolder.model = (TextView) view.findViewById(R.id.model);
            viewHolder.product_name = (TextView) view.findViewById(R.id.product_name);
            viewHolder.externalDossierId = (TextView) view.findViewById(R.id.externalDossierId);
            viewHolder.serial_number = (TextView) view.findViewById(R.id.serial_number);
            viewHolder.operationPlaceIcon = (ImageView) view.findViewById(R.id.operationPlaceIcon);
            viewHolder.operationPlaceLbl = (TextView) view.findViewById(R.id.operationPlaceLbl);
            viewHolder.installationSite = (TextView) view.findViewById(R.id.installationSite);
            viewHolder.companyName = (TextView) view.findViewById(R.id.company_name);
            viewHolder.operationTypeDescription = (TextView) view.findViewById(R.id.operation_type_description);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // Relies on every recycled view having been built by the branch above; a view with a
            // different tag would fail this cast.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every text field is written on each call because a recycled row still shows the previous
        // record's values.
        viewHolder.plateNumber.setText(failedinstallation.getPlateNumber());
        viewHolder.model.setText(failedinstallation.getModel());
        viewHolder.factoryKitCode.setText(failedinstallation.getFactoryKitCode());
        viewHolder.product_name.setText(failedinstallation.getProductName());
        viewHolder.externalDossierId.setText(failedinstallation.getExternalDossierId());
        viewHolder.serial_number.setText(failedinstallation.getserialNumber());
        if (failedinstallation.getOperationPlace() != null) {
            // The container is looked up by id on each call, not kept in the holder. It is made
            // visible again because a recycled row may have hidden it for a record with no place.
            view.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);
            int operationPlaceIconResource;
            // Only WORKSHOP has a label. For HOME the label text is cleared.
            Integer operationPlaceLblResource = null;
            // Any value other than HOME and WORKSHOP reaches the default branch and throws, so the
            // row is not built.
            switch (failedinstallation.getOperationPlace()) {
                case HOME:
                    operationPlaceIconResource = R.drawable.ico_menu_home;
                    break;
                case WORKSHOP:
                    operationPlaceIconResource = R.drawable.ico_menu_test;
                    operationPlaceLblResource = R.string.workshop;
                    break;
                default:
                    throw new IllegalArgumentException(failedinstallation.getOperationPlace() + " unknown");
            }
            viewHolder.operationPlaceIcon.setImageResource(operationPlaceIconResource);
            if (operationPlaceLblResource != null) {
                viewHolder.operationPlaceLbl.setText(CobraApplication.context().getString(operationPlaceLblResource));
            } else {
                // Clearing is needed because a recycled row could still show the workshop label
                // from an earlier record.
                viewHolder.operationPlaceLbl.setText("");
            }
        } else {
            view.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);
        }
        // The three optional fields follow the same pattern: null hides the view with GONE so it
        // takes no space, and a value restores VISIBLE because the recycled view may have been
        // hidden.
        if (failedinstallation.getInstallationSite() != null) {
            viewHolder.installationSite.setVisibility(View.VISIBLE);
            viewHolder.installationSite.setText(failedinstallation.getInstallationSite());
        } else {
            viewHolder.installationSite.setVisibility(View.GONE);
        }
        if (failedinstallation.getCompanyName() != null) {
            viewHolder.companyName.setVisibility(View.VISIBLE);
            viewHolder.companyName.setText(failedinstallation.getCompanyName());
        } else {
            viewHolder.companyName.setVisibility(View.GONE);
        }
        if (failedinstallation.getOperationTypeDescription() != null) {
            viewHolder.operationTypeDescription.setVisibility(View.VISIBLE);
            viewHolder.operationTypeDescription.setText(failedinstallation.getOperationTypeDescription());
        } else {
            viewHolder.operationTypeDescription.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the child views of one inflated row so findViewById runs once per row rather than on
     * every bind; each instance lives in its row's tag.
     */
    private static final class ViewHolder {
        TextView plateNumber;
        TextView factoryKitCode;
        TextView model;
        TextView product_name;
        TextView externalDossierId;
        TextView serial_number;
        ImageView operationPlaceIcon;
        TextView operationPlaceLbl;
        TextView companyName;
        TextView installationSite;
        TextView operationTypeDescription;
    }

    public FailedInstallation getFailedInstallation() {
        return failedinstallation;
    }

    /**
     * Replaces the record that later getView calls bind; a view already returned keeps its old
     * values until getView runs again.
     */
    public void setFailedInstallation(FailedInstallation failedinstallation) {
        this.failedinstallation = failedinstallation;
    }

}
