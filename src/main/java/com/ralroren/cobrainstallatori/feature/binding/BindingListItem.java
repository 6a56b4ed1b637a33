/*
 * List row for one Binding. getView inflates select_list_row once, caches its child views in a
 * ViewHolder stored as the row's tag, and on recycling rebinds those cached views to the current
 * binding. Optional text fields are hidden with GONE when their value is null. The vehicle,
 * subscriber and driver sections are filled by their own holder classes, and the operation place
 * chooses an icon and a label through a switch. getViewType tells the adapter which recycled views
 * can be handed back to this row.
 */
package com.ralroren.cobrainstallatori.feature.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.CarViewHolder;
import com.ralroren.cobrainstallatori.common.DriverViewHolder;
import com.ralroren.cobrainstallatori.common.SubscriberViewHolder;
import com.ralroren.cobrainstallatori.model.binding.Binding;

class BindingListItem implements Item {

	private boolean isEvenRow;
	private Binding	binding;

	public BindingListItem(Binding binding, boolean isEvenRow) {

		this.binding = binding;
		this.isEvenRow = isEvenRow;
	}

	@Override
	public int getViewType() {

		// This is the ordinal of LIST_ITEM, and the adapter reports RowType.values().length types,
		// so the value stays inside the range the list expects.
		return RowType.LIST_ITEM.ordinal();

	}


	@Override
	public View getView(int position, LayoutInflater inflater, View convertView) {
		ViewHolder holder = new ViewHolder();

		View rowView = null;
		// A non-null convertView is taken to be a row built here that carries a ViewHolder tag,
		// because the list recycles views only within the same view type.
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.select_list_row, null);

			holder.carViewHolder = new CarViewHolder((ViewGroup)rowView);
			
			holder.factoryKitCode = (TextView) rowView.findViewById(R.id.op_factorykitcode);
			holder.product_name = (TextView) rowView.findViewById(R.id.product_name);
			holder.externalDossierId = (TextView) rowView.findViewById(R.id.externalDossierId);
			holder.serial_number = (TextView) rowView.findViewById(R.id.serial_number);
			holder.operationPlaceIcon = (ImageView) rowView.findViewById(R.id.operationPlaceIcon);
			holder.operationPlaceLbl = (TextView) rowView.findViewById(R.id.operationPlaceLbl);
			holder.installationSite = (TextView) rowView.findViewById(R.id.installationSite);
			holder.companyName = (TextView) rowView.findViewById(R.id.company_name);
			holder.operationTypeDescription = (TextView) rowView.findViewById(R.id.operation_type_description);
			
			holder.subscriberViewHolder = new SubscriberViewHolder((ViewGroup)rowView);
			holder.driverViewHolder = new DriverViewHolder((ViewGroup)rowView);

			rowView.setTag(holder);
		} else {

			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();

		}

		holder.carViewHolder.bind(binding.getPlateNumber(), binding.getVin(), binding.getModel());
		
		holder.product_name.setText(binding.getProductName());
		holder.externalDossierId.setText(binding.getExternalDossierId());
		// Set here without a check and set again below only when non-null; the later null check
		// decides whether the field is visible.
		holder.serial_number.setText(binding.getSerialNumber());

		if (binding.getFactoryKitCode() != null) {

			holder.factoryKitCode.setVisibility(View.VISIBLE);
			holder.factoryKitCode.setText(binding.getFactoryKitCode());

		} else {

			holder.factoryKitCode.setVisibility(View.GONE);

		}

		if (binding.getSerialNumber() != null) {

			holder.serial_number.setVisibility(View.VISIBLE);
			holder.serial_number.setText(binding.getSerialNumber());

		} else {

			holder.serial_number.setVisibility(View.GONE);

		}

		// Stays null for HOME, which clears the label text while still showing the icon.
		Integer iconResId = null;
		Integer labelResId = null;

		if (binding.getOperationPlace() != null) {

			rowView.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);

			switch (binding.getOperationPlace()) {

				case HOME :

					iconResId = R.drawable.ico_menu_home;
					break;

				case WORKSHOP :

					iconResId = R.drawable.ico_menu_test;
					labelResId = R.string.workshop;
					break;

				default :

					// Any other place value stops the row from being built.
					throw new IllegalArgumentException(binding.getOperationPlace() + " unknown");
			}

			holder.operationPlaceIcon.setImageResource(iconResId);

			if (labelResId != null) {

				holder.operationPlaceLbl.setText(CobraApplication.context().getString(labelResId));

			} else {

				holder.operationPlaceLbl.setText(null);

			}

		} else {

			// Hiding the whole container covers both icon and label, so whatever a recycled row
			// left in them does not show.
			rowView.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);

		}

		if (binding.getInstallationSite() != null) {

			holder.installationSite.setVisibility(View.VISIBLE);
			holder.installationSite.setText(binding.getInstallationSite());

		} else {

			holder.installationSite.setVisibility(View.GONE);

		}

		if (binding.getCompanyName() != null) {

			holder.companyName.setVisibility(View.VISIBLE);
			holder.companyName.setText(binding.getCompanyName());

		} else {

			holder.companyName.setVisibility(View.GONE);

		}

		if (binding.getOperationTypeDescription() != null) {

			holder.operationTypeDescription.setVisibility(View.VISIBLE);
			holder.operationTypeDescription.setText(binding.getOperationTypeDescription());

		} else {

			holder.operationTypeDescription.setVisibility(View.GONE);

		}
		
		// The subscriber and driver sections are both filled from this same binding through their
		// holders' binder wrappers.
		holder.subscriberViewHolder.bind(new SubscriberViewHolder.BindingsDriverBinder(binding));
		holder.driverViewHolder.bind(new DriverViewHolder.BindingsDriverBinder(binding));

		return rowView;

	}

	/**
	 * Child views found once at inflation and reused for every later binding of a recycled row.
	 */
	private static final class ViewHolder {

		ListView		orderOptions;
		TextView		factoryKitCode;
		CarViewHolder carViewHolder;
		
		TextView		product_name;
		TextView		serial_number;
		TextView		externalDossierId;
		ImageView		operationPlaceIcon;
		TextView		operationPlaceLbl;
		TextView		operationTypeDescription;
		TextView		installationSite;
		TextView		companyName;
		
		SubscriberViewHolder subscriberViewHolder;
		DriverViewHolder driverViewHolder;
		

	}

	public Binding getBinding() {

		return this.binding;
	}

	/**
	 * Changes what the next getView call shows; nothing is redrawn here.
	 */
	public void setBinding(Binding binding) {

		this.binding = binding;
	}

}
