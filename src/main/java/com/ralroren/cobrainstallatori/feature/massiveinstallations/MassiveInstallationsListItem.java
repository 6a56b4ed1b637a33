/*
 * Builds the row for one MassiveInstallation. getView inflates massiveinstallations_list_row only
 * when no view is passed in for recycling, caches its subviews in a ViewHolder stored as the
 * view's tag, then fills each field. A null value hides the field and its label, and each branch
 * sets visibility both ways so a recycled row never keeps a previous row's state.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.massiveinstallations.MassiveInstallation;
import com.ralroren.cobrainstallatori.utils.DateUtils;

class MassiveInstallationsListItem implements Item {

	private MassiveInstallation massiveinstallation;
	private boolean isEvenRow;

	public MassiveInstallationsListItem(MassiveInstallation massiveinstallation, boolean isEvenRow) {
		this.massiveinstallation = massiveinstallation;
		this.isEvenRow = isEvenRow;
	}

	@Override
	public int getViewType() {
		// Ordinal of the single RowType constant, 0, which is within the adapter's view-type count
		// of 1.
		return RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(int position, LayoutInflater inflater, View convertView) {
		View view = convertView;
		final ViewHolder holder;

		// A recycled view must have been built by this method, because its tag is cast to
		// ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the row's root layout parameters from the XML are
			// not applied.
			view = inflater.inflate(R.layout.massiveinstallations_list_row, null);

			holder.companyName = (TextView) view.findViewById(R.id.companyName);
			holder.externalCode = (TextView) view.findViewById(R.id.externalCode);
			holder.productName = (TextView) view.findViewById(R.id.productName);
			holder.operationPlaceIcon = (ImageView) view.findViewById(R.id.operationPlaceIcon);
			holder.operationPlaceLbl = (TextView) view.findViewById(R.id.operationPlaceLbl);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.lbl_date_from = (TextView) view.findViewById(R.id.lbl_date_from);
			holder.dateFrom = (TextView) view.findViewById(R.id.dateFrom);
			holder.lbl_date_to = (TextView) view.findViewById(R.id.lbl_date_to);
			holder.dateTo = (TextView) view.findViewById(R.id.dateTo);
			holder.lbl_numberOfInstallation = (TextView) view.findViewById(R.id.lbl_numberOfInstallation);
			holder.numberOfInstallations = (TextView) view.findViewById(R.id.numberOfInstallations);
			holder.infoCustomer = (TextView) view.findViewById(R.id.infoCustomer);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Overwritten by the null-checked block below, which also controls visibility.
		holder.companyName.setText(massiveinstallation.getCompanyName());
		holder.externalCode.setText(massiveinstallation.getExternalCode());

		// A recycled view may have had this field hidden by an earlier row, so it is explicitly
		// made visible again.
		if (massiveinstallation.getProductName() != null) {
			holder.productName.setVisibility(View.VISIBLE);
			holder.productName.setText(massiveinstallation.getProductName());
		}
		else
			holder.productName.setVisibility(View.GONE);

		if (massiveinstallation.getAddress() !=null) {
			// The container is not cached in the holder, so it is looked up on each bind; only a
			// non-null address shows it.
			view.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);
			holder.operationPlaceIcon.setImageResource(R.drawable.ico_menu_home);
		} else
			view.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);

		if (massiveinstallation.getAddress() !=null) {
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(massiveinstallation.getAddress());
		}
		else
			holder.address.setVisibility(View.GONE);

		if (massiveinstallation.getCompanyName() !=null) {
			holder.companyName.setVisibility(View.VISIBLE);
			holder.companyName.setText(massiveinstallation.getCompanyName());
		}
		else
			holder.companyName.setVisibility(View.GONE);

		if (massiveinstallation.getDateFrom() !=null) {
			holder.dateFrom.setVisibility(View.VISIBLE);
			holder.lbl_date_from.setVisibility(View.VISIBLE);
			// The date string must be the decimal digits of a long, or Long.parseLong throws
			// NumberFormatException; it is formatted as dd/MM/yyyy.
			holder.dateFrom.setText(DateUtils.getDate(Long.parseLong(massiveinstallation.getDateFrom()),
					"dd/MM/yyyy"));
		}
		else {
			holder.dateFrom.setVisibility(View.GONE);
			holder.lbl_date_from.setVisibility(View.GONE);
		}

		if (massiveinstallation.getDateTo() !=null) {
			holder.dateTo.setVisibility(View.VISIBLE);
			holder.lbl_date_to.setVisibility(View.VISIBLE);
			// Same parsing rule as dateFrom.
			holder.dateTo.setText(DateUtils.getDate(Long.parseLong(massiveinstallation.getDateTo()),
					"dd/MM/yyyy"));
		}
		else {
			holder.dateTo.setVisibility(View.GONE);
			holder.lbl_date_to.setVisibility(View.GONE);
		}

		if (massiveinstallation.getNumberOfInstallations() !=null) {
			holder.numberOfInstallations.setVisibility(View.VISIBLE);
			holder.lbl_numberOfInstallation.setVisibility(View.VISIBLE);
			holder.numberOfInstallations.setText(massiveinstallation.getNumberOfInstallations());
		}
		else {
			holder.numberOfInstallations.setVisibility(View.GONE);
			holder.lbl_numberOfInstallation.setVisibility(View.GONE);
		}

		// Name and phone are joined, so customer "A" and phone "1" give "A (1)", and a phone alone
		// gives " (1)" with a leading space. When neither is present the string stays empty and
		// the field is hidden.
		String info="";
		if (massiveinstallation.getCustomerName() !=null)
			info=massiveinstallation.getCustomerName();
		if (massiveinstallation.getCustomerPhone() !=null)
			info=info+" ("+massiveinstallation.getCustomerPhone()+")";
		if (!info.isEmpty()) {
			holder.infoCustomer.setVisibility(View.VISIBLE);
			holder.infoCustomer.setText(info);
		}
		else
			holder.infoCustomer.setVisibility(View.GONE);

		return view;
	}

	public MassiveInstallation getMassiveInstallations() {
		return massiveinstallation;
	}

	public void setMassiveInstallations(MassiveInstallation massiveinstallations) {
		this.massiveinstallation = massiveinstallations;
	}

	/**
	 * Caches subview lookups so a recycled row skips findViewById; it is filled once per
	 * inflation.
	 */
	private static final class ViewHolder {
		TextView address;
		TextView externalCode;
		TextView infoCustomer;
		TextView companyName;
		TextView productName;
		ImageView operationPlaceIcon;
		TextView operationPlaceLbl;
		TextView factoryKitCode;
		TextView lbl_date_from;
		TextView dateFrom;
		TextView lbl_date_to;
		TextView dateTo;
		TextView numberOfInstallations;
		TextView lbl_numberOfInstallation;
	}

}
