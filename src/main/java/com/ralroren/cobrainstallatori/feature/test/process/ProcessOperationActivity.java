/*
 * Shows one operation to an installer: its vehicle and device details and its list of phases. From
 * this screen the installer can close the operation, or go back to the operations list with the
 * last worked phase as the result. The operation code comes from the launching intent, a later
 * intent or saved state, and every load goes through the nested OperationLoader. That loader
 * either fetches the operation from the server, sending the local phases that carry a correlation
 * id, or rebuilds only the phases from the local database while keeping the current verification
 * model. onLoadFinished merges the result into the operation field, marks the last commanded phase
 * as the last worked one and redraws the view. After the first load, sync-adapter broadcasts
 * trigger database-only reloads while the screen is resumed, and closing runs a separate service
 * whose outcome comes back through a ResultReceiver.
 */
package com.ralroren.cobrainstallatori.feature.test.process;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.dao.OperationDAO;
import com.ralroren.cobrainstallatori.data.dao.VerificationModelDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.test.process.policy.DynamicVerificationModelPolicy;
import com.ralroren.cobrainstallatori.feature.test.process.service.CloseOperationService;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.VerificationModel;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the phases fragment's callbacks and the loader callbacks for a single operation
 * loader; the operation field is the state both sides share, read by the fragment through
 * getPractice and written by onLoadFinished.
 */
public class ProcessOperationActivity extends TopBarFragmentActivity
        implements PhasesListFragment.Callbacks, LoaderManager.LoaderCallbacks<Operation> {
    /**
     * Class.toString() prefixes the name with "class ", so log lines carry a tag like "class
     * com.ralroren...ProcessOperationActivity" rather than the simple name.
     */
    private static final String TAG = ProcessOperationActivity.class.toString();
    /**
     * Intent extra holding the long operation code to show; read in onCreate on a fresh start and
     * in onNewIntent when the running activity is reused.
     */
    public static final String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
    /**
     * Value of the operation's autonomy flag that, together with the MAINTENANCE type, makes the
     * call center contact area visible in updateView.
     */
    public static final int FG_CHECK_AUTONOMY_MAINTENANCE = 0;
    /**
     * Bundle key under which onSaveInstanceState stores the operation code, so a recreated
     * activity reloads the same operation.
     */
    private static final String STATE_OPERATION_CODE = "STATE_OPERATION_CODE";
    /**
     * A resource id serves as the loader id, so every initLoader and restartLoader call in this
     * class addresses the same loader slot.
     */
    private static final int OPERATION_LOADER_ID = R.id.operation_loader_id;

    private TextView model;
    private TextView factoryKitCode;
    private TextView plate;
    private TextView companyName;
    private TextView deviceSerialNumber;
    private TextView operationTypeDescription;
    private PhasesListFragment phasesListFragment;
    private LinearLayout callCenterContainer;
    private BroadcastReceiver logoutReceiver;
    private Phase lastCommandPhase; //this field is set by PhaseListFragment
    //the operation
    private Operation operation;
    /**
     * Stays zero when neither the intent nor saved state supplies a code, since it is a long field
     * with no other initial value.
     */
    private long selectedOperationCode;
    private ImageButton refreshButton;
    private Button callHelpDeskButton;
    private Button backButton;
    private Button endTestButton;
    private BroadcastReceiver updateOperationsReceiver;
    /**
     * True until the first load finishes. While it is true, onResume neither registers the sync
     * receiver nor reloads, because onCreate has already started the first load and onLoadFinished
     * registers the receiver once that load is done.
     */
    private boolean firstLoading = true;
    /**
     * Shared by server reloads and the end test button; whichever showed a dialog last is the one
     * dismissed by onLoadFinished or by the close result.
     */
    private LoadingDialog loadingDialog;

    /**
     * Registers the sync-completion receiver built in onCreate; called from onLoadFinished on the
     * first load and from onResume afterwards, and undone in onPause.
     */
    private void registerUpdateOperationsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.action_update_operations));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateOperationsReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the code lets onCreate take it from savedInstanceState instead of from the intent
        // after recreation.
        outState.putLong(STATE_OPERATION_CODE, selectedOperationCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initializeFilter() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Riattivo il receiver del sync adapter
        if (!firstLoading) {
            // After a pause, the receiver removed in onPause is added back and a full server
            // reload picks up data that may have changed in the meantime.
            registerUpdateOperationsReceiver();
            refreshView();
        }
        // Runs on every resume, including the first, regardless of firstLoading.
        startForegroundSyncJob();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disattivo il receiver del sync adapter
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateOperationsReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_process_operation);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Recupero il code dell'operazione da visualizzare
        // se viene ricreata la view recupero il code dal bundle, altrimenti
        // dal bundle ricevuto dall'intent
        if (savedInstanceState != null) {
            // The saved code takes priority over the intent extra because onNewIntent may have
            // replaced the code, while getIntent() still returns the original intent.
            selectedOperationCode = savedInstanceState.getLong(STATE_OPERATION_CODE);
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
                selectedOperationCode = b.getLong(EXTRA_SELECTED_OPERATION_CODE);
            }
        }

        // Receiver used to logout
        logoutReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");

                // Close this activity se ricevo l'intent di logout
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.action_logout));
        // Registered here and removed only in onDestroy, so the screen closes on logout even while
        // paused; the loader's session-error path sends this same action.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);

        //  Receiver for the SyncAdapter completion (assure updated data)
        updateOperationsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Broadcast received from SyncAdapter : reloading phases for operation");

                // Uses the same parameters as onCreate but with the reload flag false. Because
                // operation is already set by then, onCreateLoader takes the database path and
                // only the phases are replaced.
                Bundle paramsBundle = new Bundle();
                paramsBundle.putLong(OperationLoader.PARAM_KEY_INSTALLER_ID, PFmanager.getInstance().getInstallerId());
                paramsBundle.putLong(OperationLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode);
                paramsBundle.putBoolean(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER, false);
                // restartLoader discards the current loader and builds a new one through
                // onCreateLoader, so each sync completion starts a fresh load.
                getSupportLoaderManager().restartLoader(OPERATION_LOADER_ID, paramsBundle, ProcessOperationActivity.this);

            }
        };

        callCenterContainer = (LinearLayout) findViewById(R.id.ll_callcenter_container);
        model = (TextView) findViewById(R.id.op_model);
        factoryKitCode = (TextView) findViewById(R.id.op_factorykitcode);
        plate = (TextView) findViewById(R.id.op_plate);
        companyName = (TextView) findViewById(R.id.company_name);
        operationTypeDescription = (TextView) findViewById(R.id.operation_type_description);
        deviceSerialNumber = (TextView) findViewById(R.id.serial_number);

        phasesListFragment = (PhasesListFragment) getSupportFragmentManager().findFragmentById(R.id.phases_list_fragment);

        // LOGIC FOR TOP BAR - START
        showTopBarNotifications();
        listenForNewNotifications(false);
        showTopBarOptionsButton();
        // The top bar back arrow, the on-screen back button and the system back key all end in
        // returnToOperationsList, so the list receives the same result whichever one is used.
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToOperationsList();
            }
        });
        showTopBarSosIcon();
        // LOGIC FOR TOP BAR - END

        refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });

        callHelpDeskButton = (Button) findViewById(R.id.call_helpdesk_button);
        // Read once when the screen is created; if it is null, both call buttons below do nothing
        // when tapped.
        final String callNumber = PFmanager.getInstance().getCallCenterBinding();

        // Codice per richiedere il permesso di chiamata
        final ActivityResultLauncher<String> callPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // The launcher must be registered before the activity starts, so it is created
                    // in onCreate and shared by both call buttons; a denied permission leaves the
                    // screen unchanged with no message.
                    if (isGranted) {
                        performCall(callNumber);
                    }
                });

        callHelpDeskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callNumber != null) {
                    // If CALL_PHONE is already granted, the call starts at once; otherwise the
                    // system prompt appears and the launcher callback places the call only if the
                    // user grants it.
                    if (ContextCompat.checkSelfPermission(ProcessOperationActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        performCall(callNumber);
                    } else {
                        callPermissionLauncher.launch(Manifest.permission.CALL_PHONE);
                    }
                }
            }
        });
        // The support view repeats the help desk button's logic with the same number and the same
        // launcher.
        findViewById(R.id.support).setOnClickListener(v -> {
            if (callNumber != null) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    performCall(callNumber);
                } else {
                    callPermissionLauncher.launch(Manifest.permission.CALL_PHONE);
                }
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
                // Closing runs in CloseOperationService; the ResultReceiver passed as an extra
                // brings the outcome back to closeOperationReceiver, which also dismisses the
                // dialog shown below.
                Intent intentService = new Intent(ProcessOperationActivity.this, CloseOperationService.class);
                intentService.putExtra("com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_RESULT_RECEIVER", closeOperationReceiver);
                // The code is read from the loaded operation rather than from
                // selectedOperationCode, so this relies on a load having completed.
                intentService.putExtra("com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_OPERATION_CODE", operation.getOperationCode());
                startService(intentService);
                loadingDialog = new LoadingDialog();
                loadingDialog.show(ProcessOperationActivity.this);
            }
        });

        // The installer id is read from preferences on each load request, so each new loader works
        // for the currently stored installer.
        Bundle paramsBundle = new Bundle();
        paramsBundle.putLong(OperationLoader.PARAM_KEY_INSTALLER_ID, PFmanager.getInstance().getInstallerId());
        paramsBundle.putLong(OperationLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode);
        // No reload flag is set here. onCreateLoader still goes to the server because operation is
        // always null at this point. After a configuration change, initLoader reuses the existing
        // loader and does not create a new one; the reused one is pointed at this activity.
        ((OperationLoader) getSupportLoaderManager().initLoader(OPERATION_LOADER_ID, paramsBundle, this)).setActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle b = intent.getExtras();
        // An intent without the code is ignored, and the current operation stays on screen.
        if (b != null && b.containsKey(EXTRA_SELECTED_OPERATION_CODE)) {
            //NOTA: Ricordati di recuperare il code qui dentro perché dentro OnNewIntent non sarà valorizzato
            selectedOperationCode = b.getLong(EXTRA_SELECTED_OPERATION_CODE);

            Bundle paramsBundle = new Bundle();
            paramsBundle.putLong(OperationLoader.PARAM_KEY_INSTALLER_ID, PFmanager.getInstance().getInstallerId());
            paramsBundle.putLong(OperationLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode);
            // A new code always forces a server reload. Without the flag, the operation field
            // would still hold the previous operation and would steer onCreateLoader to the
            // database path with the old verification model.
            paramsBundle.putBoolean(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER, true);
            getSupportLoaderManager().restartLoader(OPERATION_LOADER_ID, paramsBundle, this);
        }
    }

    @Override
    public Loader<Operation> onCreateLoader(int id, Bundle args) {
        // Creo e inizializzo il Loader
        boolean reloadFromServer = false;
        long installerId;
        long operationCode;
        // The server path is chosen when nothing is loaded yet or when the caller asks for it. For
        // example, operation null with no flag, or operation set with the flag true, both reload
        // from the server; operation set with the flag false or absent reads the phases from the
        // database.
        if (args != null) {
            if (operation == null || (args.containsKey(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER)
                    && args.getBoolean(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER))) {
                reloadFromServer = true;
                // The dialog is shown only for server loads and dismissed in onLoadFinished;
                // database loads from the sync receiver run without it.
                loadingDialog = new LoadingDialog();
                loadingDialog.show(this);
                LogWrapper.w(TAG, "Reloading from server operation");
            } else {
                LogWrapper.w(TAG, "Loading operations phases from DB;");
            }

            installerId = args.getLong(OperationLoader.PARAM_KEY_INSTALLER_ID);
            operationCode = args.getLong(OperationLoader.PARAM_KEY_OPERATION_CODE);
        } else {
            // Every call site in this class passes a bundle; a null one stops here with an
            // exception instead of creating a loader without an operation code.
            throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
        }
        // The current verification model is handed over so the database path can attach it to the
        // phases it reads. On a first load it is null, but that load always goes to the server.
        return new OperationLoader(this, installerId, operationCode, reloadFromServer, operation != null ? operation.getVerificationModel() : null);
    }

    @Override
    public void onLoadFinished(Loader<Operation> loader, Operation loadOperation) {
        // Only the operation loader is handled inside this block; the dialog dismissal and the
        // first-load registration below run for any loader id.
        if (loader.getId() == OPERATION_LOADER_ID) {
            // A null result comes from the loader's error paths. Returning here leaves the loading
            // dialog showing and, on a first load, the sync receiver unregistered, while the
            // loader's own dialog deals with the error.
            if (loadOperation == null) {
                return;
            }
            // On the database path, only the phases are copied into the existing operation and its
            // server fields are kept. Operation is non-null here because onCreateLoader picks this
            // path only when it was already set.
            if (!((OperationLoader) loader).isReloadFromServer()) {
                operation.setPhases(loadOperation.getPhases());
                LogWrapper.w(TAG, "Phases loaded from DB");
            } else {
                // On the server path the whole operation is replaced, and its phase states are
                // then written to the local database so later database reloads see what the server
                // confirmed.
                operation = loadOperation;
                try {
                    // Aggiorno la DB locale con lo stato delle fasi confermato dal server
                    CommandDAO.updateOperationCommands(ProcessOperationActivity.this, operation);
                } catch (ContentProviderException e) {
                    // A failed local write is reported, but the screen still goes on to display
                    // the server data.
                    LogWrapper.e(TAG, e.getLocalizedMessage());
                    ViewUtils.showAlertDialog(this, getString(R.string.error_dialog_title),
                            "Errore nell'aggiornamento locale dello stato delle fasi.");
                }
                LogWrapper.w(TAG, "Operation loaded from server");
                // Setto ticket type and key per assistenza
                setSosTicketInfo(loadOperation.getOperationCode(), TicketType.TEST_BOX_ISSUE,
                        loadOperation.getPlateNumber(), loadOperation.getVin());
            }

            //Pre-caricamento di lastWorkedPhase a partire dall'ultima fase con comando
            if (operation != null && operation.getPhases() != null) {
                // Each phase equal to lastCommandPhase becomes the last worked phase, so with
                // duplicates the last match wins. If nothing matches, the operation keeps its
                // previous last worked phase.
                for (Phase phase : operation.getPhases()) {
                    if (phase.equals(lastCommandPhase)) {
                        operation.setLastWorkedPhase(phase);
                    }
                }
            }

            //updateView va fatto dopo setLastWorkedPhase
            updateView(operation);
        }
        // Dismissed after both loader paths; after a database load, this is whatever dialog an
        // earlier server load or end test left behind, if any.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Se è il primo caricamento abilito il receiver per aggiornare le fasi in caso di ripartenza del syncadapter
        if (firstLoading) {
            firstLoading = false;
            registerUpdateOperationsReceiver();
        }
    }

    @Override
    public void onLoaderReset(Loader<Operation> loader) {
        // A reset passes null, which updateView ignores, so the last data shown stays on screen.
        if (loader.getId() == OPERATION_LOADER_ID) {
            updateView(null);
        }
    }

    /***
     * Reload operation  phases from server and update view
     */
    private void refreshView() {
        // Always forces a server reload; used by the refresh button and by onResume after the
        // first load.
        Bundle paramsBundle = new Bundle();
        paramsBundle.putLong(OperationLoader.PARAM_KEY_INSTALLER_ID, PFmanager.getInstance().getInstallerId());
        paramsBundle.putLong(OperationLoader.PARAM_KEY_OPERATION_CODE, selectedOperationCode);
        paramsBundle.putBoolean(OperationLoader.PARAM_KEY_RELOAD_FROM_SERVER, true);
        getSupportLoaderManager().restartLoader(OPERATION_LOADER_ID, paramsBundle, this);
    }

    /***
     * Methods that updates the view with the data of the given Operation
     *
     * @param operation
     */
    private void updateView(Operation operation) {
        // Ignoring null covers onLoaderReset and keeps the current fields on screen.
        if (operation == null) {
            return;
        }

        //Verifico se è possibile chiudere l'operazione
        DynamicVerificationModelPolicy policy = new DynamicVerificationModelPolicy(operation.getVerificationModel());
        // The policy is built from the operation's own verification model and evaluated against
        // its phases on every redraw.
        policy.canCloseOperation(operation.getPhases());

        // Mostro il call center solo per le manutenzioni non autonome
        if (operation.getFgCheckAutonomy() == FG_CHECK_AUTONOMY_MAINTENANCE && operation.getOperationType().equals(MAINTENANCE)) {
            callCenterContainer.setVisibility(View.VISIBLE);
        } else {
            callCenterContainer.setVisibility(View.GONE);
        }

        // Aggiorno la lista delle phases
        phasesListFragment.onPhasesLoaded(operation.getPhases());

        //inserisco modello veicolo
        model.setText(operation.getModel() != null ? (operation.getModel()) : "");

        //inserisco codice kit
        factoryKitCode.setText(operation.getFactoryKitCode() != null ? (operation.getFactoryKitCode()) : "");

        //inserisco targa veicolo
        plate.setText(operation.getPlateNumber() != null ? (operation.getPlateNumber()) : "");

        // These three fields read the activity's operation field rather than the parameter;
        // onLoadFinished passes that same field, so both refer to one object. A null value hides
        // its view.
        if (this.operation.getDeviceSerialNumber() != null)
            deviceSerialNumber.setText(this.operation.getDeviceSerialNumber());
        else {
            deviceSerialNumber.setVisibility(View.GONE);
        }

        if (this.operation.getCompanyName() != null)
            companyName.setText(this.operation.getCompanyName());
        else {
            companyName.setVisibility(View.GONE);
        }

        if (this.operation.getOperationTypeDescription() != null)
            operationTypeDescription.setText(this.operation.getOperationTypeDescription());
        else {
            operationTypeDescription.setVisibility(View.GONE);
        }
        // LOGIC FOR TOP BAR - START
        updateTopBarNotifications();
        // LOGIC FOR TOP BAR - END
    }


    @Override
    protected void onDestroy() {
        // Only the logout receiver is removed here, because the sync receiver is already removed
        // in onPause.
        super.onDestroy();

        // Unregister just in case
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    /**
     * Loads one operation on a background thread, either from the server or from the local
     * database according to reloadFromServer, which is fixed at construction. It caches its result
     * so that a restarted loader hands it back without reloading, and it reports errors itself
     * through dialogs bound to the activity held in context.
     */
    private static final class OperationLoader extends AsyncTaskLoader<Operation> {

        public static final String PARAM_KEY_INSTALLER_ID = "com.ralroren.cobrainstallatori.PhasesLoader.INSTALLER_ID";
        public static final String PARAM_KEY_OPERATION_CODE = "com.ralroren.cobrainstallatori.PhasesLoader.OPERATION_CODE";
        /**
         * Optional boolean; onCreateLoader treats a missing value as false.
         */
        public static final String PARAM_KEY_RELOAD_FROM_SERVER = "com.ralroren.cobrainstallatori.PhasesLoader.RELOAD_FROM_SERVER";
        /**
         * Used for database access, dialogs and finishing; setActivity replaces it after a
         * configuration change.
         */
        private FragmentActivity context;
        /**
         * Holds the last delivered result; onStartLoading hands it back directly instead of
         * loading again.
         */
        private Operation loadedOperation;
        /**
         * Attached unchanged to the database-path result, since that path builds the Operation
         * from local phases only.
         */
        private VerificationModel currentVerificationModel;
        private boolean reloadFromServer;
        //The params of the WS
        private long installerId;
        private long operationCode;

        public OperationLoader(FragmentActivity context, long installerId,
                               long operationCode, boolean reloadFromServer,
                               VerificationModel currentVerificationModel) {
            super(context);
            this.context = context;
            this.reloadFromServer = reloadFromServer;
            this.installerId = installerId;
            this.operationCode = operationCode;
            this.currentVerificationModel = currentVerificationModel;
        }

        /**
         * Points the dialogs and finish calls at the activity now showing this loader's results, as the
         * loader outlives the activity that created it on a configuration change.
         */
        public void setActivity(FragmentActivity context) {
            this.context = context;
        }

        @Override
        public Operation loadInBackground() {
            List<Phase> dbPhases;
            try {
                // Local phases are read on both paths; on the server path they supply the commands
                // already sent.
                dbPhases = CommandDAO.getPhasesByOperation(context, operationCode);
                if (dbPhases.size() == 0)
                    Log.d(TAG, "ATTENZIONE! Nessuna fase da caricare per l'operationCode " + operationCode + "!!!!");
                if (reloadFromServer) {
                    //Metto a parte solo le fasi che hanno correlation id diverso da null
                    List<Phase> serialisablePhasesList = new ArrayList<>();
                    for (Phase phase : dbPhases) {
                        // Example: of three local phases where two have a correlation id, only
                        // those two are sent to the server. getCommand() is expected to be
                        // non-null for every local phase.
                        if (phase.getCommand().getCorrelationId() != null) {
                            serialisablePhasesList.add(phase);
                        }
                    }
                    // The server returns the full operation, and it becomes this load's result.
                    loadedOperation = MosServices.getOperation(
                            operationCode,
                            serialisablePhasesList,
                            true);

                    //aggiorno verification model
                    VerificationModel newVerificationModel = loadedOperation.getVerificationModel();
                    if (newVerificationModel == null) {
                        // Without a verification model the operation can't be shown, so an error
                        // dialog is shown and the activity closes when it is confirmed.
                        LogWrapper.e(TAG, "No VerificationModel found in the Operation returned by the WS");
                        ViewUtils.showAlertDialog(context, "Errore", "No VerificationModel found in the Operation returned by the WS",
                                new AlertDialogFragment.OnConfirmListener() {

                                    @Override
                                    public void onConfirm() {
                                        context.finish();
                                    }
                                });
                        // Returning null makes onLoadFinished skip the update while the dialog
                        // waits for confirmation.
                        return null;
                    }

                    //Aggiorno il Verification Model se è diverso da quello sulla DB
                    final String vmId = VerificationModelDAO.getVerificationModelId(context, operationCode);
                    // For example, when the stored id is 12 and the server sends 15, the local
                    // operation is deleted and model 15 is stored for this code. If the server
                    // sends 12 or no id at all, the database is left untouched.
                    if (newVerificationModel.getVerificationModelId() != null
                            && !newVerificationModel.getVerificationModelId().equals(vmId)) {
                        LogWrapper.i("Verification Model changed from id = " + vmId
                                + " to id = " + newVerificationModel.getVerificationModelId());
                        // Eliminiamo la pratica completa locale e inseriamo quella nuova dal server
                        OperationDAO.deleteOperation(context, operationCode);
                        VerificationModelDAO.insertVerificationModel(context, operationCode, newVerificationModel);
                        dbPhases = new ArrayList<>();
                    }
                } else {
                    // The database path builds a bare Operation that carries only phases and the
                    // verification model; onLoadFinished copies just the phases into the existing
                    // operation.
                    loadedOperation = new Operation();
                    loadedOperation.setPhases(dbPhases);
                    loadedOperation.setVerificationModel(currentVerificationModel);
                }
            } catch (ResourceRequestException e) {
                // A resource request failure ends the whole session: the logout broadcast closes
                // this activity through its logout receiver, and the login screen starts with
                // FLAG_ACTIVITY_CLEAR_TOP. With no return in this branch, the method returns the
                // previously cached operation, which is null on a fresh loader.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                // Finish application if session expired / wrong login
                CobraApplication.finishSession();
                //Send broadcast to finish activity
                //Fire logout intent
                final Intent intent = new Intent();
                intent.setAction(context.getString(R.string.action_logout));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Riporto l'utente alla schermata di login
                Intent intent2 = new Intent(context, LoginActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2);
                context.finish();
            } catch (OperationLockedException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
                // Caso di pratica in stato bloccata
                String errorMsg = context.getResources().getString(R.string.tests_operation_locked_msg_android)
                        + "( " + e.getErrorCode() + " )";
                // The server's error code is appended in parentheses to the localized locked
                // message, and confirming closes the screen.
                ViewUtils.showAlertDialog(context, "Errore", errorMsg,
                        new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                context.finish();
                            }
                        });
                return null;
            } catch (WrongLoginException e) {
                // Login, permission and session errors show the server's error code and reset the
                // app on confirm. Like the first catch, they fall through and return the cached
                // operation.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (ForbiddenException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (SessionExpiredException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (WebServiceException e) {
                // Any other web service failure shows the exception message and closes the screen
                // on confirm.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, "Errore", e.getMessage(),
                        new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                context.finish();
                            }
                        });
                return null;
            } catch (ContentProviderException e) {
                // A local database failure shows a fixed message and closes the screen on confirm.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, "Errore", "Errore nel database",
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

        // onStartLoading() is called when a loader first starts loading data
        @Override
        protected void onStartLoading() {
            // If we already have cached results, just deliver them now.
            if (loadedOperation != null) {
                deliverResult(loadedOperation);
            } else {
                // forceLoad runs loadInBackground on a worker thread and delivers its return value
                // through deliverResult.
                forceLoad();
            }
        }

        /**
         * Sends the result of the load to the registered listener.
         *
         * @param newOperation The result of the load
         */
        @Override
        public void deliverResult(Operation newOperation) {
            // Caching here is what lets onStartLoading hand back the last result after the
            // activity restarts; a cached null makes the next start load again.
            loadedOperation = newOperation;
            super.deliverResult(loadedOperation);
        }

        // onStopLoading() is called when the loader should stop loading data
        @Override
        protected void onStopLoading() {
            // Stop the loading of data.
            cancelLoad();
        }

        /**
         * Read by onLoadFinished to choose between replacing the operation and copying only its
         * phases.
         */
        public boolean isReloadFromServer() {
            return reloadFromServer;
        }

    }

    /**
     * The Handler is created while the activity is being built on the main thread, so
     * onReceiveResult runs there and can touch views and dialogs.
     */
    private ResultReceiver closeOperationReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // 0: errore del servizio di chiusura, 1: chiusura completata
            if (resultCode == CloseOperationService.ERROR) {
                // An empty code is kept when the service sends none, so the messages below show an
                // empty value.
                String wsErrorCode = "";
                if (resultData.containsKey("com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_RESULT_WS_ERROR_CODE")) {
                    wsErrorCode = resultData.getString("com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_RESULT_WS_ERROR_CODE");
                }

                // Only E02, E03 and E05 get a dialog, which resets the app on confirm; any other
                // type, or a null one, shows nothing.
                if (resultData.containsKey("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_TYPE")) {//Sono in un caso di wsError
                    ServerErrorType errorType = (ServerErrorType) resultData.getSerializable("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_TYPE");
                    if (errorType != null &&
                            (errorType.equals(ServerErrorType.E02)
                                    || errorType.equals(ServerErrorType.E03)
                                    || errorType.equals(ServerErrorType.E05))) {
                        ViewUtils.showAlertDialog(ProcessOperationActivity.this, getString(R.string.error_dialog_title), wsErrorCode, new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(ProcessOperationActivity.this);
                            }
                        });
                    }
                } else {
                    // Without an error type, a generic retry message includes the service's error
                    // code.
                    ViewUtils.showAlertDialog(ProcessOperationActivity.this,
                            getString(R.string.error_dialog_title),
                            "C'è stato un errore nella chiusura della pratica ( "
                                    + wsErrorCode + " ). Riprovare.");
                }
            } else if (resultCode == CloseOperationService.SUCCESS) {
                // On success, the list screen is told to reload all operations instead of updating
                // a single row.
                Intent executionResults = new Intent();
                // 1: pratica chiusa
                executionResults.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT", OperationsActivity.ACTION_RELOAD_OPERATIONS);
                setResult(Activity.RESULT_OK, executionResults);
                finish();
            }
            // Runs for every result code, so the dialog shown by the end test button is dismissed
            // whatever the outcome; it relies on that button having set loadingDialog.
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onBackPressed() {
        onBackPressedHandler();
    }

    private void onBackPressedHandler() {
        // Both the on-screen back button and the system back key arrive here.
        returnToOperationsList();
    }

    /**
     * Method to return  to the Operations list FIRING an activityForResult
     */
    private void returnToOperationsList() {
        //Unlock eventuale pratica bloccata
        CobraApplication.unlockLastLockedOperation();

        // The unlock above runs even when nothing was loaded; with no operation, the screen closes
        // without setting a result.
        if (operation == null) {
            finish();
            return;
        }

        //Escludendo il caso di ultima fase non lavorata ho operation.getLastWorkedPhase() popolata
        Phase lastWorkedPhase = operation.getLastWorkedPhase();

        // With no last worked phase in memory, the content provider is asked for one for this
        // operation; if it has none either, the screen closes without a result.
        if (lastWorkedPhase == null) {

            //Mi vado a far ritornare l'ultima fase lavorata dal contentprovider
            lastWorkedPhase = CommandDAO.getLastWorkedPhase(this, getPractice());

            if (lastWorkedPhase == null) {
                //Se non ho nessuna fase, la pratica è in stato irregolare
                finish();
                return;
            }
        } else {
            // A phase taken from memory gets its check model reloaded from the stored verification
            // model by operation code, phase id and sequence, since its number is sent to the list
            // below.
            lastWorkedPhase.setCheckModel(VerificationModelDAO.getCheckModelByPhase(this, operation.getOperationCode(), lastWorkedPhase.getPhaseId(), lastWorkedPhase.getSequence()));
        }

        //Se sono qui ho l'ultima fase lavorata da comunicare

        Intent data = new Intent();
        // 2: nuova fase lavorata dall'utente
        data.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT", OperationsActivity.ACTION_CHANGE_SINGLE_ITEM);
        // The list uses these extras to update the row for this operation with the new phase id,
        // sequence, check model number and command status.
        data.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_SELECTED_OPERATION_CODE", getPractice().getOperationCode());
        data.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_PHASE_ID", lastWorkedPhase.getPhaseId());
        data.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_PHASE_SEQUENCE", lastWorkedPhase.getSequence());
        data.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_PHASE_NUMBER", lastWorkedPhase.getCheckModel().getNumber());

        data.putExtra("com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_COMMAND_STATUS", lastWorkedPhase != null ? lastWorkedPhase.getCommand().getStatus().getFieldName() : null);

        // RESULT_OK together with ACTION_CHANGE_SINGLE_ITEM lets the operations list refresh one
        // row instead of reloading everything.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Returns the live operation field, which is null until the first load finishes; the same
     * object is handed to every caller.
     */
    @Override
    public Operation getPractice() {
        //ritorno l'operazione con i dati del VM  - aggiornata con stati e altro in caso di richiesta e response da ws
        return operation;
    }

    @Override
    public void setLastCommandPhaseType(Phase lastCommandPhase) {
        // Kept until the next onLoadFinished, where it decides which phase becomes the operation's
        // last worked phase.
        this.lastCommandPhase = lastCommandPhase;
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE, which both call buttons check or request
     * before calling this.
     */
    private void performCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    public void setCanCloseOperation(boolean canCloseOperation) {
        // This is the only place in this class that changes the end test button's enabled state.
        if (canCloseOperation)
        {
            endTestButton.setEnabled(true);
        } else {
            endTestButton.setEnabled(false);
        }
    }

    /**
     * Operation type value compared in updateView; together with the autonomy flag, it decides
     * whether the call center area is shown.
     */
    public static final String MAINTENANCE = "MAINTENANCE";
}
