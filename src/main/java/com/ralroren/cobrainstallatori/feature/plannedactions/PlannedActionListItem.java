/*
 * Binds one PlannedAction to a row of the planned-action list. A new row view is inflated once,
 * its child views are looked up and cached in a ViewHolder, and the holder is stored as the view's
 * tag. A recycled view reuses that holder. Each call then writes every field, shows or hides
 * optional sections by null checks, and rebinds the subscriber and driver sub-holders with this
 * action.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.DriverViewHolder;
import com.ralroren.cobrainstallatori.common.SubscriberViewHolder;
import com.ralroren.cobrainstallatori.model.PlannedAction;

class PlannedActionListItem implements Item {
	
	private PlannedAction plannedAction;
	private boolean isEvenRow;

	public PlannedActionListItem(PlannedAction plannedAction, boolean isEvenRow) {
		this.plannedAction = plannedAction;
		this.isEvenRow = isEvenRow;
	}
	
	@Override
    public int getViewType() {
        return RowType.LIST_ITEM.ordinal();
    }

	@Override
	public View getView(int position, LayoutInflater inflater, View convertView) {
		ViewHolder holder = null;
		// Recycled views keep their tag, so the lookups below run once per inflated row; this
		// relies on convertView coming from this same layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_list_row, null);
			holder = new ViewHolder();
            holder.plateNumber = (TextView) convertView.findViewById(R.id.plateNumber);
            holder.factoryKitCode = (TextView) convertView.findViewById(R.id.op_factorykitcode);
            holder.model = (TextView) convertView.findViewById(R.id.model);
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.externalDossierId = (TextView) convertView.findViewById(R.id.externalDossierId);
            holder.serial_number = (TextView) convertView.findViewById(R.id.serial_number);
            holder.operationPlaceIcon = (ImageView) convertView.findViewById(R.id.operationPlaceIcon);
            holder.operationPlaceLbl= (TextView) convertView.findViewById(R.id.operationPlaceLbl);
            holder.installationSite = (TextView) convertView.findViewById(R.id.installationSite);
            holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
            holder.operationTypeDescription = (TextView) convertView.findViewById(R.id.operation_type_description);
			// Both sub-holders receive the row root as a ViewGroup and are cached with the other
			// views.
			holder.subscriberViewHolder = new SubscriberViewHolder((ViewGroup) convertView);
			holder.driverViewHolder = new DriverViewHolder((ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// These fields are written on every call, recycled rows included, so no text from a
		// previously shown action remains.
		holder.plateNumber.setText(plannedAction.getPlateNumber());
		holder.model.setText(plannedAction.getModel());
        holder.factoryKitCode.setText(plannedAction.getFactoryKitCode());
        holder.product_name.setText(plannedAction.getProductName());
        holder.externalDossierId.setText(plannedAction.getExternalDossierId());
        holder.serial_number.setText(plannedAction.getserialNumber());

		// Visibility is set in both branches because a recycled row may still carry the other
		// state. The container is not cached in the holder, so it is looked up on each bind.
		if (plannedAction.getOperationPlace() != null) {
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);
            // Integers rather than ints, so a missing label can be told apart by null.
            Integer operationPlacesIconId = null;
            Integer operationPlacesLabelId = null;

            // Example: WORKSHOP sets the test icon and the workshop label; HOME sets the home icon
            // and no label; any other place throws.
            switch (plannedAction.getOperationPlace()) {
                case WORKSHOP:
                    operationPlacesIconId = R.drawable.ico_menu_test;
                    operationPlacesLabelId = R.string.workshop;
                    break;
                case HOME:
                    operationPlacesIconId = R.drawable.ico_menu_home;
                    break;
                default:
                    throw new IllegalArgumentException(plannedAction.getOperationPlace() + " unknown");
            }
            holder.operationPlaceIcon.setImageResource(operationPlacesIconId);

            // A null label id means the place has no label; the text is cleared so a recycled row
            // does not keep the workshop text.
            if (operationPlacesLabelId != null) {
                holder.operationPlaceLbl.setText(CobraApplication.context().getString(operationPlacesLabelId));
            } else {
                holder.operationPlaceLbl.setText("");
            }
        } else {
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);
        }

        // Optional sections are hidden when null and shown again when set, for the same recycling
        // reason as above.
        if (plannedAction.getInstallationSite() != null) {
            holder.installationSite.setVisibility(View.VISIBLE);
            holder.installationSite.setText(plannedAction.getInstallationSite());
        } else {
            holder.installationSite.setVisibility(View.GONE);
        }

        if (plannedAction.getCompanyName() != null){
            holder.companyName.setVisibility(View.VISIBLE);
            holder.companyName.setText(plannedAction.getCompanyName());
        }else{
            holder.companyName.setVisibility(View.GONE);
        }

        if (plannedAction.getOperationTypeDescription() != null){
            holder.operationTypeDescription.setVisibility(View.VISIBLE);
            holder.operationTypeDescription.setText(plannedAction.getOperationTypeDescription());
        }else{
            holder.operationTypeDescription.setVisibility(View.GONE);
        }

		// The sub-holders are rebound on every call too, each with a binder wrapping this row's
		// action.
		holder.subscriberViewHolder
				.bind(new SubscriberViewHolder.PlannedActionDriverBinder(this.plannedAction));
		holder.driverViewHolder
				.bind(new DriverViewHolder.PlannedActionDriverBinder(this.plannedAction));
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row, so findViewById is not repeated on reuse.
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
        TextView installerNotes;
        TextView companyName;
        TextView operationTypeDescription;
		SubscriberViewHolder subscriberViewHolder;
		DriverViewHolder driverViewHolder;
    }

    public PlannedAction getPlannedAction() {
        return plannedAction;
    }
    
    /**
     * Replaces the bound action; the new one appears only at the next getView for this row.
     */
    public void setFailedInstallation(PlannedAction plannedAction) {
        this.plannedAction = plannedAction;
    }
}
