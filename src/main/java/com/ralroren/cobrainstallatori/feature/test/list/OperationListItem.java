/*
 * Renders one operation as a list row. On first use it inflates operations_list_row and caches the
 * child views in a holder stored as the view tag. Each call then rebinds the time, car, kit,
 * product, dossier, phase status, operation place, optional text fields and the subscriber and
 * driver sections from the held Operation. Optional fields are shown only when non-null and are
 * hidden with GONE otherwise, so a recycled row does not show stale values there.
 */
package com.ralroren.cobrainstallatori.feature.test.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.CarViewHolder;
import com.ralroren.cobrainstallatori.common.DriverViewHolder;
import com.ralroren.cobrainstallatori.common.SubscriberViewHolder;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.utils.DateUtils;

class OperationListItem implements Item {

    private Operation operation;
    private boolean isEvenRow;

    public OperationListItem(Operation operation, boolean isEvenRow) {
        this.operation = operation;
        this.isEvenRow = isEvenRow;
    }

    @Override
    public int getViewType() {
        return RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(final int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
        OperationListItem.ViewHolder holder;

        // Child lookups happen only when a new row is inflated. The three nested holders receive
        // the whole row as their root and find their own views inside it.
        if (convertView == null) {
            holder = new OperationListItem.ViewHolder();
            convertView = inflater.inflate(R.layout.operations_list_row, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.operation_time);
            holder.carViewHolder = new CarViewHolder((ViewGroup) convertView);
            holder.factoryKitCode = (TextView) convertView.findViewById(R.id.kitcode);
            holder.phaseStatusIcon = (ImageView) convertView.findViewById(R.id.phase_status_icon);
            holder.phaseStatusLbl = (TextView) convertView.findViewById(R.id.phase_status_lbl);
            holder.operationPlaceIcon = (ImageView) convertView.findViewById(R.id.operationPlaceIcon);
            holder.operationPlaceLbl = (TextView) convertView.findViewById(R.id.operationPlaceLbl);
            holder.installationSite = (TextView) convertView.findViewById(R.id.installationSite);
            holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
            holder.operationTypeDescription = (TextView) convertView.findViewById(R.id.operation_type_description);
            holder.productName = (TextView) convertView.findViewById(R.id.product_name);
            holder.externalDossierId = (TextView) convertView.findViewById(R.id.externalDossierId);
            holder.subscriberViewHolder = new SubscriberViewHolder((ViewGroup) convertView);
            holder.driverViewHolder = new DriverViewHolder((ViewGroup) convertView);

            convertView.setTag(holder);

        } else {
            holder = (OperationListItem.ViewHolder) convertView.getTag();
        }

        // Only hours and minutes are shown, for example 14.05.
        holder.time.setText(DateUtils.parseDate("HH.mm", operation.getDate()));

        holder.carViewHolder.bind(operation.getPlateNumber(), operation.getVin(), operation.getModel());

        // The kit code gets a "KIT " prefix, so ABC123 shows as "KIT ABC123". A null code prints
        // as "KIT null" through string concatenation.
        holder.factoryKitCode.setText("KIT " + operation.getFactoryKitCode());

        holder.productName.setText(operation.getProductName());
        holder.externalDossierId.setText(operation.getExternalDossierId());

        Phase lastWorkedPhase = operation.getLastWorkedPhase();

        CobraApplication.context().getResources().getString(R.string.tests_list_phase_text_android);
        // The label text and icon are cleared on every bind. colorId stays null unless a status
        // case below picks one, and in that case the label keeps whatever text color it already
        // had.
        String phaseStatusLblText = "";
        holder.phaseStatusIcon.setImageDrawable(null);
        Integer colorId = null;
        if (lastWorkedPhase != null) {

            // A non-null last worked phase is expected to have a command. Its status picks the
            // icon, label string and color, and it makes the status container visible.
            Command.Status status = lastWorkedPhase.getCommand().getStatus();
            if (status != null) {
                convertView.findViewById(R.id.phase_status_container).setVisibility(View.VISIBLE);
                switch (status) {
                    case OK:
                        holder.phaseStatusIcon.setImageResource(R.drawable.ico_esito_on);
                        phaseStatusLblText = CobraApplication.context().getResources().getString(R.string.tests_list_phase_result_ok);
                        colorId = R.color.phase_completed;
                        break;
                    case KO:
                        holder.phaseStatusIcon.setImageResource(R.drawable.ico_esito_off);
                        phaseStatusLblText = CobraApplication.context().getResources().getString(R.string.tests_list_phase_result_ko);
                        colorId = R.color.phase_error;
                        break;
                    // INACTIVE keeps the container visible but leaves the icon empty, the label
                    // empty and the color untouched.
                    case INACTIVE:
                        holder.phaseStatusIcon.setImageDrawable(null);
                        break;
                    case IN_PROGRESS:
                        holder.phaseStatusIcon.setImageResource(R.drawable.ico_esito_alert);
                        phaseStatusLblText = CobraApplication.context().getResources().getString(R.string.tests_list_phase_result_in_progress);
                        colorId = R.color.phase_pending;
                        break;
                    case TIMEOUT_EXCEEDED:
                        holder.phaseStatusIcon.setImageResource(R.drawable.ico_esito_time);
                        phaseStatusLblText = CobraApplication.context().getResources().getString(R.string.tests_list_phase_result_timeout);
                        colorId = R.color.phase_inactive;
                        break;
                    default:
                        // A status value with no case here makes binding fail with
                        // IllegalArgumentException, so a new Command.Status constant needs its own
                        // case.
                        throw new IllegalArgumentException("Status " + lastWorkedPhase.getCommand().getStatus() + " invalid");
                }

            }

        } else {
            // With no worked phase the whole status container is hidden. The label is still set to
            // the empty string below.
            convertView.findViewById(R.id.phase_status_container).setVisibility(View.GONE);
        }

        holder.phaseStatusLbl.setText(phaseStatusLblText);
        if (colorId != null)
            holder.phaseStatusLbl.setTextColor(ContextCompat.getColor(CobraApplication.context(), colorId));

        // The place container is shown only when a place is set. HOME and WORKSHOP each pick an
        // icon, and any other place throws IllegalArgumentException.
        if (operation.getOperationPlace() != null) {
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.VISIBLE);

            Integer iconId = null;
            Integer lblId = null;
            // HOME sets only the icon and leaves the label empty. Label text is set only for WORKSHOP.
            switch (operation.getOperationPlace()) {
                case HOME:
                    iconId = R.drawable.ico_menu_home;
                    break;
                case WORKSHOP:
                    iconId = R.drawable.ico_menu_test;
                    lblId = R.string.workshop;
                    break;
                default:
                    throw new IllegalArgumentException(operation.getOperationPlace() + " unknown");
            }
            holder.operationPlaceIcon.setImageResource(iconId);
            // A null label id gives an empty string instead of a resource lookup, so a HOME row
            // clears any WORKSHOP text left on a recycled view.
            holder.operationPlaceLbl.setText(lblId != null ? CobraApplication.context().getString(lblId) : "");
        } else {
            convertView.findViewById(R.id.operationPlaceContainer).setVisibility(View.GONE);
        }

        if (operation.getInstallationSite() != null) {
            holder.installationSite.setVisibility(View.VISIBLE);
            holder.installationSite.setText(operation.getInstallationSite());
        } else {
            holder.installationSite.setVisibility(View.GONE);
        }

        if (operation.getCompanyName() != null) {
            holder.companyName.setVisibility(View.VISIBLE);
            holder.companyName.setText(operation.getCompanyName());
        } else {
            holder.companyName.setVisibility(View.GONE);
        }

        if (operation.getOperationTypeDescription() != null) {
            holder.operationTypeDescription.setVisibility(View.VISIBLE);
            holder.operationTypeDescription.setText(operation.getOperationTypeDescription());

        } else {
            holder.operationTypeDescription.setVisibility(View.GONE);
        }

        // Each call wraps the current operation in a fresh binder, so the subscriber and driver
        // sections read from the same Operation as the rest of the row.
        holder.subscriberViewHolder.bind(new SubscriberViewHolder.OperationsDriverBinder(operation));
        holder.driverViewHolder.bind(new DriverViewHolder.OperationsDriverBinder(operation));

        return convertView;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Replacing the operation does not refresh a view that is already built. The row shows the new
     * data only on the next getView call.
     */
    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * Caches the child views of one inflated row so rebinding avoids repeated findViewById. It
     * lives in the row's tag and is valid only for views inflated from operations_list_row.
     */
    private static final class ViewHolder {
        TextView time;
        CarViewHolder carViewHolder;
        TextView factoryKitCode;
        TextView companyName;
        TextView operationTypeDescription;
        TextView installationSite;
        ImageView operationPlaceIcon;
        TextView operationPlaceLbl;
        TextView phaseStatusLbl;
        ImageView phaseStatusIcon;
        SubscriberViewHolder subscriberViewHolder;
        DriverViewHolder driverViewHolder;
        TextView productName;
        TextView externalDossierId;
    }

}
