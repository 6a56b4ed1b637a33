/*
 * Shows the home menu: one button per feature, each opening its own selection activity, plus a
 * label with the selected installer's name. onCreateView inflates the layout. onViewCreated
 * connects every button to its goTo method and then calls applyPermissions, which hides the
 * container of each button whose function PFmanager does not enable. HomeActivity calls
 * setSelectedInstaller whenever the selection changes, so onViewCreated must have bound the label
 * before that call.
 */
package com.ralroren.cobrainstallatori.feature.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.plannedactions.SelectPlannedActionsActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;

public class HomeFragment extends Fragment {

    private Button bindingButton;
    private Button testButton;
    private Button qualityButton;
    private TextView selectedInstallerLabel;
    private Button dataCollectionButton;
    private Button maintenanceButton;
    private Button uninstallationsButton;
    private Button massiveinstallationsButton;
    private Button failedInstallationsButton;
    private Button ticketManagementButton;
    private Button plannedActionsButton;
    private Button shippingsButton;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment from the
     * layout or from saved state.
     */
    public HomeFragment() {
        //required
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This button opens SelectBindingActivity. Its container is shown only while
        // FunctionType.MOS_BINDING_MENU is enabled.
        bindingButton = (Button) view.findViewById(R.id.bt_binding);
        bindingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                goToBindings();
            }
        });

        // The bt_collaudo button opens OperationsActivity. applyPermissions gates it on
        // FunctionType.MOS_VALIDATION_MENU.
        testButton = (Button) view.findViewById(R.id.bt_collaudo);
        testButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                goToOperations();
            }
        });

        // This button opens SelectQualityImplementation. It is gated on
        // FunctionType.MOS_QUALITY_IMPLEMENTATION_MENU.
        qualityButton = (Button) view.findViewById(R.id.bt_quality);
        qualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToQualityImplementation();
            }
        });

        // The bt_dataentry button opens SelectDataCollectionActivity. It is gated on
        // FunctionType.MOS_DOCUMENTS_COLLECTION_MENU.
        dataCollectionButton = (Button) view.findViewById(R.id.bt_dataentry);
        dataCollectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToDataCollection();
            }
        });

        // This button opens SelectMaintenanceActivity. It is gated on
        // FunctionType.MOS_MAINTENANCE_MENU.
        maintenanceButton = (Button) view.findViewById(R.id.bt_maintenance);
        maintenanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToMaintenance();
            }
        });

        // The bt_dismantling button opens SelectUninstallationsActivity. It is gated on
        // FunctionType.MOS_UNINSTALLATION_MENU.
        uninstallationsButton = (Button) view.findViewById(R.id.bt_dismantling);
        uninstallationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToUninstallations();
            }
        });

        // This button opens SelectMassiveInstallationsActivity. It is gated on
        // FunctionType.MOS_MASSIVE_INSTALLATION_MENU.
        massiveinstallationsButton = (Button) view.findViewById(R.id.bt_massive);
        massiveinstallationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToMassiveInstallations();
            }
        });

        // This button opens SelectFailedInstallationActivity. It is gated on
        // FunctionType.MOS_FAILED_ACTIVATIONS_MENU.
        failedInstallationsButton = (Button) view.findViewById(R.id.bt_failedInstallations);
        failedInstallationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToFailedInstallations();
            }
        });

        // This button opens SelectTicketManagementActivity. It is gated on
        // FunctionType.MOS_TICKET_MENU.
        ticketManagementButton = (Button) view.findViewById(R.id.bt_ticketmanagement);
        ticketManagementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToTicketManagement();
            }
        });

        // This button opens SelectPlannedActionsActivity. It is gated on
        // FunctionType.MOS_SCHEDULED_OPERATION_MENU.
        plannedActionsButton = (Button) view.findViewById(R.id.bt_plannedactions);
        plannedActionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToPlannedActions();
            }
        });

        // This button opens ShippingsActivity. It is gated on FunctionType.MOS_OUTBOUND_SHIPPINGS,
        // the one flag here without the _MENU suffix.
        shippingsButton = (Button) view.findViewById(R.id.bt_shippings);
        shippingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToShippings();
            }
        });

        // setSelectedInstaller writes into this label. HomeActivity calls it, so the label must be
        // bound before the first selection.
        selectedInstallerLabel = (TextView) view.findViewById(R.id.selected_installer_lbl);

        // Runs after all the listeners are attached. Hiding a container only takes its button off
        // the screen and leaves its listener in place.
        applyPermissions(view);
    }

    /**
     * Each block shows or hides a button's container by one FunctionType flag read from PFmanager.
     * GONE also frees the container's space, so the visible buttons close up. The flags are read
     * only when the view is created, so a later change shows only after the view is rebuilt. Every
     * block calls PFmanager.getInstance() on its own.
     */
    private void applyPermissions(@NonNull View view) {
        // BINDING
        View bindingContainer = view.findViewById(R.id.bt_binding_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_BINDING_MENU)) {
            bindingContainer.setVisibility(View.VISIBLE);
        } else {
            bindingContainer.setVisibility(View.GONE);
        }

        // COLLAUDO
        View collaudoContainer = view.findViewById(R.id.bt_collaudo_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_VALIDATION_MENU)) {
            collaudoContainer.setVisibility(View.VISIBLE);
        } else {
            collaudoContainer.setVisibility(View.GONE);
        }

        // QUALITY
        View qualityContainer = view.findViewById(R.id.bt_quality_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_QUALITY_IMPLEMENTATION_MENU)) {
            qualityContainer.setVisibility(View.VISIBLE);
        } else {
            qualityContainer.setVisibility(View.GONE);
        }

        // DATA ENTRY
        View dataEntryContainer = view.findViewById(R.id.bt_dataentry_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_DOCUMENTS_COLLECTION_MENU)) {
            dataEntryContainer.setVisibility(View.VISIBLE);
        } else {
            dataEntryContainer.setVisibility(View.GONE);
        }

        // MASSIVE INSTALLATION
        View massiveContainer = view.findViewById(R.id.bt_massive_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_MASSIVE_INSTALLATION_MENU)) {
            massiveContainer.setVisibility(View.VISIBLE);
        } else {
            massiveContainer.setVisibility(View.GONE);
        }

        // MANTENIMENTO
        View maintenanceContainer = view.findViewById(R.id.bt_maintenance_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_MAINTENANCE_MENU)) {
            maintenanceContainer.setVisibility(View.VISIBLE);
        } else {
            maintenanceContainer.setVisibility(View.GONE);
        }

        // DISMANTLING
        View dismantlingContainer = view.findViewById(R.id.bt_dismantling_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_UNINSTALLATION_MENU)) {
            dismantlingContainer.setVisibility(View.VISIBLE);
        } else {
            dismantlingContainer.setVisibility(View.GONE);
        }

        // FAILED INSTALLATIONS
        View failedInstallationsContainer = view.findViewById(R.id.bt_failedInstallations_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_FAILED_ACTIVATIONS_MENU)) {
            failedInstallationsContainer.setVisibility(View.VISIBLE);
        } else {
            failedInstallationsContainer.setVisibility(View.GONE);
        }

        // TICKET MANAGEMENT
        View ticketManagementContainer = view.findViewById(R.id.bt_ticketmanagement_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_TICKET_MENU)) {
            ticketManagementContainer.setVisibility(View.VISIBLE);
        } else {
            ticketManagementContainer.setVisibility(View.GONE);
        }

        // PLANNED ACTIONS
        View plannedActionsContainer = view.findViewById(R.id.bt_plannedactions_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_SCHEDULED_OPERATION_MENU)) {
            plannedActionsContainer.setVisibility(View.VISIBLE);
        } else {
            plannedActionsContainer.setVisibility(View.GONE);
        }

        // SHIPPINGS
        View shippingsContainer = view.findViewById(R.id.bt_shippings_container);
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_OUTBOUND_SHIPPINGS)) {
            shippingsContainer.setVisibility(View.VISIBLE);
        } else {
            shippingsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Called by HomeActivity.selectInstaller with the installer name. It assumes the view exists,
     * because the label is bound in onViewCreated.
     */
    public void setSelectedInstaller(final String installerName) {
        selectedInstallerLabel.setText(installerName);
    }

    /**
     * Each goTo method starts its activity with a plain explicit intent, with no extras or flags,
     * from the hosting activity.
     */
    private void goToBindings() {
        startActivity(new Intent(getActivity(), SelectBindingActivity.class));
    }

    private void goToOperations() {
        startActivity(new Intent(getActivity(), OperationsActivity.class));
    }

    private void goToDataCollection() {
        startActivity(new Intent(getActivity(), SelectDataCollectionActivity.class));
    }

    private void goToQualityImplementation() {
        startActivity(new Intent(getActivity(), SelectQualityImplementation.class));
    }

    private void goToMaintenance() {
        startActivity(new Intent(getActivity(), SelectMaintenanceActivity.class));
    }

    private void goToUninstallations() {
        startActivity(new Intent(getActivity(), SelectUninstallationsActivity.class));
    }

    private void goToMassiveInstallations() {
        startActivity(new Intent(getActivity(), SelectMassiveInstallationsActivity.class));
    }

    private void goToFailedInstallations() {
        startActivity(new Intent(getActivity(), SelectFailedInstallationActivity.class));
    }

    private void goToTicketManagement() {
        startActivity(new Intent(getActivity(), SelectTicketManagementActivity.class));
    }

    private void goToPlannedActions() {
        startActivity(new Intent(getActivity(), SelectPlannedActionsActivity.class));
    }

    private void goToShippings() {
        startActivity(new Intent(getActivity(), ShippingsActivity.class));
    }
}
