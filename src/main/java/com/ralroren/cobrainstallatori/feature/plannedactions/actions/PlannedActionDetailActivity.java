/*
 * Shows one planned action fetched by its operation code and lets the installer edit its notes,
 * save them, or go on to a follow-up screen to record a refused, rejected or missed appointment.
 * The code comes from saved state or the launching intent and is passed in a bundle to
 * PlannedActionDetailLoader. onLoadFinished stores the result in plannedAction, and updateView
 * then fills the header and notes field and records originalNotes as the baseline. isNoteChanged
 * compares the field against that baseline, and the text watcher re-runs evaluteOptionButtons on
 * every edit. Saving runs SaveNotesTask off the main thread, and currentAction, set by the button
 * pressed, decides whether a successful save closes the screen or opens
 * PlannedActionDetailMoreActivity.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.ConfirmDialogFragment;
import com.ralroren.cobrainstallatori.customview.GenericTopDetail;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.model.OperationPlace;
import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.MenuUtility;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class PlannedActionDetailActivity extends TopBarFragmentActivity
        implements LoaderManager.LoaderCallbacks<LoaderResult<PlannedAction>> {

    /**
     * Keys read from the launching intent. Apart from the operation code, the four values below
     * are copied onto the loaded action in updateView, replacing what the server returned.
     */
    public static final String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
    public static final String INSTALLATION_SITE = "INSTALLATION_SITE";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String OPERATION_PLACE = "OPERATION_PLACE";

    private static final String TAG = PlannedActionDetailActivity.class.toString();
    private static final int PLANNEDACTION_DETAIL_LOADER_ID = R.id.plannedactions_detail_loader_id;
    private static final String KEY_OPERATION_CODE = "KEY_OPERATION_CODE";
    /**
     * The option picked by the last button press. It is passed by name to the follow-up screen,
     * and SAVE is the one case where a successful save only closes this screen.
     */
    public enum ACTIONS {SAVE, SAVE_REJECT, SAVE_MISSED, SAVE_REFUSED, UNKOWN};
    /**
     * Notes as last loaded, the baseline isNoteChanged compares against. Editing the text back to
     * this exact value counts as unchanged again.
     */
    private String originalNotes = "";

    private PlannedAction plannedAction;
    /**
     * The last data object the loader delivered. onLoadFinished skips re-rendering when an equal
     * object arrives again, so the notes the user has typed are not overwritten.
     */
    private PlannedAction loaderRes;
    private LoadingDialog loadingDialog;
    private Long operationCode;
    private BroadcastReceiver logoutReceiver;
    private EditText txtPlanedActionNotes = null;
    private Button unavailbleButton;
    private Button rejectButton;
    private Button missingButton;
    private Button homeButton;
    private Button saveButton;
    private Button backButton;

    /**
     * Reset to UNKOWN by openModal once the option has been handed to the follow-up screen.
     */
    ACTIONS currentAction = ACTIONS.UNKOWN;

    @Override protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog();
        setContentView(R.layout.activity_plannedaction_detail);

        // The bottom buttons are bound first, because evaluteOptionButtons, which the notes
        // watcher triggers, also sets saveButton.
        initBottomButton();

        unavailbleButton = findViewById(R.id.bt_unavailable_appointment);
        unavailbleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = ACTIONS.SAVE_REFUSED;
                saveIfNecessaryAndGotoNextStep();
            }
        });
        rejectButton = findViewById(R.id.bt_reject_appointment);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = ACTIONS.SAVE_REJECT;
                saveIfNecessaryAndGotoNextStep();
            }
        });
        missingButton = findViewById(R.id.bt_missed_appointment);
        missingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = ACTIONS.SAVE_MISSED;
                saveIfNecessaryAndGotoNextStep();
            }
        });

        txtPlanedActionNotes = findViewById(R.id.txt_planned_action_notes);
        // Each edit re-evaluates the buttons. Before the action is loaded, plannedAction is null
        // and evaluteOptionButtons returns without changing anything.
        txtPlanedActionNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                evaluteOptionButtons();
            }
        });
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // A logout broadcast closes the screen through exit(true), which also unlocks the last
        // locked operation. The receiver is unregistered in onDestroy.
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                exit(true);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.action_logout));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
        // After recreation the code comes from the saved bundle. On a first start it comes from
        // the intent extra, and it stays null if neither holds it.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey(KEY_OPERATION_CODE))
                operationCode =  savedInstanceState.getLong(KEY_OPERATION_CODE);
        } else {
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null && bundle.containsKey(EXTRA_SELECTED_OPERATION_CODE)){
                operationCode = bundle.getLong(EXTRA_SELECTED_OPERATION_CODE);
            }
        }
        showTopBarOptionsButton();
        showTopBarNotifications();
        setTopBarBackButtonListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        showTopBarSosIcon();
        // restoreActivityState reads the same key again and also passes the bundle to
        // super.onRestoreInstanceState.
        if (savedInstanceState!=null){
            restoreActivityState(savedInstanceState);
        }
        Bundle bundle = new Bundle();
        bundle.putLong(PlannedActionDetailLoader.PARAM_KEY_OPERATION_CODE, operationCode);
        // initLoader reuses a surviving loader across recreation, so its cached result is
        // delivered instead of fetched again, and its dialogs now go to this activity.
        ((PlannedActionDetailLoader) getSupportLoaderManager().initLoader(PLANNEDACTION_DETAIL_LOADER_ID, bundle, this)).setActivity(this);

        setDrawerItemCallbacks(MenuUtility.getNewDrawerItemCallbacks(this, MenuSectionType.PLANNED_ACTIONS, loadingDialog, true));
    }

    /**
     * Wires the bottom bar. When the save function is enabled for the role, the save button
     * replaces home. Otherwise the home button unlocks the last locked operation and returns to
     * HomeActivity.
     */
    private void initBottomButton() {
        homeButton = findViewById(R.id.bt_home);
        saveButton = findViewById(R.id.bt_save);
        backButton = findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_SCHEDULED_OPERATION_SAVE)){
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSavePressed();
                }
            });
            homeButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent HomeIntent = new Intent(PlannedActionDetailActivity.this,
                            HomeActivity.class);
                    CobraApplication.unlockLastLockedOperation();
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity and finishes
                    // the activities above it in the task, this one included.
                    HomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(HomeIntent);
                }
            });
            homeButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        LogWrapper.d("instance state saved!");
        // The code is written only when known, which matches the containsKey checks on restore.
        if(operationCode!=null){
            outState.putLong(KEY_OPERATION_CODE, operationCode);
        }
        super.onSaveInstanceState(outState);
    }

    protected void restoreActivityState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogWrapper.d("restoring Activity state ...");
        if(savedInstanceState.containsKey(KEY_OPERATION_CODE))
            operationCode =  savedInstanceState.getLong(KEY_OPERATION_CODE);
    }

    /**
     * When this activity receives a new intent, only an intent carrying an operation code is
     * adopted. An intent without one leaves the current action and loader as they are.
     */
    @Override protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // restartLoader drops the previous loader's cached result and fetches the new code.
        // getIntent() is replaced too, so updateView reads the other extras from the new intent.
        if(bundle!=null && bundle.containsKey(EXTRA_SELECTED_OPERATION_CODE)){
            setIntent(intent);
            operationCode = bundle.getLong(EXTRA_SELECTED_OPERATION_CODE);
            bundle = new Bundle();
            bundle.putLong(PlannedActionDetailLoader.PARAM_KEY_OPERATION_CODE, operationCode);
            getSupportLoaderManager().restartLoader(PLANNEDACTION_DETAIL_LOADER_ID, bundle, this);
        }
    }

    /**
     * The operation code travels only in args, so a call without them cannot build a loader. The
     * loading dialog is shown only when no action has been loaded yet. Once a load has finished, a
     * restart keeps the current view up until the new result arrives. onLoadFinished dismisses the
     * dialog.
     */
    @Override
    public Loader<LoaderResult<PlannedAction>> onCreateLoader(int id, Bundle args) {
        if(args==null)
            throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
        if(plannedAction==null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);
            LogWrapper.w(TAG, "Reloading from server operation");
        }else {
            LogWrapper.w(TAG, "Loading operations phases from DB;");
        }
        long operationCode = args.getLong(PlannedActionDetailLoader.PARAM_KEY_OPERATION_CODE);
        return new PlannedActionDetailLoader(this, operationCode);
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult<PlannedAction>> loader, LoaderResult<PlannedAction> data) {
        final int id = loader.getId();
        // Errors are always handled. Data is handled only when it differs from the last delivered
        // object. For example, when the activity returns to the foreground, the loader replays its
        // cached result, which equals loaderRes, so the typed notes survive. After recreation,
        // loaderRes starts as null, so the new instance does render the replayed result.
        if((data.getData()!=null && !data.getData().equals(loaderRes)) || data.isError()) {
            loaderRes = data.getData();
            if (id == PLANNEDACTION_DETAIL_LOADER_ID) {
                if (!data.isError()) {
                    plannedAction = data.getData();
                    LogWrapper.w(TAG, "Operation loaded from server");
                    updateView();
                } else {
                    // Confirming the error closes the screen. The loader may already have shown
                    // its own dialog for the same failure.
                    ViewUtils.showAlertDialog(this, "Error", data.getError(), new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                }
            }
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<PlannedAction>> loader) {
        // plannedAction still holds the last loaded action, so the view is redrawn from it rather
        // than cleared.
        int id = loader.getId();
        if (id == PLANNEDACTION_DETAIL_LOADER_ID) {
            updateView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    /**
     * A confirmation is asked only when the notes are unsaved. Every path that leaves calls
     * exit(true), which unlocks the last locked operation, and answering no keeps the user here.
     */
    @Override
    public void onBackPressed() {
        if (isNoteChanged()){
            ConfirmDialogFragment.OnCancelListener cancelListener = new ConfirmDialogFragment.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "Stay here!");
                }
            };
            openPopup(new AlertDialogFragment.OnConfirmListener(){
                @Override
                public void onConfirm() {
                    exit(true);
                }
            }, cancelListener);
        } else {
            exit(true);
        }
    }

    //region SAVE
    public void onSavePressed() {
        if (isNoteChanged()){
            currentAction = ACTIONS.SAVE;
            saveNotes();
        } else {
            onBackPressed();
        }
    }

    /**
     * The notes are copied into the model before the upload. On failure, onPostExecute puts
     * originalNotes back into the model, so it matches the last loaded notes again. The loading
     * dialog shown here is dismissed in onPostExecute.
     */
    private void saveNotes() {
        SaveNotesTask task = new SaveNotesTask();
        plannedAction.setInstallerNotes( txtPlanedActionNotes.getText().toString() );
        loadingDialog.show(this);
        task.execute(plannedAction);
    }

    private void closeKeyboard(){
        View v = getCurrentFocus();
        if(v != null) {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The comparison is by string content. The null check covers calls made before onCreate has
     * bound the field.
     */
    private boolean isNoteChanged() {
        if (txtPlanedActionNotes != null){
            return !txtPlanedActionNotes.getText().toString().equals(originalNotes);
        } else {
            return false;
        }
    }

    /**
     * Shared by the three appointment buttons after each sets currentAction. With unsaved notes,
     * the popup's yes first starts saveNotes and its no skips the save. Either answer, like the
     * no-change path, opens the follow-up screen and finishes with exit(false), which does not
     * unlock the operation.
     */
    private void saveIfNecessaryAndGotoNextStep(){

        if (isNoteChanged()){
            ConfirmDialogFragment.OnCancelListener cancelListener = new ConfirmDialogFragment.OnCancelListener() {
                @Override
                public void onCancel() {
                    openModal();
                    exit(false);
                }
            };
            openPopup(new AlertDialogFragment.OnConfirmListener(){
                @Override
                public void onConfirm() {
                    saveNotes();
                    openModal();
                    exit(false);
                }
            }, cancelListener);
        } else {
            openModal();
            exit(false);
        }
    }

    /**
     * Inner class, so onPostExecute runs on the main thread with access to currentAction,
     * loadingDialog and originalNotes of this activity.
     */
    private class SaveNotesTask extends AsyncTask<PlannedAction, Void, Boolean> {
        private String errorMessage;

        @Override
        protected Boolean doInBackground(PlannedAction... params) {
            boolean isSuccess = false;
            try {
                MosServices.mosModifyPlannedAction(params[0]);
                isSuccess = true;
            } catch (WebServiceException | ResourceRequestException e) {
                Log.d(TAG, e.getLocalizedMessage(), e);
                errorMessage = e.getLocalizedMessage();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.dismiss();
            if (result){
                // A plain save closes the screen with exit(true). An appointment option instead
                // finishes with exit(false) and opens the follow-up screen.
                if (currentAction == ACTIONS.SAVE){
                    exit(true);
                } else {
                    exit(false);
                    openModal();
                }
            } else {
                plannedAction.setInstallerNotes(originalNotes);
                Toast.makeText(PlannedActionDetailActivity.this,
                        errorMessage != null ? errorMessage : "Error", Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion SAVE

    private void openPopup(AlertDialogFragment.OnConfirmListener onCOnfirmListener, ConfirmDialogFragment.OnCancelListener onCancelListener){
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setOnConfirmListener(onCOnfirmListener);
        confirmDialogFragment.setOnCancelListener(onCancelListener);
        Bundle confirmArguments = new Bundle();
        confirmArguments.putString("title", getString(R.string.qi_confirm_exit_dialog_title_android));
        confirmArguments.putString("msg", getString(R.string.qi_confirm_exit_message_free));
        confirmArguments.putString("FIELD_CONFIRM_BUTTON_TEXT", getString(R.string.yes));
        confirmArguments.putString("FIELD_CANCEL_BUTTON_TEXT", getString(R.string.no));
        confirmDialogFragment.setArguments(confirmArguments);
        getSupportFragmentManager().beginTransaction().add(confirmDialogFragment, getString(R.string.tag_alert_dialog_fragment)).commit();
    }

    /**
     * Starts the follow-up screen with the operation code, the option name (for example
     * "SAVE_REJECT") and the action's data-changing flag. plannedAction must already be loaded.
     * currentAction is reset afterwards, so a later plain save is not treated as an option.
     */
    private void openModal(){
        Intent in = new Intent(getApplicationContext(), PlannedActionDetailMoreActivity.class);
        in.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", plannedAction.getOperationCode());
        in.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPTION_TYPE", currentAction.toString());
        in.putExtra("com.ralroren.cobrainstallatori.ATA_CHANCGE_ENABLED", plannedAction.isDataChangingEnabled());
        startActivity(in);
        currentAction = ACTIONS.UNKOWN;
    }

    /**
     * The missed and reject buttons are visible only when both the action's flag and the role
     * function allow them. The unavailable button is never hidden here. Enabled states follow
     * isNoteChanged: with notes loaded as "abc", typing "abcd" disables the three options and
     * enables save, and deleting back to "abc" reverses it.
     */
    private void evaluteOptionButtons(){
        if (plannedAction == null) {
            return;
        }
        if (plannedAction.isMissedPlanningEnabled() && PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_SCHEDULED_OPERATION_NOSHOW)){
            missingButton.setVisibility(View.VISIBLE);
        } else {
            missingButton.setVisibility(View.GONE);
        }
        if (plannedAction.isRejectAppointmentEnabled() && PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_SCHEDULED_OPERATION_REJECT)){
            rejectButton.setVisibility(View.VISIBLE);
        } else {
            rejectButton.setVisibility(View.GONE);
        }
        missingButton.setEnabled(!isNoteChanged());
        rejectButton.setEnabled(!isNoteChanged());
        unavailbleButton.setEnabled(!isNoteChanged());
        saveButton.setEnabled(isNoteChanged());
    }

    /**
     * Intent extras override the matching fields of the loaded action before it is shown in the
     * header. Null notes become "", so the field, the model and originalNotes agree and
     * isNoteChanged is false right after a load.
     */
    private void updateView(){
        GenericTopDetail detail = (GenericTopDetail)findViewById(R.id.generic_top_detail);
        if(plannedAction!=null){
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null && bundle.containsKey(PRODUCT_NAME)){
                plannedAction.setProductName(bundle.getString(PRODUCT_NAME));
            }
            if(bundle!=null && bundle.containsKey(INSTALLATION_SITE)){
                plannedAction.setInstallationSite(bundle.getString(INSTALLATION_SITE));
            }
            if(bundle!=null && bundle.containsKey(OPERATION_PLACE)){
                OperationPlace operationPlace = (OperationPlace) bundle.getSerializable(OPERATION_PLACE);
                plannedAction.setOperationPlace(operationPlace);
            }
            if(bundle!=null && bundle.containsKey(SERIAL_NUMBER)){
                plannedAction.setserialNumber(bundle.getString(SERIAL_NUMBER));
            }
            detail.setPlannedAction(plannedAction);

            if(this.plannedAction.getInstallerNotes() == null) this.plannedAction.setInstallerNotes("");
            // setText fires the watcher while originalNotes still holds the old baseline. The
            // evaluteOptionButtons call after originalNotes is updated corrects the button states.
            txtPlanedActionNotes.setText(this.plannedAction.getInstallerNotes());
            originalNotes = this.plannedAction.getInstallerNotes();
            evaluteOptionButtons();
        }
    }

    /**
     * true unlocks the last locked operation before finishing. false leaves it locked and is used
     * when handing off to the follow-up screen.
     */
    private void exit(boolean onError){
        if(onError){
            CobraApplication.unlockLastLockedOperation();
        }
        finish();
    }

    @Override
    protected void initializeFilter() {

    }

    public void onListItemClick(){

    }

    private void enableOptionsButton(){
    }
}
