/*
 * Shows the detail of one maintenance operation, chosen by an operation code taken from saved
 * state or the launching intent. onCreate wires the buttons, a logout receiver, the top bar and
 * the drawer, then starts MaintenanceDetailLoader with that code. onLoadFinished stores the loaded
 * Maintenance, and updateView flattens it into note, header and anomaly rows for AnomlayAdapter.
 * The home button, the back button and drawer navigation call
 * CobraApplication.unlockLastLockedOperation before leaving. onNewIntent restarts the loader when
 * a new code arrives.
 */
package com.ralroren.cobrainstallatori.feature.maintenance.anomalies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.customview.GenericTopDetail;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.maintenances.Maintenance;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceAnomalyHeader;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceCommunicationNote;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceComplexityNote;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;

public class MaintenanceDetailActivity extends TopBarFragmentActivity implements LoaderManager.LoaderCallbacks<LoaderResult<Maintenance>> {

    /**
     * Intent extra key that callers use to pass the operation code to show.
     */
    public final static String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
    private static final String TAG = MaintenanceDetailActivity.class.toString();
    /**
     * Bundle key for the operation code kept across recreation.
     */
    private final static String KEY_OPERATION_CODE = "KEY_OPERATION_CODE";
    private static final int MAINTENANCE_DETAIL_LOADER_ID = R.id.maintenance_detail_loader_id;
    /**
     * Stays null until a successful load. onCreateLoader checks it to decide whether to show the
     * loading dialog.
     */
    Maintenance maintenance;
    private BroadcastReceiver logoutReceiver;
    /**
     * Holds the last data object drawn, so a delivery that equals it does not rebuild the list.
     */
    private Maintenance loaderRes;
    private LoadingDialog loadingDialog;
    private Button backButton;
    private Button homeButton;
    /**
     * Boxed so it can stay null when neither saved state nor the intent supplies a code.
     */
    private Long operationCode;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_detail);
        homeButton = (Button) findViewById(R.id.bt_home);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaintenanceDetailActivity.this,
                        HomeActivity.class);
                // The lock is released before HomeActivity starts. FLAG_ACTIVITY_CLEAR_TOP then
                // finishes every activity above an existing HomeActivity in the task, including
                // this one.
                CobraApplication.unlockLastLockedOperation();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);
        // Finishes this screen whenever the logout action is broadcast. It is registered with
        // LocalBroadcastManager, so only broadcasts from within the app reach it, and it is
        // unregistered in onDestroy.
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.action_logout));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);

        // On recreation only the saved code is read and the intent extras are ignored. On a first
        // start the code comes from EXTRA_SELECTED_OPERATION_CODE.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_OPERATION_CODE)) {
                operationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
                operationCode = extras
                        .getLong(EXTRA_SELECTED_OPERATION_CODE);
            }
        }

        showTopBarOptionsButton();
        showTopBarNotifications();
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        showTopBarSosIcon();
        // Runs after the top bar setup. restoreActivityState also calls the base restore before
        // reading the same saved key again.
        if (savedInstanceState != null) {
            restoreActivityState(savedInstanceState);
        }

        // The code reaches the loader only through this bundle, and onCreateLoader rejects a null
        // bundle. initLoader reuses an existing loader with this id, so these args take effect
        // only when the loader is first created; a reused one is pointed at this activity for its
        // dialogs.
        Bundle args = new Bundle();
        args.putLong(MaintenanceDetailLoader.PARAM_KEY_OPERATION_CODE, operationCode);
        ((MaintenanceDetailLoader) getSupportLoaderManager().initLoader(MAINTENANCE_DETAIL_LOADER_ID, args, this)).setActivity(this);
        // Each drawer choice maps to the screen it opens. MAINTENACE just closes the drawer, since
        // this screen already belongs to that section, and LOGOUT hands off to
        // ViewHelper.startLogout.
        setDrawerItemCallbacks(new DrawerItemCallbacks() {

            @Override
            public boolean onDrawerItemSelected(MenuSectionType selectedItem) {

                Intent intent = null;
                switch (selectedItem) {

                    case HOME:
                        intent = new Intent(
                                MaintenanceDetailActivity.this,
                                HomeActivity.class);
                        break;
                    case BINDING:
                        intent = new Intent(MaintenanceDetailActivity.this, SelectBindingActivity.class);
                        break;
                    case TEST:
                        intent = new Intent(MaintenanceDetailActivity.this, OperationsActivity.class);
                        break;
                    case QUALITY_IMPLEMENTATION:
                        intent = new Intent(MaintenanceDetailActivity.this, SelectQualityImplementation.class);
                        break;
                    case DOCUMENTS_COLLECTION:
                        intent = new Intent(MaintenanceDetailActivity.this, SelectDataCollectionActivity.class);
                        break;
                    case MAINTENACE:
                        toggleNavigationDrawer();
                        break;
                    case MASSIVE_INSTALLATION:
                        intent = new Intent(MaintenanceDetailActivity.this, SelectMassiveInstallationsActivity.class);
                        break;
                    case UNINSTALLATION:
                        intent = new Intent(MaintenanceDetailActivity.this, SelectUninstallationsActivity.class);
                        break;
                    case FAILED_INSTALLATION:
                        intent = new Intent(MaintenanceDetailActivity.this, SelectFailedInstallationActivity.class);
                        break;
                    case TICKET_MANAGEMENT:
                        intent = new Intent(MaintenanceDetailActivity.this, SelectTicketManagementActivity.class);
                        break;
                    case SHIPPINGS:
                        intent = new Intent(MaintenanceDetailActivity.this, ShippingsActivity.class);
                        break;
                    case PROFILE:
                        intent = new Intent(MaintenanceDetailActivity.this, ProfileActivity.class);
                        break;
                    case LOGOUT:
                        ViewHelper.startLogout(MaintenanceDetailActivity.this);
                        break;
                    default:
                        break;
                }

                // Every other section closes the drawer, releases the locked operation and opens
                // its target with FLAG_ACTIVITY_CLEAR_TOP.
                if (selectedItem != MenuSectionType.LOGOUT && selectedItem != MenuSectionType.MAINTENACE) {
                    toggleNavigationDrawer();
                    CobraApplication.unlockLastLockedOperation();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // A loading dialog still showing is dismissed whatever item was picked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return false;
            }
        });
    }



    @Override
    protected void initializeFilter() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogWrapper.d("instance state saved!");
        // The code is written only when known. If it is null the key is absent, and on recreation
        // onCreate leaves operationCode null.
        if (operationCode != null) {
            savedInstanceState.putLong(KEY_OPERATION_CODE, operationCode);
        }
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Called from onCreate with a non-null bundle. It runs the base class restore and then
     * re-reads the saved operation code.
     */
    protected void restoreActivityState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogWrapper.d("restoring Activity state ...");
        if (savedInstanceState.containsKey(KEY_OPERATION_CODE)) {
            operationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent that carries the code triggers a reload. restartLoader drops the current
        // loader and its cached result and calls onCreateLoader with the new args.
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
            operationCode = extras.getLong(EXTRA_SELECTED_OPERATION_CODE);
            Bundle args = new Bundle();
            args.putLong(MaintenanceDetailLoader.PARAM_KEY_OPERATION_CODE, operationCode);
            getSupportLoaderManager().restartLoader(MAINTENANCE_DETAIL_LOADER_ID, args, this);
        }
    }

    void callback() {

    }

    @Override
    public Loader<LoaderResult<Maintenance>> onCreateLoader(int id, Bundle extras) {

        // The code reaches the loader only through this bundle, so a missing bundle is rejected.
        if (extras == null)
            throw new IllegalArgumentException(
                    "Operation code is required to init Operation Loader ");

        // The loading dialog appears only while nothing has been loaded yet. A restart from
        // onNewIntent after a successful load shows no dialog.
        if (maintenance == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);

            LogWrapper.w(TAG, "Reloading from server operation");
        } else {
            LogWrapper.w(TAG, "Loading operations phases from DB;");
        }

        long operationCode = extras.getLong(MaintenanceDetailLoader.PARAM_KEY_OPERATION_CODE);

        return new MaintenanceDetailLoader(this, operationCode);
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult<Maintenance>> loader, LoaderResult<Maintenance> result) {


        int id = loader.getId();

        // Error results from MaintenanceDetailLoader carry no data, so they skip the redraw. Data
        // equal to loaderRes also skips it; for example, the cached result delivered again when
        // the activity starts once more leaves the list as it is. The dialog is dismissed in every
        // case.
        if (result.getData() != null) {
            if (!result.getData().equals(loaderRes)) {
                loaderRes = result.getData();
                switch (id) {
                    case MAINTENANCE_DETAIL_LOADER_ID:
                        // Only a non-error result becomes the current maintenance that updateView
                        // draws.
                        if (!result.isError()) {

                            maintenance = result.getData();
                            LogWrapper.w(TAG, "Operation loaded from server");
                            updateView();
                        }
                }
            }

        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * On reset the view is redrawn from the maintenance field, which this method does not clear.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult<Maintenance>> loader) {

        int id = loader.getId();
        switch (id) {
            case MAINTENANCE_DETAIL_LOADER_ID:
                updateView();
                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so a destroyed activity no longer receives
        // logout broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The locked operation is released after the base back handling has run.
        CobraApplication.unlockLastLockedOperation();
    }

    /**
     * Builds a new adapter on each call and fills it in a fixed order: complexity note,
     * communication note, then a header followed by every anomaly. For example, a maintenance with
     * communication notes, no complexity notes and two anomalies gives four rows: note, header,
     * anomaly, anomaly. The header is added only when there is at least one anomaly. A null
     * maintenance gives an empty list, and the top detail is still given that null.
     */
    private void updateView() {

        GenericTopDetail genericTopDetail = findViewById(R.id.generic_top_detail);
        genericTopDetail.setMaintenanceDetail(maintenance);
        ListView listView = (ListView) findViewById(R.id.list_maintenance_detail);
        AnomlayAdapter adapter = new AnomlayAdapter(this);
        listView.setAdapter(adapter);
        ArrayList<Object> itemsToShow = new ArrayList<>();
        if (maintenance != null) {
            if (maintenance.getComplexityNotes() != null) {
                MaintenanceComplexityNote maintenanceComplexityNote = new MaintenanceComplexityNote();
                maintenanceComplexityNote.setComplexityNote(maintenance.getComplexityNotes());
                // The autonomy flag travels with the complexity note, because both are shown in
                // the same row.
                maintenanceComplexityNote.setComplexityAutonomy(maintenance.getFgCheckAutonomy());
                itemsToShow.add(maintenanceComplexityNote);
            }
            if (maintenance.getCommunicationNotes() != null) {
                MaintenanceCommunicationNote maintenanceCommunicationNote = new MaintenanceCommunicationNote();
                maintenanceCommunicationNote.setCommunicationNote(maintenance.getCommunicationNotes());
                itemsToShow.add(maintenanceCommunicationNote);

            }
            if (maintenance.getAnomalies() != null && maintenance.getAnomalies().size() > 0) {
                MaintenanceAnomalyHeader maintenanceAnomalyHeader = new MaintenanceAnomalyHeader();
                maintenanceAnomalyHeader.setHeader(getString(R.string.anomalies));
                itemsToShow.add(maintenanceAnomalyHeader);
                for (int i = 0; i < maintenance.getAnomalies().size(); i++) {

                    itemsToShow.add(maintenance.getAnomalies().get(i));
                }
            }
        }
        adapter.setObjects(itemsToShow);
    }
}
