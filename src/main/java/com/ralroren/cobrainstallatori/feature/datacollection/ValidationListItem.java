/*
 * Builds one list row for a Practice record and fills it on each call. getView inflates the row
 * layout once, caches its child views in a ViewHolder stored as the view's tag, and on later calls
 * with a recycled view reads that holder back instead of searching the layout again. Each optional
 * text field is shown when its value is non-null and hidden otherwise. The vehicle, subscriber and
 * driver parts are handed to their own holder classes. getViewType reports the list-item row type
 * so an adapter hands back only convertViews inflated for this kind of row.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.CarViewHolder;
import com.ralroren.cobrainstallatori.common.DriverViewHolder;
import com.ralroren.cobrainstallatori.common.SubscriberViewHolder;
import com.ralroren.cobrainstallatori.model.Practice;

class ValidationListItem implements Item {
    /**
     * The record shown by this row; getView reads every displayed value from it at bind time, so
     * setValidation takes effect on the next getView call.
     */
    private Practice validation;
    private boolean isEvenRow;

    public ValidationListItem(Practice validation, boolean isEvenRow) {
        this.validation = validation;
        this.isEvenRow = isEvenRow;
    }

    @Override
    public int getViewType() {
        // The ordinal must stay below the adapter's view type count, which is the number of
        // RowType values, or the list cannot pick a matching recycled view.
        return RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(int position, LayoutInflater inflater, View convertView) {

        // A fresh holder is created, but on the recycled path it is replaced by the one stored in
        // the tag, so the holder used below always belongs to convertView.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            
            // Passing a null root means the top-level layout attributes in the row layout are not
            // turned into layout params at inflate time.
            convertView = inflater.inflate(R.layout.select_list_row, null);
            holder.carViewHolder = new CarViewHolder((ViewGroup) convertView);
            holder.factoryKitCode = (TextView) convertView.findViewById(R.id.op_factorykitcode);
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.externalDossierId = (TextView) convertView.findViewById(R.id.externalDossierId);
            holder.serial_number = (TextView) convertView.findViewById(R.id.serial_number);
            holder.operationPlaceIcon = (ImageView) convertView.findViewById(R.id.operationPlaceIcon);
            holder.operationPlaceLbl = (TextView) convertView.findViewById(R.id.operationPlaceLbl);
            holder.installationSite = (TextView) convertView.findViewById(R.id.installationSite);
            holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
            holder.operationTypeDescription = (TextView) convertView.findViewById(R.id.operation_type_description);
            holder.subscriberViewHolder = new SubscriberViewHolder((ViewGroup) convertView);
            holder.driverViewHolder = new DriverViewHolder((ViewGroup) convertView);
            // Storing the holder as the tag is what lets the else branch recover these views when
            // the list hands this row back for reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Everything from here runs for both new and recycled rows, so every field is rebound and
        // every visibility is set both ways; otherwise a recycled row would keep text or a hidden
        // state from the record it showed before.
        holder.carViewHolder.bind(validation.getPlateNumber(), validation.getVin(), validation.getModel());
        holder.product_name.setText(validation.getProductName());
        holder.externalDossierId.setText(validation.getExternalDossierId());
        holder.serial_number.setText(validation.getSerialNumber());


        if (validation.getFactoryKitCode() != null) {
            holder.factoryKitCode.setVisibility(View.VISIBLE);
            holder.factoryKitCode.setText( validation.getFactoryKitCode());
        } else {
            holder.factoryKitCode.setVisibility(View.GONE);
        }

        // The serial number text was already written above; this block only decides whether the
        // view is shown.
        if (validation.getSerialNumber() != null) {
            holder.serial_number.setVisibility(View.VISIBLE);
            holder.serial_number.setText(validation.getSerialNumber());
        } else {
            holder.serial_number.setVisibility(View.GONE);
        }

        if (validation.getOperationPlace() != null) {
            // The container is found by id on every bind because the holder does not cache it.
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);
            Integer operationPlaceIcon;
            // Starts null so that only a case that assigns a label gets text, and the null check
            // below writes an empty string instead of leaving old text on a recycled row.
            Integer operationPlaceLbl = null;
            // Any place other than HOME or WORKSHOP throws, and the row is not rendered. HOME sets
            // the icon and clears the label; label text is written only for WORKSHOP.
            switch (validation.getOperationPlace()) {
                case HOME:
                    operationPlaceIcon = R.drawable.ico_menu_home;
                    break;
                case WORKSHOP:
                    operationPlaceIcon = R.drawable.ico_menu_test;
                    operationPlaceLbl = R.string.workshop;
                    break;
                default:
                    throw new IllegalArgumentException(validation.getOperationPlace() + " unknown");
            }
            holder.operationPlaceIcon.setImageResource(operationPlaceIcon);
            if (operationPlaceLbl != null) {
                // The label is a string resource id, resolved through the application context.
                holder.operationPlaceLbl.setText(CobraApplication.context().getString(operationPlaceLbl));
            } else {
                holder.operationPlaceLbl.setText("");
            }
        } else {
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);
        }
        if (validation.getInstallationSite() != null) {
            holder.installationSite.setVisibility(View.VISIBLE);
            holder.installationSite.setText(validation.getInstallationSite());
        } else {
            holder.installationSite.setVisibility(View.GONE);
        }

        if (validation.getCompanyName() != null) {
            holder.companyName.setVisibility(View.VISIBLE);
            holder.companyName.setText(validation.getCompanyName());
        } else {
            holder.companyName.setVisibility(View.GONE);
        }

        if (validation.getOperationTypeDescription() != null) {
            holder.operationTypeDescription.setVisibility(View.VISIBLE);
            holder.operationTypeDescription.setText(validation.getOperationTypeDescription());
        } else {
            holder.operationTypeDescription.setVisibility(View.GONE);
        }

        // Both holders receive binder objects built from the same Practice, and each binds the
        // views it found in the row when it was created at inflate time.
        holder.subscriberViewHolder.bind(new SubscriberViewHolder.ValidationsDriverBinder(validation));

        holder.driverViewHolder.bind(new DriverViewHolder.ValidationsDriverBinder(validation));

        return convertView;
    }

    public Practice getValidation() {
        return validation;
    }

    public void setValidation(Practice validation) {
        this.validation = validation;
    }

    /**
     * Holds references to the row's child views; kept as the row view's tag so recycled rows skip
     * the findViewById lookups made at inflate time.
     */
    private static final class ViewHolder {

        CarViewHolder carViewHolder;

        SubscriberViewHolder subscriberViewHolder;

        DriverViewHolder driverViewHolder;

        private TextView factoryKitCode;

        private TextView product_name;

        private TextView externalDossierId;

        private TextView serial_number;

        private TextView installationSite;

        private TextView companyName;

        private TextView operationPlaceLbl;

        private ImageView operationPlaceIcon;

        private TextView operationTypeDescription;

    }
}
