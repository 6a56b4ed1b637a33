/*
 * Shows the detail of one uninstallation, loaded off the UI thread by OperationLoader, and runs
 * two server actions on it: switching the device off and closing the uninstallation. A switch-off
 * request that returns SUCCESS starts a polling cycle. In it a worker thread ticks every 15
 * seconds and a main-thread handler launches one CCN status request per tick, until the device
 * reports off or the tick limit is reached. The loaded Uninstallation is kept in a field that the
 * click listeners, updateView and the status task all read without a null check, so those actions
 * rely on the loader having delivered data first. Leaving the screen through the back paths stops
 * polling by forcing the shared counter to its limit.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations.process;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.GenericTopDetail;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.model.VerificationModel;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.model.uninstallations.Uninstallation;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.MenuHelper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callbacks for its own loader. onCreateLoader decides between a server fetch and a
 * cached result, and onLoadFinished stores the result and refreshes the views.
 */
public class ProcessUninstallationsActivity extends TopBarFragmentActivity implements
        LoaderManager.LoaderCallbacks<Uninstallation> {

    /**
     * Intent extra key carrying the operation code as a long. It is read in onCreate when there is
     * no saved state, and in onNewIntent, where its presence triggers a server reload.
     */
    public final static String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
    /**
     * Loader id taken from an id resource; onLoadFinished and onLoaderReset compare against it
     * before using the data.
     */
    private static final int PUNINSTALLATION_LOADER_ID = R.id.uninstallations_detail_loader_id;
    /**
     * Bundle key under which onSaveInstanceState stores selectedOperationCode, so a recreated
     * activity reuses it instead of the intent extra.
     */
    private static final String STATE_OPERATION_CODE = "STATE_OPERATION_CODE";
    private static final String TAG = ProcessUninstallationsActivity.class.toString();
    private Button operationInfoButton;
    private Handler mHandler;
    private Runnable myRunnable;
    private Thread mThread;
    /**
     * Number of polling ticks so far. It is volatile because the worker thread increments it while
     * the main thread reads it and, to stop polling early, sets it to timeTorepeatPolling.
     */
    private volatile int counter = 0;
    /**
     * Tick limit for one polling cycle; with the 15-second sleep, 20 ticks bound a cycle to about
     * 300 seconds.
     */
    private int timeTorepeatPolling = 20;
    private Button endTestButton;
    private TextView externalDossierId;
    private Button switchOffButton;
    /**
     * Each click or tick replaces these references with a new task instance, since an AsyncTask
     * can be executed only once.
     */
    private GetSwitchOffDeviceTask switchOffTask;
    private GetCloseUninstallationTask closeTask;
    private GetCcnSusanStatusTask ccnStatusTask;
    private LoadingDialog loadingDialog;
    /**
     * Operation code of the shown uninstallation; it stays 0 if neither saved state nor the intent
     * extra supplies one.
     */
    private long selectedOperationCode;
    /**
     * Last non-null result delivered by the loader. It is null until then and is read without a
     * null check by the click listeners, updateView and the status task.
     */
    private Uninstallation uninstallation;
    private TextView plate;
    private TextView model;
    private TextView factoryKitCode;
    private TextView companyName;
    private TextView productName;
    private TextView operationTypeDescription;
    private TextView serialNumber;
    private Button backButton;
    private LinearLayout operationPlaceContainer;
    private ImageView operationPlaceIcon;
    private TextView operationPlaceLbl;
    private TextView installationSite;
    private Phase lastCommandPhase;
    private ImageView powerIcon;
    private TextView labelPowerIcon;
    private TextView lbUninstallMsg;
    private View switchOffStatusContainer;
    private boolean firstLoading = true;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong(STATE_OPERATION_CODE, selectedOperationCode);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void initializeFilter() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        startForegroundSyncJob();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts one polling cycle after a successful switch-off request. A worker thread sleeps 15
     * seconds, increments counter and posts myRunnable to mHandler. myRunnable sends an empty
     * message, and handleMessage runs on the main thread and either starts a GetCcnSusanStatusTask
     * or, at the limit, ends the cycle. The worker first reads mHandler and myRunnable after its
     * first sleep, by which time both have been reassigned below, so their setup after start()
     * relies on that delay.
     */
    protected void pollingRequest() {
        // Resets the tick count, so a new cycle runs its full 20 ticks even after an earlier cycle
        // or an early stop left counter at the limit.
        counter = 0;
        // Placeholder handler, replaced a few lines below before the worker reads the field after
        // its first sleep.
        mHandler = new Handler();
        mThread = new Thread(new Runnable() {
            public void run() {
                // The loop ends once counter reaches the limit, either by its own increments or
                // because the main thread set it. A stop during a sleep still lets that iteration
                // run: with counter forced to 20 mid-sleep, it becomes 21 and is posted, and
                // handleMessage treats it as the end.
                while (counter < timeTorepeatPolling) {
                    try {
                        // Any exception from the sleep, the increment or the post is swallowed,
                        // and the loop simply re-checks counter.
                        Thread.sleep(15 * 1000);
                        counter++;
                        mHandler.post(myRunnable);
                    } catch (Exception e) {
                    }
                }
                return;
            }
        });
        mThread.start();

        // declare the handler that requests the CCN status on each tick
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The worker increments counter just before posting, so the last tick arrives here
                // at the limit. Example: the post on tick 20 is handled with counter 20,
                // which ends polling. Reaching the limit also re-enables the switch-off button and
                // dismisses the loading dialog. This includes the case where a status update
                // forced counter to the limit.
                if (counter >= timeTorepeatPolling) {
                    switchOffButton.setEnabled(true);
                    loadingDialog.dismiss();
                    // Drops any myRunnable still queued so no further status request starts from
                    // this cycle.
                    mHandler.removeCallbacks(myRunnable);
                    try {
                        // Blocks the main thread until the worker exits. The worker has already
                        // posted its last tick and its loop check now fails, so it is ending.
                        mThread.join();
                    } catch (InterruptedException e) {
                        LogWrapper.e(TAG, e.getLocalizedMessage());
                    }
                } else {
                    // Raw list carrying the CCN as its single element, which GetCcnSusanStatusTask
                    // reads at index 0.
                    ArrayList param = new ArrayList();
                    param.add(uninstallation.getCcn());
                    LogWrapper.e("Contatore: " + counter);
                    ccnStatusTask = new GetCcnSusanStatusTask();
                    ccnStatusTask.execute(param, null, null);
                }
            }
        };

        // Posted by the worker on each tick; it only forwards to handleMessage through a message.
        // The message payload is unused, because handleMessage reads only counter.
        myRunnable = new Runnable() {
            public void run() {
                Message m = new Message();
                m.obj = "";
                mHandler.sendMessage(m);
            }
        };
    }

    /**
     * Restores the operation code, binds the views, wires the top bar and the three buttons, then
     * starts or reconnects to the loader, whose result fills the views in onLoadFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_uninstallation);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Saved state takes priority over the launch intent. The saved value keeps a code set by
        // onNewIntent, while getIntent still returns the original launch intent.
        if (savedInstanceState != null) {
            selectedOperationCode = savedInstanceState.getLong(STATE_OPERATION_CODE);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
                selectedOperationCode = extras.getLong(EXTRA_SELECTED_OPERATION_CODE);
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.action_logout));

        plate = (TextView) findViewById(R.id.op_plate);
        model = (TextView) findViewById(R.id.op_model);
        companyName = (TextView) findViewById(R.id.company_name);
        productName = (TextView) findViewById(R.id.product_name);
        operationTypeDescription = (TextView) findViewById(R.id.operation_type_description);
        externalDossierId = (TextView) findViewById(R.id.externalDossierId);
        factoryKitCode = (TextView) findViewById(R.id.op_factorykitcode);
        serialNumber = (TextView) findViewById(R.id.serial_number);
        operationPlaceContainer = (LinearLayout) findViewById(R.id.operationPlaceContainer);
        operationPlaceIcon = (ImageView) findViewById(R.id.operationPlaceIcon);
        operationPlaceLbl = (TextView) findViewById(R.id.operationPlaceLbl);
        installationSite = (TextView) findViewById(R.id.installationSite);
        powerIcon = (ImageView) findViewById(R.id.power_icon);
        labelPowerIcon = (TextView) findViewById(R.id.label_power_icon);

        showTopBarNotifications();
        listenForNewNotifications(false);

        showTopBarOptionsButton();

        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToOperationsList();
            }
        });

        showTopBarSosIcon();
        switchOffButton = (Button) findViewById(R.id.switch_off_button);
        // Initial visibility follows the role function. updateView later shows or hides the button
        // again from the CCN statuses for operations that are not on-demand.
        switchOffButton.setVisibility(PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_UNINSTALLATION_RESET) ? View.VISIBLE : View.GONE);
        switchOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog stays up for the switch-off request and, on success, for the
                // polling cycle. It is dismissed by GetSwitchOffDeviceTask on failure, by the
                // status task when the device reports off, or by handleMessage when the cycle
                // ends.
                loadingDialog = new LoadingDialog();
                loadingDialog.show(ProcessUninstallationsActivity.this);
                // Disabled so a second switch-off cannot start while one is in flight; it is
                // re-enabled on failure or when handleMessage ends the polling cycle.
                switchOffButton.setEnabled(false);
                ArrayList param = new ArrayList();
                // The switch-off task receives the operation code; only the status requests during
                // polling use the CCN.
                param.add(uninstallation.getOperationCode());
                switchOffTask = new GetSwitchOffDeviceTask();
                switchOffTask.execute(param, null, null);
            }
        });
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedHandler();
            }
        });
        endTestButton = (Button) findViewById(R.id.bt_end_test);
        endTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the operation code to the close service. A SUCCESS reply shows a
                // confirmation and finishes the activity; errors are reported inside the task.
                ArrayList param = new ArrayList();
                param.add(uninstallation.getOperationCode());
                closeTask = new GetCloseUninstallationTask();
                closeTask.execute(param, null, null);
            }
        });

        switchOffStatusContainer = findViewById(R.id.switchOffStatusContainer);
        lbUninstallMsg = (TextView) findViewById(R.id.lbUninstallMsg);

        // Prepare the loader that loads the operation data in background
        Bundle loaderArgs = new Bundle();
        // If a loader with this id already exists, for example after rotation, initLoader reuses
        // it and ignores these args. The cast plus setActivity then points that loader's dialogs
        // at this new activity instance.
        loaderArgs.putLong(OperationLoader.PARAM_KEY_INSTALLER_ID, PFmanager.getInstance().getInstallerId());
        loaderArgs.putLong(OperationLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode);
        ((OperationLoader) getSupportLoaderManager().initLoader(PUNINSTALLATION_LOADER_ID, loaderArgs, this)).setActivity(this);

        // When a new loader was created, onCreateLoader has already assigned loadingDialog before
        // this line; when an existing loader was reused, the field can still be null here.
        MenuHelper.setDrawableMenuBehaviour(ProcessUninstallationsActivity.this, MenuSectionType.UNINSTALLATION, loadingDialog);
    }

    /**
     * Handles a new operation code sent to the running activity. restartLoader discards the
     * current loader, and with the reload flag set onCreateLoader fetches from the server and
     * shows the loading dialog. An intent without the extra leaves the screen unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
            selectedOperationCode = extras.getLong(EXTRA_SELECTED_OPERATION_CODE);
            // Reload from server the selected operation
            Bundle args = new Bundle();
            args.putLong(OperationLoader.PARAM_KEY_INSTALLER_ID, PFmanager.getInstance().getInstallerId());
            args.putLong(OperationLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode);
            args.putBoolean(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER, true);

            getSupportLoaderManager().restartLoader(PUNINSTALLATION_LOADER_ID, args, this);
        }
    }

    /**
     * Called by initLoader or restartLoader. It chooses a server fetch unless data is already held
     * and no reload was requested, so the first creation fetches because uninstallation is still
     * null. Example: a rotation that reuses the existing loader never reaches here, while
     * onNewIntent passes RELOAD_FROM_SERVER true and forces a fetch.
     */
    @Override
    public Loader<Uninstallation> onCreateLoader(int id, Bundle args) {
        boolean shouldLoadFromServer = false;

        // The args are required because the installer id and operation code come only from them.
        if (args == null) {
            throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
        } else {
            // Cached path: an OperationLoader created with reloadFromServer false returns its own
            // loadedOperation. That is null in a new instance, so onLoadFinished then keeps the
            // current view.
            if (uninstallation != null && (!args.containsKey(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER) || !args
                    .getBoolean(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER))) {
                shouldLoadFromServer = false;
                LogWrapper.w(TAG, "Loading operations phases from DB;");

            } else {
                // Show loading Dialog
                loadingDialog = new LoadingDialog();
                // onLoadFinished dismisses this dialog only for a non-null result.
                loadingDialog.show(this);

                shouldLoadFromServer = true;
                LogWrapper.w(TAG, "Reloading from server operation");
            }
        }

        long installerId = args
                .getLong(OperationLoader.PARAM_KEY_INSTALLER_ID);
        long operationCode = args
                .getLong(OperationLoader.PARAM_KEY_OPERATION_CODE);

        // The loader keeps this activity as the context for its error dialogs until setActivity
        // replaces it.
        return new OperationLoader(this, installerId, operationCode,
                shouldLoadFromServer);
    }

    /**
     * Stores the delivered uninstallation, which the click listeners and polling read later, and
     * redraws the views. A null result returns before the dismissal below, so the loading dialog
     * stays up.
     */
    @Override
    public void onLoadFinished(Loader<Uninstallation> loader, Uninstallation data) {
        if (loader.getId() == PUNINSTALLATION_LOADER_ID) {
            if (data == null) {
                return;
            }
            uninstallation = data;
            updateView(data);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * updateView(null) changes nothing, so a reset leaves the last shown data on screen.
     */
    @Override
    public void onLoaderReset(Loader<Uninstallation> loader) {
        if (loader.getId() == PUNINSTALLATION_LOADER_ID) {
            updateView(null);
        }
    }

    /**
     * Refreshes the detail header and the power status. For UNINST_ONDEMAND operations it hides
     * the switch-off status area and allows closing at once. For other types the power label,
     * switch-off visibility and end-test availability follow the CCN statuses. A null operation
     * changes nothing.
     */
    private void updateView(Uninstallation operation) {
        String colorName = "red";
        if (operation != null) {
            GenericTopDetail genericTopDetail = (GenericTopDetail) findViewById(R.id.generic_top_detail);
            genericTopDetail.setUninstallatioDetail(operation);
            if ("UNINST_ONDEMAND".equalsIgnoreCase(operation.getOperationType())) {
                lbUninstallMsg.setVisibility(View.VISIBLE);
                switchOffStatusContainer.setVisibility(View.GONE);
                endTestButton.setEnabled(true);
            } else {
                // The statuses are read from the field, not the parameter. Every caller here
                // passes either null, which skips this block, or the same object as the field.
                String contractStatus = uninstallation.getContractCcnStatus();
                String deviceStatus = uninstallation.getDeviceCcnSatus();

                // ON means contract ACTIVATED with device NORMAL, or both SUSPENDED. Example:
                // ACTIVATED with SUSPENDED reads as OFF, so switch-off is hidden and the
                // uninstallation can be closed. The status task uses the same pair as its stop
                // condition.
                if ((contractStatus.equals("ACTIVATED") && deviceStatus.equals("NORMAL")) || (contractStatus.equals("SUSPENDED") && deviceStatus.equals("SUSPENDED"))) {
                    labelPowerIcon.setText("ON");
                    switchOffButton.setVisibility(View.VISIBLE);
                    endTestButton.setEnabled(false);
                    colorName = "green";
                } else {
                    labelPowerIcon.setText("OFF");
                    switchOffButton.setVisibility(View.GONE);
                    endTestButton.setEnabled(true);
                }

            }
            // Builds the drawable name from the colour, so green gives ico_esito_on_green;
            // on-demand operations keep the default red. getIdentifier returns 0 when no drawable
            // has that name.
            int imageResource = CobraApplication.context().getResources().getIdentifier("ico_esito_on_" + colorName, "drawable", CobraApplication.context().getPackageName());
            powerIcon.setImageResource(imageResource);
            updateTopBarNotifications();
        }
    }

    /**
     * Closes the uninstallation on the server by operation code. doInBackground returns the
     * service status on success, or an error text after showing an alert. onPostExecute acts only
     * on the exact string SUCCESS.
     */
    private class GetCloseUninstallationTask extends AsyncTask<ArrayList<Long>, Void, String> {

        @Override
        protected String doInBackground(ArrayList<Long>... params) {
            // The parameter list carries one element, the operation code, as built in the end-test
            // click listener.
            ArrayList<Long> data = params[0];
            Long operationId = data.get(0);
            String status = "";

            try {
                status = MosServices.getCloseUninstallation(operationId);

            } catch (JSONException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
                status = e.getMessage();
                // Parse, lock and generic service errors show an alert that finishes the activity
                // on confirm; the session and permission errors below reset the app instead.
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Error",
                        status, new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            } catch (ResourceRequestException e) {

                // ResourceRequestException, WrongLoginException, ForbiddenException and
                // SessionExpiredException all reset the application on confirm. This one reports
                // getMessage; the other three report their error code.
                status = e.getMessage();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (WrongLoginException e) {
                status = e.getErrorCode();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (ForbiddenException e) {
                status = e.getErrorCode();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (SessionExpiredException e) {
                status = e.getErrorCode();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (OperationLockedException e) {
                status = e.getDescription();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Error",
                        status, new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            } catch (WebServiceException e) {
                status = e.getDescription();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Error",
                        status, new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            }

            // Holds either the service reply or the text of the caught exception. Any value other
            // than SUCCESS makes onPostExecute do nothing further, since an error alert has
            // already been shown.
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            // Any other reply, including a non-SUCCESS reply with no exception, is ignored, and
            // the activity stays open.
            if (status.equals("SUCCESS")) {
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "",
                        getString(R.string.bindings_save_success_android),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Asks the server to switch the device off. A SUCCESS reply starts the polling cycle that
     * watches the CCN status until the device is reported off. Any other reply restores the button
     * and removes the loading dialog.
     */
    private class GetSwitchOffDeviceTask extends AsyncTask<ArrayList<Long>, Void, String> {

        @Override
        protected String doInBackground(ArrayList<Long>... params) {
            ArrayList<Long> data = params[0];
            // The single element is the uninstallation's operation code, as added by the
            // switch-off click listener.
            Long externalDossierId = data.get(0);
            String status = "";

            try {
                status = MosServices.getSwitchOffDevice(externalDossierId);

            } catch (JSONException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
                status = e.getMessage();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Error",
                        status, new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            } catch (ResourceRequestException e) {

                status = e.getMessage();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (WrongLoginException e) {
                status = e.getErrorCode();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (ForbiddenException e) {
                status = e.getErrorCode();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (SessionExpiredException e) {
                status = e.getErrorCode();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessUninstallationsActivity.this);
                            }
                        });
            } catch (OperationLockedException e) {
                status = e.getDescription();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Error",
                        status, new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            } catch (WebServiceException e) {
                status = e.getDescription();
                ViewUtils.showAlertDialog(
                        ProcessUninstallationsActivity.this, "Error",
                        status, new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            // Success does not mean the device is off yet. The dialog and the disabled button stay
            // while pollingRequest checks the status every 15 seconds.
            if (status.equals("SUCCESS")) {
                pollingRequest();
            } else {
                // Covers both a non-SUCCESS reply and a caught exception, whose alert has already
                // been shown.
                switchOffButton.setEnabled(true);
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the contract and device status for a CCN once per polling tick. onPostExecute keeps
     * polling while the pair reads as ON and ends polling once it does not. An empty result counts
     * as an error, except for on-demand operations.
     */
    private class GetCcnSusanStatusTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            ArrayList<String> data = params[0];
            String ccn = data.get(0);
            ArrayList<String> result = new ArrayList<String>();

            // On-demand operations skip the network call; the empty list makes onPostExecute end
            // polling for them.
            if ("UNINST_ONDEMAND".equalsIgnoreCase(uninstallation.getOperationType())) {
                return result;
            }

            try {
                // On success the list holds the contract status at index 0 and the device status
                // at index 1. The caught failures are only logged, leaving the list as filled so
                // far.
                JSONObject jsonResult = MosServices.getSusanCcnStatus(ccn);
                result.add(jsonResult.getString("contractStatus"));
                result.add(jsonResult.getString("deviceStatus"));

            } catch (WebServiceException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            } catch (ResourceRequestException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            } catch (JSONException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // A non-empty list is written into the shared uninstallation before the check, so
            // updateView then reads the fresh values.
            if (result.size() > 0) {
                uninstallation.setContractCcnStatus(result.get(0));
                uninstallation.setDeviceCcnStatus(result.get(1));
                String contractStatus = uninstallation.getContractCcnStatus();
                String deviceStatus = uninstallation.getDeviceCcnSatus();

                // Device still ON: return without touching counter, so the worker's next tick
                // requests the status again while the dialog stays up.
                if ((contractStatus.equals("ACTIVATED") && deviceStatus.equals("NORMAL")) || (contractStatus.equals("SUSPENDED") && deviceStatus.equals("SUSPENDED"))) {
                    return;
                }
                updateView(uninstallation);
                // Forcing counter to the limit ends the worker loop after its current sleep. Its
                // final post reaches handleMessage, which re-enables the switch-off button and
                // dismisses the dialog again.
                counter = timeTorepeatPolling;
                loadingDialog.dismiss();

            } else {
                if ("UNINST_ONDEMAND".equalsIgnoreCase(uninstallation.getOperationType())) {
                    updateView(uninstallation);
                    counter = timeTorepeatPolling;
                    loadingDialog.dismiss();
                } else {
                    // A failed status request for other operation types shows an alert that
                    // finishes the activity on confirm; counter is not changed here.
                    ViewUtils.showAlertDialog(
                            ProcessUninstallationsActivity.this, "", "ERROR",
                            new AlertDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                }
            }
        }
    }

    /**
     * Removes queued ticks and sets counter to the limit, so the worker leaves its loop after its
     * current sleep and one last post.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnable);
            counter = timeTorepeatPolling;
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedHandler();
    }

    /**
     * Shared by the system back key and the on-screen back button. Unlike the top-bar back
     * listener, it also stops any polling before leaving.
     */
    private void onBackPressedHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnable);
            counter = timeTorepeatPolling;
        }
        returnToOperationsList();
    }

    /**
     * Releases the application's last locked operation, then closes this screen; every back path
     * ends here.
     */
    private void returnToOperationsList() {
        CobraApplication.unlockLastLockedOperation();
        finish();
    }

    /**
     * Background loader that loads the operation data without blocking the UI
     */
    private static final class OperationLoader extends AsyncTaskLoader<Uninstallation> {

        /**
         * Bundle keys shared by the activity's args and onCreateLoader. RELOAD_FROM_SERVER is
         * optional, and a missing key counts as no reload.
         */
        public static final String PARAM_KEY_INSTALLER_ID = "com.ralroren.cobrainstallatori.PhasesLoader.INSTALLER_ID";
        public static final String PARAM_KEY_OPERATION_CODE = "com.ralroren.cobrainstallatori.PhasesLoader.OPERATION_CODE";
        public static final String PARAM_KEY_RELOAD_FROM_SERVER = "com.ralroren.cobrainstallatori.PhasesLoader.RELOAD_FROM_SERVER";

        /**
         * Activity used for dialogs, string lookups and finish. Because the class is static, the
         * loader reaches the activity only through this field, which setActivity swaps after
         * recreation.
         */
        private FragmentActivity context;
        /**
         * Last delivered result. onStartLoading redelivers it instead of reloading, and a loader
         * created without reloadFromServer returns it as it is.
         */
        private Uninstallation loadedOperation;
        private VerificationModel currentVerificationModel;
        private boolean reloadFromServer;

        private long installerId;
        private long operationCode;

        public OperationLoader(FragmentActivity context, long installerId, long operationCode, boolean reloadFromServer) {
            super(context);

            this.context = context;
            this.reloadFromServer = reloadFromServer;

            this.installerId = installerId;
            this.operationCode = operationCode;

        }

        /**
         * Points the dialogs and finish calls at the activity now showing this loader's results, as the
         * loader outlives the activity that created it on a configuration change.
         */
        public void setActivity(FragmentActivity context) {
            this.context = context;
        }

        /**
         * Runs on a background thread. Only a loader created with reloadFromServer fetches the
         * detail; otherwise it returns the cached value unchanged. On a caught service error it
         * shows an alert and returns whatever was cached before, which is null for a fresh loader.
         * A JSON error returns null.
         */
        @Override
        public Uninstallation loadInBackground() {
            try {

                if (reloadFromServer) {
                    loadedOperation = MosServices.getUninstallationDetail(operationCode, true);
                }

            } catch (ResourceRequestException ex) {

                // Session and permission failures reset the application on confirm; lock, service
                // and parse failures finish only the activity.
                ViewUtils.showAlertDialog(this.context,
                        "Errore",
                        ex.getMessage(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(OperationLoader.this.context);
                            }
                        });
            } catch (WrongLoginException e) {
                ViewUtils.showAlertDialog(this.context,
                        "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(OperationLoader.this.context);
                            }
                        });
            } catch (ForbiddenException e) {
                ViewUtils.showAlertDialog(this.context,
                        "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(OperationLoader.this.context);
                            }
                        });
            } catch (SessionExpiredException e) {
                ViewUtils.showAlertDialog(this.context,
                        "Errore",
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(OperationLoader.this.context);
                            }
                        });
            } catch (OperationLockedException e) {
                // The lock message combines the localized text with the server error code in
                // parentheses.
                ViewUtils.showAlertDialog(this.context,
                        "Error",
                        context.getResources().getString(R.string.tests_operation_locked_msg_android)
                                + "( " + e.getErrorCode() + " )", new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                context.finish();
                            }
                        });
            } catch (WebServiceException e) {
                ViewUtils.showAlertDialog(this.context,
                        "Error",
                        e.getDescription(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                context.finish();
                            }
                        });
            } catch (JSONException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(this.context,
                        "Errore",
                        context.getString(R.string.error_server_response_not_complete),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                context.finish();
                            }
                        });
                return null;
            }
            return loadedOperation;
        }

        /**
         * Called when the loader starts, including after recreation. A non-null cached result is
         * delivered at once without a new request; otherwise forceLoad runs loadInBackground.
         */
        @Override
        protected void onStartLoading() {
            if (loadedOperation != null) {
                deliverResult(loadedOperation);
            } else {
                forceLoad();
            }
        }

        /**
         * Caches every delivered result before passing it on. onStartLoading redelivers a cached
         * value, but a cached null leads to a new load instead.
         */
        @Override
        public void deliverResult(Uninstallation data) {
            loadedOperation = data;
            super.deliverResult(data);
        }

        /**
         * Cancels an in-flight load when the loader stops; the next onStartLoading redelivers the
         * cache or loads again.
         */
        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        /**
         * Reports the mode fixed at construction.
         */
        public boolean isReloadFromServer() {
            return reloadFromServer;
        }
    }
}
