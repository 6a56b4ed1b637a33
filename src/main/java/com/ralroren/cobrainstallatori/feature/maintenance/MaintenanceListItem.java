/*
 * Builds one list row for a maintenance record using the view-holder pattern. A row is inflated
 * only when no recycled view is passed in. Its child views are then looked up once and kept in the
 * row's tag, and recycled rows reuse them. Every bind sets the text fields and resets each
 * optional section's visibility and content. This way a recycled row never shows values left over
 * from the record it displayed before.
 */
package com.ralroren.cobrainstallatori.feature.maintenance;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.maintenances.Maintenance;

class MaintenanceListItem implements Item {
    /**
     * Cached child views of one inflated row, stored as the row's tag.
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
        TextView installationSite;
        TextView companyName;
        TextView operationTypeDescription;
    }

    private boolean isEvenRow;
    private Maintenance maintenance;


    public MaintenanceListItem(Maintenance maintenance, boolean isEvenRow) {
        this.maintenance = maintenance;
        this.isEvenRow = isEvenRow;
    }

    @Override
    public int getViewType() {
        // LIST_ITEM is the only constant, so this is 0, the single view type the adapter reports.
        return RowType.LIST_ITEM.ordinal();
    }

    public View getView(int position, LayoutInflater inflater, View convertView) {
        View rowView = convertView;
        // This holder is kept only when a row is inflated; for a recycled row it is replaced by
        // the one in the tag.
        ViewHolder holder = new ViewHolder();

        if (rowView == null) {
            // Inflated with no parent, so the layout root's own layout parameters are not applied
            // here.
            rowView = inflater.inflate(R.layout.select_list_row, null);

            holder.plateNumber = (TextView) rowView.findViewById(R.id.plateNumber);
            holder.factoryKitCode = (TextView) rowView.findViewById(R.id.op_factorykitcode);
            holder.model = (TextView) rowView.findViewById(R.id.model);
            holder.product_name = (TextView) rowView.findViewById(R.id.product_name);
            holder.externalDossierId = (TextView) rowView.findViewById(R.id.externalDossierId);
            holder.serial_number = (TextView) rowView.findViewById(R.id.serial_number);
            holder.operationPlaceIcon = (ImageView) rowView.findViewById(R.id.operationPlaceIcon);
            holder.operationPlaceLbl = (TextView) rowView.findViewById(R.id.operationPlaceLbl);
            holder.installationSite = (TextView) rowView.findViewById(R.id.installationSite);
            holder.companyName = (TextView) rowView.findViewById(R.id.company_name);
            holder.operationTypeDescription = (TextView) rowView.findViewById(R.id.operation_type_description);
            // The tag is how later calls find these views again on a recycled row.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.plateNumber.setText(maintenance.getPlateNumber());
        holder.model.setText(maintenance.getModel());
        holder.factoryKitCode.setText(maintenance.getFactoryKitCode());
        holder.product_name.setText(maintenance.getProductName());
        holder.externalDossierId.setText(maintenance.getExternalDossierId());
        holder.serial_number.setText(maintenance.getserialNumber());

        if (maintenance.getOperationPlace() != null) {
            // Set visible explicitly because a recycled row may have had the container hidden.
            rowView.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);
            int iconRes;
            // Only WORKSHOP sets a label. HOME sets the icon and clears the label.
            Integer operationLblRes = null;

            // HOME shows the home icon. WORKSHOP shows the test icon and the workshop label. Any
            // other place throws IllegalArgumentException and stops the bind.
            switch (maintenance.getOperationPlace()) {
                case HOME:
                    iconRes = R.drawable.ico_menu_home;
                    break;

                case WORKSHOP:
                    iconRes = R.drawable.ico_menu_test;
                    operationLblRes = R.string.workshop;
                    break;

                default:
                    throw new IllegalArgumentException(maintenance.getOperationPlace() + " unknown");

            }

            holder.operationPlaceIcon.setImageResource(iconRes);
            if (operationLblRes != null) {
                holder.operationPlaceLbl
                        .setText(CobraApplication.context().getString(operationLblRes));
            } else {
                // Clearing matters on a recycled row, which may still show the workshop label.
                holder.operationPlaceLbl.setText(null);
            }
        } else {
            rowView.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);
        }
        // Each optional field is shown with its value when present and hidden when null. Both
        // branches are needed because recycled rows keep their previous visibility.
        if (maintenance.getInstallationSite() != null) {
            holder.installationSite.setVisibility(View.VISIBLE);
            holder.installationSite.setText(maintenance.getInstallationSite());
        } else {
            holder.installationSite.setVisibility(View.GONE);
        }
        if (maintenance.getCompanyName() != null) {
            holder.companyName.setVisibility(View.VISIBLE);
            holder.companyName.setText(maintenance.getCompanyName());
        } else {
            holder.companyName.setVisibility(View.GONE);
        }
        if (maintenance.getOperationTypeDescription() != null) {
            holder.operationTypeDescription.setVisibility(View.VISIBLE);
            holder.operationTypeDescription.setText(maintenance.getOperationTypeDescription());
        } else {
            holder.operationTypeDescription.setVisibility(View.GONE);
        }
        return rowView;
    }

    public Maintenance getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(Maintenance maintenance) {
        this.maintenance = maintenance;
    }
}
