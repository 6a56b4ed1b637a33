/*
 * Renders one Practice as a row of the quality list, using the select_list_row layout. The row
 * view is created once and its child views are kept in a ViewHolder stored as the view's tag, so a
 * recycled row only has its values rebound. Null checks show or hide the optional values, and the
 * operation place chooses an icon and a label. The subscriber and driver sections are bound
 * through their own holders from the same practice.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.DriverViewHolder;
import com.ralroren.cobrainstallatori.common.SubscriberViewHolder;
import com.ralroren.cobrainstallatori.model.Practice;

class PracticeListItem implements Item {

	/**
	 * setValidation replaces this practice, and each getView reads whatever practice is held at
	 * that moment.
	 */
	private Practice qualityImplementation;

	public PracticeListItem(Practice workable) {
		this.qualityImplementation = workable;
	}

	/**
	 * Cached child views of one row, looked up once when the row is inflated.
	 */
	private static final class ViewHolder {
		TextView plateNumber;
        TextView factoryKitCode;
        TextView model;
        TextView product_name;
        TextView externalDossierId;
        TextView serial_number;
        TextView companyName;
        TextView operationTypeDescription;
		TextView operationPlaceLbl;
        TextView installationSite;
        ImageView operationPlaceIcon;
        SubscriberViewHolder subscriberViewHolder;
        DriverViewHolder driverViewHolder;
	}
	
	@Override
	public int getViewType() {
		// The ordinal must stay below the adapter's view-type count, which is the number of
		// RowType constants.
		return RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(int position, LayoutInflater inflater, View convertView) {

        View view;
        // When a row is recycled this holder is replaced by the tag; only fresh rows fill this
        // one.
        ViewHolder holder = new ViewHolder();
		Integer operationPlaceLabelId = null;
		Integer operationPlaceIconId;

		if (convertView == null) {
            view = inflater.inflate(R.layout.select_list_row, null);
			holder.plateNumber = (TextView) view.findViewById(R.id.plateNumber);
            holder.factoryKitCode = (TextView) view.findViewById(R.id.op_factorykitcode);
            holder.model = (TextView) view.findViewById(R.id.model);
            holder.product_name = (TextView) view.findViewById(R.id.product_name);
            holder.externalDossierId = (TextView) view.findViewById(R.id.externalDossierId);
            holder.serial_number = (TextView) view.findViewById(R.id.serial_number);
			holder.operationPlaceIcon = (ImageView) view.findViewById(R.id.operationPlaceIcon);
			holder.operationPlaceLbl = (TextView) view.findViewById(R.id.operationPlaceLbl);
			holder.installationSite = (TextView) view.findViewById(R.id.installationSite);
            holder.companyName = (TextView) view.findViewById(R.id.company_name);
            holder.operationTypeDescription = (TextView)view.findViewById(R.id.operation_type_description);
            // Both sub-holders take the whole row, so the layout root must be a ViewGroup.
            holder.subscriberViewHolder = new SubscriberViewHolder((ViewGroup) view);
        	holder.driverViewHolder = new DriverViewHolder((ViewGroup) view);
            view.setTag(holder);
        } else {
            view = convertView;
            // The list only recycles rows of the same view type, so the tag here is a ViewHolder
            // set in the branch above.
            holder = (ViewHolder)convertView.getTag();
        }
		
		holder.plateNumber.setText(qualityImplementation.getPlateNumber());
        holder.model.setText(qualityImplementation.getModel());
        holder.product_name.setText(qualityImplementation.getProductName());
        holder.externalDossierId.setText(qualityImplementation.getExternalDossierId());
        holder.serial_number.setText(qualityImplementation.getSerialNumber());

        // Each optional field is set to VISIBLE or GONE in both branches, because a recycled row
        // keeps the visibility it had for its previous practice.
        if (qualityImplementation.getFactoryKitCode()!=null) {
            holder.factoryKitCode.setVisibility(View.VISIBLE);
            holder.factoryKitCode.setText(qualityImplementation.getFactoryKitCode());
        } else {
            holder.factoryKitCode.setVisibility(View.GONE);
        }

        if (qualityImplementation.getSerialNumber()!=null) {
            holder.serial_number.setVisibility(View.VISIBLE);
            holder.serial_number.setText(qualityImplementation.getSerialNumber());
        } else {
            holder.serial_number.setVisibility(View.GONE);
        }

		if (qualityImplementation.getOperationPlace() != null) {
			view.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);
			// HOME shows its icon with an empty label, and WORKSHOP shows its icon plus the
			// workshop label; any other place throws IllegalArgumentException while the row is
			// drawn. Every path assigns the icon id or throws, which is why operationPlaceIconId
			// can start uninitialised.
			switch (qualityImplementation.getOperationPlace()) {
				case HOME:
					operationPlaceIconId = R.drawable.ico_menu_home;
					break;
				case WORKSHOP:
					operationPlaceIconId = R.drawable.ico_menu_test;
					operationPlaceLabelId = R.string.workshop;
					break;
				default:
					throw new IllegalArgumentException(qualityImplementation.getOperationPlace() + " unknown");

			}
			holder.operationPlaceIcon.setImageResource(operationPlaceIconId);
			if (operationPlaceLabelId != null) {
				holder.operationPlaceLbl.setText(CobraApplication.context().getString(operationPlaceLabelId));
			} else {
				// The label is cleared rather than left alone, so a recycled row does not keep a
				// previous workshop label.
				holder.operationPlaceLbl.setText("");
			}
		} else {
			view.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);
		}

		if (qualityImplementation.getInstallationSite()!=null) {
			holder.installationSite.setVisibility(View.VISIBLE);
			holder.installationSite.setText(qualityImplementation.getInstallationSite());
		} else {
			holder.installationSite.setVisibility(View.GONE);
		}

		if (qualityImplementation.getCompanyName() != null) {
            holder.companyName.setVisibility(View.VISIBLE);
            holder.companyName.setText(qualityImplementation.getCompanyName());
        } else {
            holder.companyName.setVisibility(View.GONE);
        }

        if (qualityImplementation.getOperationTypeDescription() != null) {
            holder.operationTypeDescription.setVisibility(View.VISIBLE);
            holder.operationTypeDescription.setText(qualityImplementation.getOperationTypeDescription());
        } else {
            holder.operationTypeDescription.setVisibility(View.GONE);
        }

        // Rebound on every call from the current practice, like the fields above.
        holder.subscriberViewHolder.bind(new SubscriberViewHolder.QIDriverBinder(qualityImplementation));
        holder.driverViewHolder.bind(new DriverViewHolder.QIDriverBinder(qualityImplementation));

		return view;

	}

	/**
	 * The list adapter uses this to reach the practice behind a row position.
	 */
	public Practice getPractice() {
		return qualityImplementation;
	}

	public void setValidation(Practice qualityImplementation) {
		this.qualityImplementation = qualityImplementation;
	}
}
