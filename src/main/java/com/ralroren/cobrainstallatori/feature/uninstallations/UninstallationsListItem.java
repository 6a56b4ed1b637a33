/*
 * Renders one uninstallation as a list row and reuses a recycled row view when the adapter passes
 * one. A new row is inflated once, and its child views are cached in a ViewHolder kept as the
 * view's tag. Each call then writes the record's fields into the row and sets every optional
 * section to visible or gone.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.uninstallations.Uninstallation;

class UninstallationsListItem implements Item {

    private Uninstallation unistallation;
    private boolean isEvenRow;

    public UninstallationsListItem(Uninstallation unistallation, boolean evenRow) {
        this.unistallation = unistallation;
        this.isEvenRow = evenRow;
    }

    @Override
    public int getViewType() {
        // Every instance reports the list-item row type, given as an ordinal of RowType.
        return RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(int position, LayoutInflater inflater, View convertView) {

        // When a recycled view is given, this holder is replaced by the one stored in its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // Child views are looked up only when inflating; a recycled view already carries its
            // ViewHolder in its tag.
            convertView = inflater.inflate(R.layout.select_list_row, null);

            holder.plateNumber = (TextView) convertView.findViewById(R.id.plateNumber);
            holder.factoryKitCode = (TextView) convertView.findViewById(R.id.op_factorykitcode);
            holder.model = (TextView) convertView.findViewById(R.id.model);
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.externalDossierId = (TextView) convertView.findViewById(R.id.externalDossierId);
            holder.serial_number = (TextView) convertView.findViewById(R.id.serial_number);
            holder.operationPlaceIcon = (ImageView) convertView.findViewById(R.id.operationPlaceIcon);
            holder.operationPlaceLbl = (TextView) convertView.findViewById(R.id.operationPlaceLbl);
            holder.installationSite = (TextView) convertView.findViewById(R.id.installationSite);
            holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
            holder.operationTypeDescription = (TextView) convertView.findViewById(R.id.operation_type_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The required fields are written on every call, replacing whatever a recycled row showed.
        holder.plateNumber.setText(unistallation.getPlateNumber());
        holder.model.setText(unistallation.getModel());
        holder.factoryKitCode.setText(unistallation.getFactoryKitCode());
        holder.product_name.setText(unistallation.getProductName());
        holder.externalDossierId.setText(unistallation.getExternalDossierId());
        holder.serial_number.setText(unistallation.getserialNumber());

        // optional
        if (unistallation.getOperationPlace() != null) {
            // The container is looked up on every call rather than cached in the holder; it must
            // be made visible here because a recycled row may have hidden it.
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);

            // -1 means no label; only a positive resource id is written to the label view. HOME
            // sets the icon and leaves the label empty.
            int opPlaceLbl = -1;
            Integer opPlaceIcon;
            // Any place other than WORKSHOP or HOME throws IllegalArgumentException, so that row
            // cannot be drawn; WORKSHOP sets its icon and the workshop string.
            switch (unistallation.getOperationPlace()) {
            case WORKSHOP:
                opPlaceIcon = R.drawable.ico_menu_test;
                opPlaceLbl = R.string.workshop;
                break;
            case HOME:
                opPlaceIcon = R.drawable.ico_menu_home;
                break;
            default:
                throw new IllegalArgumentException(unistallation.getOperationPlace() + " unknown");
            }
            holder.operationPlaceIcon.setImageResource(opPlaceIcon);
            if (opPlaceLbl > 0) {
                // The label text is resolved through the application context rather than through
                // the inflater.
                holder.operationPlaceLbl.setText(CobraApplication.context().getString(opPlaceLbl));
            } else {
                holder.operationPlaceLbl.setText("");
            }
        } else {
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);
        }
        // Each optional text is shown only when it is non-null and hidden otherwise; both branches
        // are needed because the row may be recycled from one whose value differed.
        if (unistallation.getInstallationSite() != null) {
            holder.installationSite.setVisibility(View.VISIBLE);
            holder.installationSite.setText(unistallation.getInstallationSite());
        } else {
            holder.installationSite.setVisibility(View.GONE);
        }

        if (unistallation.getCompanyName() != null) {
            holder.companyName.setVisibility(View.VISIBLE);
            holder.companyName.setText(unistallation.getCompanyName());
        } else {
            holder.companyName.setVisibility(View.GONE);
        }

        if (unistallation.getOperationTypeDescription() != null) {
            holder.operationTypeDescription.setVisibility(View.VISIBLE);
            holder.operationTypeDescription.setText(unistallation.getOperationTypeDescription());
        } else {
            holder.operationTypeDescription.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * getView reads this field on each call, so a record set through setUninstallations appears at
     * the next redraw.
     */
    public Uninstallation getUninstallations() {
        return unistallation;
    }

    public void setUninstallations(Uninstallation unistallation) {
        this.unistallation = unistallation;
    }

    /**
     * Child views of one inflated row, found once and stored as that row's tag.
     */
    private static final class ViewHolder {
        TextView plateNumber;
        TextView factoryKitCode;
        TextView product_name;
        TextView externalDossierId;
        TextView serial_number;
        TextView model;
        ImageView operationPlaceIcon;
        TextView operationPlaceLbl;
        TextView installationSite;
        TextView companyName;
        TextView operationTypeDescription;
    }
}
