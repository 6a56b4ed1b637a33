/*
 * Shows the detail of one failed installation, identified by an operation code taken from the
 * saved state, the launching intent, or a later intent delivered to onNewIntent. onCreate stores
 * that code and starts FailedInstallationDetailLoader through the loader manager. onCreateLoader
 * shows a loading dialog while nothing is loaded yet, and onLoadFinished keeps a new, non-error
 * result and calls updateView. updateView overlays product name, site, place and serial number
 * from the intent extras on the loaded object, fills the top detail view, and lists its errors
 * under one header row. A local logout broadcast finishes the activity, and the home button, back
 * navigation and drawer navigation unlock the last locked operation when they leave.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations.errors;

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
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.OperationPlace;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallation;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallationError;
import com.ralroren.cobrainstallatori.model.maintenances.MaintenanceAnomalyHeader;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own loader callback, so every initLoader or restartLoader call that passes
 * this sends creation, results and resets back to the methods below.
 */
public class FailedInstallationDetailActivity extends TopBarFragmentActivity implements LoaderManager.LoaderCallbacks<LoaderResult<FailedInstallation>> {

    /**
     * Extra keys read by updateView. When present in the current intent, their values replace the
     * matching fields of the loaded installation before it is displayed.
     */
    public static final String INSTALLATION_SITE = "INSTALLATION_SITE";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String OPERATION_PLACE = "OPERATION_PLACE";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";

    /**
     * Chiave da utilizzare per valorizzare l'operation code.
     */
    public static final String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
    /**
     * Bundle key under which onSaveInstanceState keeps the operation code, so that onCreate and
     * restoreActivityState can read it back after the activity is recreated.
     */
    private static final String KEY_OPERATION_CODE = "KEY_OPERATION_CODE";

    /**
     * A resource id doubles as the loader id. onLoadFinished and onLoaderReset act only on loaders
     * carrying this id.
     */
    private static final int FAILEDINSTALLATION_DETAIL_LOADER_ID = R.id.failedinstallation_detail_loader_id;

    Button backButton;
    Button homeButton;

    /**
     * Last successfully loaded installation. It stays null until the first non-error result, and
     * its nullness decides whether onCreateLoader shows the loading dialog.
     */
    FailedInstallation failedinstallation;
    private BroadcastReceiver logoutReceiver;

    private LoadingDialog loadingDialog;
    /**
     * Data of the last result handled by onLoadFinished. It is compared with equals so that a
     * redelivered equal result does not rebuild the view.
     */
    private FailedInstallation loaderRes;
    private static final String TAG = FailedInstallationDetailActivity.class.toString();
    /**
     * Boxed so that null can mean no code was found in either the saved state or the intent.
     */
    private Long operationCode;

    /**
     * Maps an error code string to its entry holding that code and two description strings. It is
     * built once, when the class is initialised, from string resources. If two resources resolve
     * to the same code string, the later put replaces the earlier one.
     */
    public static final Map<String, FailedInstallationError> KEY_ERRORS;

    static {
        Map<String, FailedInstallationError> errors = new HashMap<>();
        // The application context must already be available when this class is first used, since
        // every string below is resolved through it.
        Context context = CobraApplication.context();
        errors.put(context.getString(R.string.error_0_code_android), new FailedInstallationError(context.getString(R.string.error_0_code_android), context.getString(R.string.error_0_desc1_android), context.getString(R.string.error_0_desc2_android)));
        errors.put(context.getString(R.string.error_1_code_android), new FailedInstallationError(context.getString(R.string.error_1_code_android), context.getString(R.string.error_1_desc1_android), context.getString(R.string.error_1_desc2_android)));
        errors.put(context.getString(R.string.error_2_code_android), new FailedInstallationError(context.getString(R.string.error_2_code_android), context.getString(R.string.error_2_desc1_android), context.getString(R.string.error_2_desc2_android)));
        errors.put(context.getString(R.string.error_3_code_android), new FailedInstallationError(context.getString(R.string.error_3_code_android), context.getString(R.string.error_3_desc1_android), context.getString(R.string.error_3_desc2_android)));
        errors.put(context.getString(R.string.error_4_code_android), new FailedInstallationError(context.getString(R.string.error_4_code_android), context.getString(R.string.error_4_desc1_android), context.getString(R.string.error_4_desc2_android)));
        errors.put(context.getString(R.string.error_5_code_android), new FailedInstallationError(context.getString(R.string.error_5_code_android), context.getString(R.string.error_5_desc1_android), context.getString(R.string.error_5_desc2_android)));
        errors.put(context.getString(R.string.error_6_code_android), new FailedInstallationError(context.getString(R.string.error_6_code_android), context.getString(R.string.error_6_desc1_android), context.getString(R.string.error_6_desc2_android)));
        errors.put(context.getString(R.string.error_7_code_android), new FailedInstallationError(context.getString(R.string.error_7_code_android), context.getString(R.string.error_7_desc1_android), context.getString(R.string.error_7_desc2_android)));
        errors.put(context.getString(R.string.error_8_code_android), new FailedInstallationError(context.getString(R.string.error_8_code_android), context.getString(R.string.error_8_desc1_android), context.getString(R.string.error_8_desc2_android)));
        errors.put(context.getString(R.string.error_9_code_android), new FailedInstallationError(context.getString(R.string.error_9_code_android), context.getString(R.string.error_9_desc1_android), context.getString(R.string.error_9_desc2_android)));
        errors.put(context.getString(R.string.error_10_code_android), new FailedInstallationError(context.getString(R.string.error_10_code_android), context.getString(R.string.error_10_desc1_android), context.getString(R.string.error_10_desc2_android)));
        errors.put(context.getString(R.string.error_11_code_android), new FailedInstallationError(context.getString(R.string.error_11_code_android), context.getString(R.string.error_11_desc1_android), context.getString(R.string.error_11_desc2_android)));
        errors.put(context.getString(R.string.error_12_code_android), new FailedInstallationError(context.getString(R.string.error_12_code_android), context.getString(R.string.error_12_desc1_android), context.getString(R.string.error_12_desc2_android)));
        errors.put(context.getString(R.string.error_13_code_android), new FailedInstallationError(context.getString(R.string.error_13_code_android), context.getString(R.string.error_13_desc1_android), context.getString(R.string.error_13_desc2_android)));
        errors.put(context.getString(R.string.error_14_code_android), new FailedInstallationError(context.getString(R.string.error_14_code_android), context.getString(R.string.error_14_desc1_android), context.getString(R.string.error_14_desc2_android)));
        errors.put(context.getString(R.string.error_15_code_android), new FailedInstallationError(context.getString(R.string.error_15_code_android), context.getString(R.string.error_15_desc1_android), context.getString(R.string.error_15_desc2_android)));
        // Wrapping the map makes the shared static table read-only, so put or remove on KEY_ERRORS
        // throws UnsupportedOperationException.
        KEY_ERRORS = Collections.unmodifiableMap(errors);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failedinstallation_detail);

        homeButton = (Button) findViewById(R.id.bt_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity in the task and
                // finishes the activities above it, this one included. The last locked operation
                // is unlocked before leaving.
                Intent intent = new Intent(FailedInstallationDetailActivity.this, HomeActivity.class);
                CobraApplication.unlockLastLockedOperation();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        backButton = (Button) findViewById(R.id.bt_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so that the on-screen button also performs the
                // unlock done there.
                onBackPressed();
            }
        });

        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Finishes this screen when a logout is broadcast. It is registered just below and
        // unregistered in onDestroy, so it is active for the activity's whole life.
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

        // Saved state takes priority over the intent. After recreation the code comes from the
        // bundle written by onSaveInstanceState; on a first start it comes from the launching
        // intent's extra.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_OPERATION_CODE)) {
                operationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
                operationCode = extras.getLong(EXTRA_SELECTED_OPERATION_CODE);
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
        // Runs before the loader is started, so any code restored here is the one placed in the
        // loader's args.
        if (savedInstanceState != null) {
            restoreActivityState(savedInstanceState);
        }
        Bundle args = new Bundle();
        // The code goes to the loader under the key that onCreateLoader reads back.
        args.putLong(FailedInstallationDetailLoader.PARAM_KEY_OPERATION_CODE, operationCode);
        // If a loader with this id already exists, as after a configuration change, it is reused
        // and these args are ignored. Its cached result is delivered again instead of being
        // fetched anew, and its dialogs now go to this activity.
        ((FailedInstallationDetailLoader) getSupportLoaderManager().initLoader(FAILEDINSTALLATION_DETAIL_LOADER_ID, args, this)).setActivity(this);

        // Maps each drawer section to its screen. FAILED_INSTALLATION only closes the drawer and
        // LOGOUT starts the logout flow, so both of them leave intent null.
        setDrawerItemCallbacks(new DrawerItemCallbacks() {
            @Override
            public boolean onDrawerItemSelected(MenuSectionType type) {
                Intent intent = null;
                switch (type) {
                    case HOME:
                        intent = new Intent(FailedInstallationDetailActivity.this, HomeActivity.class);
                        break;
                    case BINDING:
                        intent = new Intent(FailedInstallationDetailActivity.this, SelectBindingActivity.class);
                        break;
                    case TEST:
                        intent = new Intent(FailedInstallationDetailActivity.this, OperationsActivity.class);
                        break;
                    case QUALITY_IMPLEMENTATION:
                        intent = new Intent(FailedInstallationDetailActivity.this, SelectQualityImplementation.class);
                        break;
                    case DOCUMENTS_COLLECTION:
                        intent = new Intent(FailedInstallationDetailActivity.this, SelectDataCollectionActivity.class);
                        break;
                    case MAINTENACE:
                        intent = new Intent(FailedInstallationDetailActivity.this, SelectMaintenanceActivity.class);
                        break;
                    case UNINSTALLATION:
                        intent = new Intent(FailedInstallationDetailActivity.this, SelectUninstallationsActivity.class);
                        break;
                    case MASSIVE_INSTALLATION:
                        intent = new Intent(FailedInstallationDetailActivity.this, SelectMassiveInstallationsActivity.class);
                        break;
                    case FAILED_INSTALLATION:
                        toggleNavigationDrawer();
                        break;
                    case TICKET_MANAGEMENT:
                        intent = new Intent(FailedInstallationDetailActivity.this, SelectTicketManagementActivity.class);
                        break;
                    case SHIPPINGS:
                        intent = new Intent(FailedInstallationDetailActivity.this, ShippingsActivity.class);
                        break;
                    case PROFILE:
                        intent = new Intent(FailedInstallationDetailActivity.this, ProfileActivity.class);
                        break;
                    case LOGOUT:
                        ViewHelper.startLogout(FailedInstallationDetailActivity.this);
                        break;
                }
                // Navigation starts only for a section other than LOGOUT and MAINTENACE that
                // produced an intent. The drawer is closed and the last locked operation is
                // unlocked first, and CLEAR_TOP reuses an existing instance of the target in the
                // task.
                if (type != MenuSectionType.LOGOUT && type != MenuSectionType.MAINTENACE && intent != null) {
                    toggleNavigationDrawer();
                    CobraApplication.unlockLastLockedOperation();
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Any loading dialog still on screen is dismissed, whichever section was picked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return false;
            }
        });

    }


    /**
     * The code is saved only when it is known. When the key is absent, onCreate and
     * restoreActivityState leave operationCode as it is.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogWrapper.d("instance state saved!");
        if (operationCode != null) {
            savedInstanceState.putLong(KEY_OPERATION_CODE, operationCode);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Called from onCreate only with a non-null bundle. It invokes the superclass restore
     * directly, then reloads operationCode from KEY_OPERATION_CODE.
     */
    protected void restoreActivityState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogWrapper.d("restoring Activity state ...");
        if (savedInstanceState.containsKey(KEY_OPERATION_CODE)) {
            operationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
        }
    }

    /**
     * Runs when an intent reaches this existing instance. setIntent makes updateView read its
     * extras from the new intent. restartLoader discards the old loader and its cached result, so
     * the new code is fetched. Without the extra, both the code and the loader stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
            operationCode = extras.getLong(EXTRA_SELECTED_OPERATION_CODE);
            Bundle args = new Bundle();
            args.putLong(FailedInstallationDetailLoader.PARAM_KEY_OPERATION_CODE, operationCode);

            getSupportLoaderManager().restartLoader(FAILEDINSTALLATION_DETAIL_LOADER_ID, args, this);
        }
    }

    /**
     * A null bundle throws, because the code is required. The dialog appears only when no
     * installation is loaded yet. Otherwise, as on a restart from onNewIntent, the old content
     * stays visible during the fetch.
     */
    @Override
    public Loader<LoaderResult<FailedInstallation>> onCreateLoader(int id, Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
        }
        if (failedinstallation == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);
            LogWrapper.w(TAG, "Reloading from server operation");
        } else {
            LogWrapper.w(TAG, "Loading operations phases from DB;");
        }
        // getLong yields 0 if the key is missing. This local variable shadows the field of the
        // same name.
        long operationCode = args.getLong(FailedInstallationDetailLoader.PARAM_KEY_OPERATION_CODE);
        FailedInstallationDetailLoader failedInstallationDetailLoader = new FailedInstallationDetailLoader(FailedInstallationDetailActivity.this, operationCode);
        return failedInstallationDetailLoader;
    }

    /**
     * Null data, or data equal to loaderRes, is skipped. Only a non-error result from this loader
     * updates failedinstallation and redraws. The dialog is dismissed in every case.
     */
    @Override
    public void onLoadFinished(Loader<LoaderResult<FailedInstallation>> loader, LoaderResult<FailedInstallation> result) {
        int loaderId = loader.getId();
        if (result.getData() != null) {
            // Example: after a rotation the new instance has loaderRes null, so the loader's
            // cached result counts as new and fills the screen. On a plain restart of the same
            // instance, the same object comes back, is equal, and is skipped.
            if (!result.getData().equals(loaderRes)) {
                loaderRes = result.getData();
                if (loaderId == FAILEDINSTALLATION_DETAIL_LOADER_ID && !result.isError()) {
                    failedinstallation = result.getData();
                    LogWrapper.w(TAG, "Operation loaded from server");

                    updateView();
                }
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Redraws from the current failedinstallation, which is not cleared here, so the last loaded
     * content stays on screen.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult<FailedInstallation>> loaderResultLoader) {
        if (loaderResultLoader.getId() == FAILEDINSTALLATION_DETAIL_LOADER_ID) {
            updateView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }


    /**
     * Default back handling runs first, then the unlock. This covers both the system back key and
     * the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CobraApplication.unlockLastLockedOperation();
    }

    /**
     * Does nothing until an installation has been loaded. The intent extras take precedence over
     * the server values for the four overlaid fields. The list gets a new ErrorAdapter on every
     * call.
     */
    private void updateView() {
        GenericTopDetail genericTopDetail = (GenericTopDetail) findViewById(R.id.generic_top_detail);
        if (failedinstallation!=null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(PRODUCT_NAME))
                    failedinstallation.setProductName(extras.getString(PRODUCT_NAME));
                if (extras.containsKey(INSTALLATION_SITE))
                    failedinstallation.setInstallationSite(extras.getString(INSTALLATION_SITE));
                if (extras.containsKey(OPERATION_PLACE)) {
                    // The OPERATION_PLACE extra must hold a serialized OperationPlace; any other
                    // type fails this cast.
                    OperationPlace place = (OperationPlace) extras.getSerializable(OPERATION_PLACE);
                    failedinstallation.setOperationPlace(place);
                }
                if (extras.containsKey(SERIAL_NUMBER))
                    failedinstallation.setserialNumber(extras.getString(SERIAL_NUMBER));
            }
            genericTopDetail.setFailedInstallationDetail(failedinstallation);

            ListView list = (ListView) findViewById(R.id.list_failedinstallation_detail);
            ErrorAdapter adapter = new ErrorAdapter(this);
            list.setAdapter(adapter);
            ArrayList<Object> rows = new ArrayList<>();

            // The header row is added only when there is at least one error, and rows mixes it
            // with the error entries as plain Objects. Example: three errors give four rows with
            // the header first; no errors give an empty list.
            if (failedinstallation.getErrorsList() != null && failedinstallation.getErrorsList().size() > 0) {
                MaintenanceAnomalyHeader errorsHeader = new MaintenanceAnomalyHeader();
                errorsHeader.setHeader(getString(R.string.failedinstallations_errors_header));
                rows.add(errorsHeader);
                for (int i = 0; i < failedinstallation.getErrorsList().size(); i++) {
                    rows.add(failedinstallation.getErrorsList().get(i));
                }
            }
            adapter.setObjects(rows);
        }
    }


    /**
     * The base hook is overridden with no work, so this screen sets up no filter.
     */
    @Override
    protected void initializeFilter() {
    }

}
