/*
 * Drives the screen where a quality implementation record is filled in, either for an existing
 * operation (REGULAR_OBD, operation code from the intent) or a free one (FREE_OBD). A loader
 * fetches the record, and updateView builds the device type, manufacturer and model spinners from
 * it and creates the form pager. The pager's page fragments call back into this activity for the
 * shared QualityImplementation, the operation code, cached photo paths and button switching.
 * Moving forward or submitting lets the current page and then the activity write their values to
 * the local record, and submitting starts UploadQualityImplementationService, whose result returns
 * through a ResultReceiver. Leaving by back or by the drawer goes through confirmation dialogs
 * that delete the local data. Photo capture runs in an embedded TakePictureFragment whose result
 * is parked when no page is listening.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.FormViewPager;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.common.camera.OnTakePictureFinishedListener;
import com.ralroren.cobrainstallatori.common.camera.TakePictureFragment;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.ConfirmDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.customview.tabsheader.TabsHeaderItem;
import com.ralroren.cobrainstallatori.customview.tabsheader.TabsHeaderView;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.QualityImplementationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.QIFormFragment;
import com.ralroren.cobrainstallatori.feature.quality.QIFormPagerAdapter;
import com.ralroren.cobrainstallatori.feature.quality.QualityImplementationCameraCallbacks;
import com.ralroren.cobrainstallatori.feature.quality.QualityImplementationHelper;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.quality.compilation.adapter.DeviceTypeAdapter;
import com.ralroren.cobrainstallatori.feature.quality.compilation.adapter.VehicleManufacturerAdapter;
import com.ralroren.cobrainstallatori.feature.quality.compilation.adapter.VehicleModelAdapter;
import com.ralroren.cobrainstallatori.feature.quality.compilation.dialog.QIconfirmExitDialog;
import com.ralroren.cobrainstallatori.feature.quality.compilation.dialog.SkipOBDdialog;
import com.ralroren.cobrainstallatori.feature.quality.compilation.general.QIGeneralFormFragment;
import com.ralroren.cobrainstallatori.feature.quality.compilation.loader.QualityImplementationLoader;
import com.ralroren.cobrainstallatori.feature.quality.compilation.loader.VehicleModelYearLoader;
import com.ralroren.cobrainstallatori.feature.quality.compilation.loader.VehicleModelsLoader;
import com.ralroren.cobrainstallatori.feature.quality.compilation.photos.QIPhotosFormFragment;
import com.ralroren.cobrainstallatori.feature.quality.compilation.service.UploadQualityImplementationService;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.VehicleModel;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.QIFilledValues;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.model.quality.VehicleManufacturer;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StorageUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the state that the form fragments share: they read the QualityImplementation, operation
 * code and photo paths through the callback methods below, and report the OBD flag and button
 * changes back here. The spinners live in the activity layout rather than in the pages, so the
 * activity alone writes their values to the local record.
 */
public class QICompilationActivity extends TopBarFragmentActivity implements QualityImplementationCameraCallbacks, TakePictureFragment.Callbacks, QIGeneralFormFragment.Callbacks, QIPhotosFormFragment.Callbacks, QIFormFragment.Callbacks {
    /**
     * Required on a fresh start; onCreate throws IllegalArgumentException when it is absent. After
     * recreation the type is taken from the saved state instead.
     */
    public static final String EXTRA_QUALITY_IMPLEMENTATION_TYPE = "com.ralroren.cobrainstallatori.EXTRA_QUALITY_IMPLEMENTATION_TYPE";
    /**
     * Read only when the type is REGULAR_OBD, where its absence throws. For FREE_OBD,
     * selectedOperationCode keeps its default of 0, and every DAO call, storage path and service
     * extra then uses 0.
     */
    public static final String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
    private static final String KEY_QUALITY_IMPLEMENTATION_TYPE = "KEY_QUALITY_IMPLEMENTATION_TYPE";
    private static final String KEY_OPERATION_CODE = "KEY_OPERATION_CODE";
    /**
     * One id serves both the REGULAR_OBD initial load and each FREE_OBD reload after a device type
     * change, so restartLoader with this id replaces any earlier detail load instead of running
     * two side by side.
     */
    private static final int QI_DETAIL_LOADER_ID = R.id.qi_detail_loader_id;
    private static final int QI_VEHICLE_MODELS_LOADER_ID = R.id.qi_vehicle_models_loader_id;
    private static final int QI_VEHICLE_MODEL_YEAR_LOADER_ID = R.id.qi_vehicle_model_year_loader_id;
    private static final String KEY_QUALITY_IMPLEMENTATION = "KEY_QUALITY_IMPLEMENTATION";
    private static final String KEY_VEHICLE_MANUFACTURER = "KEY_VEHICLE_MANUFACTURER";
    private Spinner deviceTypeSpinner;
    private Spinner manufacturerSpinner;
    private Spinner modelSpinner;
    private DeviceTypeAdapter deviceTypeAdapter;
    private VehicleManufacturerAdapter manufacturerAdapter;
    private VehicleModelAdapter modelAdapter;
    /**
     * Key for the local record, the photo folder and both service intents. It is saved and
     * restored across recreation under KEY_OPERATION_CODE.
     */
    private long selectedOperationCode;
    /**
     * Set by startTakePictureTask to the fragment that asked for a picture, or by a parked pending
     * action. It is not written to the saved state, which is why onTakePictureFinished may have to
     * park its result.
     */
    private OnTakePictureFinishedListener onTakePictureFinishedListener;
    private TakePictureFragment takePictureFragment;
    /**
     * The four photo paths are read and written by picture type through getCachedImgPath and
     * setCachedImgPath, and each non-null one is carried across recreation.
     */
    private String panoramicImgPath;
    private String coverlessImgPath;
    private String withCoverImgPath;
    private String dongleInstalledImgPath;
    private Button skipOBDbutton;
    private Button nextStepButton;
    private Button backButton;
    private Button submitFormButton;
    private TabsHeaderView tabsHeader;
    private FormViewPager formPager;
    /**
     * Set by a page through setOBDsupported, which also switches between the next and submit
     * buttons, and written as obd_supported in cacheData.
     */
    private boolean isOBDsupported;
    private QualityImplementationType qualityImplementationType;
    private LoadingDialog loadingDialog;
    private QualityImplementation qualityImplementation;
    /**
     * Built in onCreate with a Handler on the main thread's looper, so results from the upload
     * service are handled on the UI thread where the dialogs and views can be touched.
     */
    private ResultReceiver uploadQualityImplementationReceiver;
    /**
     * False only right after recreation. The manufacturer listener then swallows its first
     * callback and sets this back to true, so restoring the spinner does not reload the model
     * list.
     */
    private boolean loadModelsList = true;
    /**
     * Also set on recreation, and cleared by the manufacturer listener on the callback after the
     * one swallowed through loadModelsList. Trace: first callback returns early; second skips the
     * loader and clears this flag; only a third selection restarts the models loader.
     */
    private boolean blockVehicleModelsLoader;
    /**
     * In the model listener, the first REGULAR_OBD callback asks for a year only when the stored
     * model has an id above 0 and no year; each later callback asks every time.
     */
    private boolean isFirstTimeYearSpinnerTriggered = true;
    /**
     * A photo result waiting for a page to receive it. The photos fragment fetches it through
     * getActionPendingWhenNotAlive, runs it with itself as listener, and clears it.
     */
    private QIPhotosFormFragment.ActionPendingWhenNotAlive photoFragmentActionPending;
    private String mCurrentPhotoPath = null;
    private Uri mCapturedImageURI = null;
    /**
     * True after recreation until the first device type selection callback, which then rebuilds
     * the view from the restored record instead of treating the selection as a user change.
     */
    private boolean isActivityRecreated;
    /**
     * Set by a save-and-exit choice just before submitForm(false). On upload success the receiver
     * runs it in place of the success dialog and then clears it. If validation stops the submit,
     * nothing is uploaded and it stays set until an upload succeeds.
     */
    private QIconfirmExitDialog.OnDiscardAndExitListener pendingActionsOnExitListener;
    /**
     * Created once in updateView, and only on the branch that builds the spinners, so it is null
     * until the first such call; every user of it checks for null first.
     */
    private QIFormPagerAdapter formPagerAdapter;
    private static final String CAPTURED_PHOTO_PATH_KEY = "mCurrentPhotoPath";
    private static final String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";
    private static final String KEY_PANORAMIC_IMG_PATH = "KEY_PANORAMIC_IMG_PATH";
    private static final String KEY_COVERLESS_IMG_PATH = "KEY_COVERLESS_IMG_PATH";
    private static final String KEY_WITH_COVER_IMG_PATH = "KEY_WITH_COVER_IMG_PATH";
    private static final String KEY_DONGLE_INSTALLED_IMG_PATH = "KEY_DONGLE_INSTALLED_IMG_PATH";


    @Override
    protected void onResume() {
        super.onResume();
        // startForegroundSyncJob is not declared here, so it comes from the parent activity; it
        // runs on every resume, including the first one after onCreate.
        startForegroundSyncJob();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qi_compilation);

        // Handles both a normal upload and a skip-OBD upload, since startSkipOBDservice and
        // startUploadService pass this same receiver.
        uploadQualityImplementationReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, final Bundle resultData) {

                if (resultCode == UploadQualityImplementationService.ERROR) { // upload failed
                    // Defaults to an empty message, so the alert still shows with only its title
                    // when the service gave no text.
                    String msg = "";
                    if (resultData.containsKey(UploadQualityImplementationService.RESULT_WS_ERROR_MESSAGE))
                        msg = resultData.getString(UploadQualityImplementationService.RESULT_WS_ERROR_MESSAGE);

                    ViewUtils.showAlertDialog(QICompilationActivity.this, getString(R.string.error_dialog_title), msg,
                            new AlertDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // All follow-up actions sit inside this check, so an error
                                    // result without a server error type only closes the alert.
                                    // The three checks below are not exclusive: after a reset for
                                    // E02, E03 or E05 the later checks still run.
                                    if (resultData.containsKey(UploadQualityImplementationService.RESULT_SERVER_ERROR_TYPE)) {
                                        final ServerErrorType serverError = (ServerErrorType) resultData.getSerializable(UploadQualityImplementationService.RESULT_SERVER_ERROR_TYPE);

                                        // getSerializable can return null for a stored null, hence
                                        // the check before comparing.
                                        if (serverError != null && (serverError.equals(ServerErrorType.E02) || serverError.equals(ServerErrorType.E03) || serverError.equals(ServerErrorType.E05)))
                                            CobraApplication.resetApp(QICompilationActivity.this);

                                        if (serverError != null && serverError.equals(ServerErrorType.E010)) {
                                            Intent intent = new Intent(QICompilationActivity.this, SelectQualityImplementation.class);
                                            startActivity(intent);
                                        }

                                        // When the record says registration is not needed,
                                        // updateView shows the skip-OBD dialog again, so after a
                                        // failed skip upload the user is back at that prompt.
                                        if (qualityImplementation.getFilledValues() != null && qualityImplementation.getFilledValues().isFgRegistrationNotNecessary())
                                            updateView(qualityImplementation);
                                    }
                                }
                            });

                } else if (resultCode == UploadQualityImplementationService.SUCCESS) { // upload succeeded
                    // With no pending exit this is a normal submit: after the user confirms, the
                    // local data for the operation is deleted and the selection screen is opened.
                    if (pendingActionsOnExitListener == null) {
                        ViewUtils.showAlertDialog(QICompilationActivity.this, "", getString(R.string.data_collect_save_success_android),
                                new AlertDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        QualityImplementationHelper.deleteQualityImplementationData(QICompilationActivity.this, selectedOperationCode);
                                        Intent intent = new Intent(QICompilationActivity.this, SelectQualityImplementation.class);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        // The listener stored here is one of the without-locking wrappers, which
                        // ignore this argument and pass false. Trace: onDiscardAndExit(true)
                        // reaches the wrapper, which calls the inner listener with false, so no
                        // lock is released, the data is deleted and the chosen screen opens.
                        pendingActionsOnExitListener.onDiscardAndExit(true);
                        // Cleared so that a later successful upload shows the success dialog
                        // instead of running the exit again.
                        pendingActionsOnExitListener = null;
                    }

                }
                // Runs for every result code, including codes other than ERROR and SUCCESS, so the
                // loading dialog never outlives a result.
                removeLoadingDialog();
            }
        };

        // Both loader flags are set before the spinners get listeners, so the callbacks fired by
        // restoring adapters and selections find them already in place.
        if (savedInstanceState != null) {
            isActivityRecreated = true;
            blockVehicleModelsLoader = true;
            loadModelsList = false;
            restoreActivityState(savedInstanceState);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_QUALITY_IMPLEMENTATION_TYPE))
                qualityImplementationType = (QualityImplementationType) extras.getSerializable(EXTRA_QUALITY_IMPLEMENTATION_TYPE);
            else
                throw new IllegalArgumentException("EXTRA_QUALITY_IMPLEMENTATION_TYPE missing");

            // Only REGULAR_OBD works on an existing operation, so only it needs the operation
            // code.
            if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
                if (extras != null && extras.containsKey(EXTRA_SELECTED_OPERATION_CODE))
                    selectedOperationCode = extras.getLong(EXTRA_SELECTED_OPERATION_CODE);
                else
                    throw new IllegalArgumentException("QualityImplementationType is REGULAR_OBD but missing EXTRA_SELECTED_OPERATION_CODE");
            }
        }

        // REGULAR_OBD loads its record at once, on a fresh start and after recreation alike.
        // FREE_OBD starts no load here; its first detail load comes from the device type listener
        // once a non-dummy type is selected.
        if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
            Bundle detailLoaderArgs = new Bundle();
            // These keys must match the ones read in
            // qualityImplementationLoaderCallbacks.onCreateLoader. No device type is passed here,
            // so the loader receives null for it.
            detailLoaderArgs.putLong("OPERATION_CODE", selectedOperationCode);
            detailLoaderArgs.putSerializable("PARAM_KEY_QUALITY_IMPLEMENTATION_TYPE", qualityImplementationType);
            detailLoaderArgs.putBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES", true);
            LoaderManager.getInstance(this).restartLoader(QI_DETAIL_LOADER_ID, detailLoaderArgs, qualityImplementationLoaderCallbacks);
        } else {
            // After recreation the restored record is kept; only a fresh FREE_OBD start begins
            // from an empty one.
            if (savedInstanceState == null)
                qualityImplementation = new QualityImplementation();
        }

        skipOBDbutton = (Button) findViewById(R.id.bt_skip_obd);
        // Offered to REGULAR_OBD only, as updateView sets this button visible only for that type
        // when no model is stored yet. Confirming the dialog starts the skip upload.
        skipOBDbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                SkipOBDdialog dialog = new SkipOBDdialog();

                Bundle args = new Bundle();
                args.putLong("FIELD_OPERATION_CODE", selectedOperationCode);
                dialog.setArguments(args);
                dialog.setOnConfirmListener(new SkipOBDdialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startSkipOBDservice();
                    }

                });
                dialog.show(fm, getString(R.string.tag_skip_obd_fragment));
            }
        });

        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        nextStepButton = (Button) findViewById(R.id.bt_next);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextFormPage();
            }
        });

        submitFormButton = (Button) findViewById(R.id.bt_save);
        submitFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button asks for authorization; the save-and-exit paths call
                // submitForm(false) instead.
                submitForm(true);
            }
        });

        tabsHeader = (TabsHeaderView) findViewById(R.id.tabs_header);
        // The header tabs follow the pager index through setSelectedTab in moveToNextFormPage and
        // goBack.
        List<TabsHeaderItem> items = new ArrayList<>();
        items.add(new TabsHeaderItem(this, "Step 1"));
        items.add(new TabsHeaderItem(this, "Step 2"));
        tabsHeader.setTabItems(items);

        deviceTypeSpinner = (Spinner) findViewById(R.id.deviceTypeSpinner);
        // The spinner calls this once when an adapter is set and again on each selection change,
        // so updateView's setAdapter and setSelection calls also land here.
        deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { // initial selection callback

                DeviceType selectedDeviceType = deviceTypeAdapter.getItem(position);

                // Reached only when savedInstanceState is non-null, as that is the only case that
                // sets the flag, so reading the captured bundle below is safe from null. The
                // restored selection is not treated as a user change.
                if (isActivityRecreated) {
                    isActivityRecreated = false;
                    updateView(qualityImplementation);
                    VehicleManufacturer pendingVehicleManufacturer = (VehicleManufacturer) savedInstanceState.getSerializable(KEY_VEHICLE_MANUFACTURER);
                    if (pendingVehicleManufacturer != null)
                        manufacturerSpinner.setSelection(manufacturerAdapter.getPosition(pendingVehicleManufacturer));
                    return;
                }

                if (selectedDeviceType != null) {
                    // Acts only on a real change. After a FREE_OBD load, onLoadFinished stores the
                    // loaded device type before updateView reselects it, so this check sees no
                    // change and no second load starts.
                    if (qualityImplementation.getDeviceType() == null || !qualityImplementation.getDeviceType().equals(selectedDeviceType)) {
                        qualityImplementation.setDeviceType(selectedDeviceType);
                        qualityImplementation.getFilledValues().setQualityImplementationCode(selectedDeviceType.getCode());
                        // A dummy type under FREE_OBD empties the manufacturer and model spinners.
                        // Under REGULAR_OBD a dummy type falls to the else branch and is passed to
                        // the current page like any other.
                        if (selectedDeviceType.isDummy() && qualityImplementationType.equals(QualityImplementationType.FREE_OBD))
                            clearMainInfoPanel();
                        else {
                            // FREE_OBD reloads the record for the new device type; the page is
                            // told of the change in onLoadFinished once that load is done.
                            if (qualityImplementationType.equals(QualityImplementationType.FREE_OBD)) {
                                Bundle detailLoaderArgs = new Bundle();
                                detailLoaderArgs.putLong("OPERATION_CODE", selectedOperationCode);
                                detailLoaderArgs.putSerializable("PARAM_KEY_QUALITY_IMPLEMENTATION_TYPE", qualityImplementationType);
                                detailLoaderArgs.putBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES", true);
                                detailLoaderArgs.putSerializable("PARAM_KEY_DEVICE_TYPE", selectedDeviceType);
                                getSupportLoaderManager().restartLoader(QI_DETAIL_LOADER_ID, detailLoaderArgs, qualityImplementationLoaderCallbacks);
                            }
                            // REGULAR_OBD keeps its loaded record and only tells the current page
                            // directly.
                            if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD) && formPagerAdapter != null && formPagerAdapter.getCurrentFragment() != null)
                                formPagerAdapter.getCurrentFragment().onDeviceTypeChanged(selectedDeviceType);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // FREE_OBD gets every device type at once, so the first selection callback can start the
        // first load. updateView later replaces this adapter, and for REGULAR_OBD it drops
        // OBD_EMBEDDED.
        if (qualityImplementationType.equals(QualityImplementationType.FREE_OBD)) {
            deviceTypeAdapter = new DeviceTypeAdapter(this, R.layout.standard_spinner_item);
            for (DeviceType type : DeviceType.values()
            ) {
                deviceTypeAdapter.add(type);
            }
            deviceTypeSpinner.setAdapter(deviceTypeAdapter);
        }

        modelSpinner = (Spinner) findViewById(R.id.model_spinner);
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { // initial selection callback
                // Position 0 is always the blank VehicleModel added first by updateView and by the
                // models loader.
                VehicleModel selectedModel = modelAdapter.getItem(position);
                if (selectedModel != null) {

                    // A model not open to survey is recorded in the filled values, then the
                    // spinner is moved back to position 0. That reselection calls this listener
                    // again, and only an entry with id 0 or one open to survey passes the check
                    // below and is stored.
                    // The spinner is moved only when it is not already at 0: as on a device, where
                    // reselecting the same position fires nothing, and not in a loop on hosts that
                    // fire on every setSelection.
                    if (!selectedModel.isModelAvailableToSurvey()) {
                        if (position != 0)
                            modelSpinner.setSelection(0);
                        qualityImplementation.getFilledValues().setVehicleModel(selectedModel);
                    }

                    // Checked after the unavailable-model branch above, so a model not open to
                    // survey reaches this block only if its id is 0.
                    if (qualityImplementation.getFilledValues() != null && (selectedModel.getModelId() == 0 || selectedModel.isModelAvailableToSurvey())) {

                        // Only REGULAR_OBD asks the server for a model year.
                        if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
                            Bundle yearsLoaderArgs = new Bundle();
                            // Trace of the first callback: stored model with id 42 and year 0 asks
                            // for the year of the selected model; stored id 42 with year 2015 asks
                            // for nothing; no stored model asks for nothing. On later callbacks
                            // the selected model's id is always sent, even 0 for the blank entry.
                            if (!isFirstTimeYearSpinnerTriggered || (qualityImplementation.getFilledValues().getVehicleModel() != null && qualityImplementation.getFilledValues().getVehicleModel().getModelId() > 0 && qualityImplementation.getFilledValues().getVehicleModel().getModelYear() <= 0)) {
                                yearsLoaderArgs.putLong(VehicleModelYearLoader.PARAM_KEY_VEHICLE_MODEL_ID, selectedModel.getModelId());
                            }
                            if (isFirstTimeYearSpinnerTriggered) {

                                isFirstTimeYearSpinnerTriggered = false;
                            }
                            // The year is asked for only when a model id was put in the arguments.
                            if (yearsLoaderArgs.containsKey(VehicleModelYearLoader.PARAM_KEY_VEHICLE_MODEL_ID))
                                getSupportLoaderManager().restartLoader(QI_VEHICLE_MODEL_YEAR_LOADER_ID, yearsLoaderArgs, vehicleModelYearLoaderCallbacks);

                        }
                        // Stored after the year load has been started; the year result is later
                        // written onto whichever model the filled values hold when it arrives.
                        qualityImplementation.getFilledValues().setVehicleModel(selectedModel);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        manufacturerSpinner = (Spinner) findViewById(R.id.brandSpinner);
        // REGULAR_OBD shows only the manufacturer of the loaded record, so the spinner is locked;
        // only FREE_OBD gets a listener below.
        if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD))
            manufacturerSpinner.setEnabled(false);
        else
            manufacturerSpinner.setEnabled(true);
        if (qualityImplementationType.equals(QualityImplementationType.FREE_OBD)) {
            manufacturerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { // initial selection callback
                    if (!loadModelsList) {
                        loadModelsList = true;
                        return;
                    }

                    VehicleManufacturer vehicleManufacturer = manufacturerAdapter.getItem(position);
                    // An entry whose manufacturer id is null starts no load. The models loader
                    // receives the device type selected at this moment, so changing the device
                    // type later does not by itself reload models.
                    if (vehicleManufacturer.getManufacturerId() != null && !blockVehicleModelsLoader) {
                        Bundle args = new Bundle();
                        args.putString("PARAM_KEY_VEHICLE_MANUFACTURER_ID", vehicleManufacturer.getManufacturerId());
                        args.putString("PARAM_KEY_VEHICLE_MANUFACTURER_DESCRIPTION", vehicleManufacturer.getManufacturerDescription());
                        args.putSerializable("PARAM_KEY_DEVICE_TYPE", (DeviceType) deviceTypeSpinner.getSelectedItem());
                        getSupportLoaderManager().restartLoader(QI_VEHICLE_MODELS_LOADER_ID, args, vehicleModelsLoaderCallbacks);
                    }
                    if (blockVehicleModelsLoader)
                        blockVehicleModelsLoader = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Makes sure a local record exists for the operation before the form writes to it;
        // FREE_OBD uses operation code 0 here. A failed insert shows an alert and the screen stays
        // open.
        Integer qualityImplementationId = QualityImplementationDAO.getQualityImplementationId(QICompilationActivity.this, selectedOperationCode);
        if (qualityImplementationId == null) { // insert record for current operation
            try {
                Uri result = QualityImplementationDAO.insertQualityImplementation(QICompilationActivity.this, selectedOperationCode, null);
                QualityImplementationDAO.getIdFromUri(QICompilationActivity.this, result);
            } catch (ContentProviderException cpe) {
                ViewUtils.showAlertDialog(QICompilationActivity.this, getString(R.string.error_dialog_title), getString(R.string.error_datacollection_db_android));
            }
        }
        showTopBarNotifications();
        showTopBarOptionsButton();

        // A drawer choice other than the current section is guarded by an exit dialog: REGULAR_OBD
        // can save or discard, FREE_OBD can only confirm discarding. Returning false here in every
        // case.
        setDrawerItemCallbacks(new DrawerItemCallbacks() {
            @Override
            public boolean onDrawerItemSelected(MenuSectionType menuSectionType) {

                // Shared by every exit path from the drawer: it releases the last lock only when
                // asked, deletes the local data for the operation and then opens the chosen
                // section with FLAG_ACTIVITY_CLEAR_TOP.
                final QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitListener = new QIconfirmExitDialog.OnDiscardAndExitListener() {
                    @Override
                    public void onDiscardAndExit(boolean removeLastLock) {
                        if (removeLastLock)
                            CobraApplication.unlockLastLockedOperation();
                        QualityImplementationHelper.deleteQualityImplementationData(QICompilationActivity.this, selectedOperationCode);

                        Intent intent = null;
                        switch (menuSectionType) {
                            case HOME:
                                intent = new Intent(QICompilationActivity.this, HomeActivity.class);
                                break;
                            case BINDING:
                                intent = new Intent(QICompilationActivity.this, SelectBindingActivity.class);
                                break;
                            case TEST:
                                intent = new Intent(QICompilationActivity.this, OperationsActivity.class);
                                break;
                            case QUALITY_IMPLEMENTATION:
                                return;
                            case DOCUMENTS_COLLECTION:
                                intent = new Intent(QICompilationActivity.this, SelectDataCollectionActivity.class);
                                break;
                            case MAINTENACE:
                                intent = new Intent(QICompilationActivity.this, SelectMaintenanceActivity.class);
                                break;
                            case MASSIVE_INSTALLATION:
                                intent = new Intent(QICompilationActivity.this, SelectMassiveInstallationsActivity.class);
                                break;
                            case UNINSTALLATION:
                                intent = new Intent(QICompilationActivity.this, SelectUninstallationsActivity.class);
                                break;
                            case FAILED_INSTALLATION:
                                intent = new Intent(QICompilationActivity.this, SelectFailedInstallationActivity.class);
                                break;
                            case TICKET_MANAGEMENT:
                                intent = new Intent(QICompilationActivity.this, SelectTicketManagementActivity.class);
                                break;
                            case SHIPPINGS:
                                intent = new Intent(QICompilationActivity.this, ShippingsActivity.class);
                                break;
                            case PROFILE:
                                intent = new Intent(QICompilationActivity.this, ProfileActivity.class);
                                break;
                            // LOGOUT falls through to default with no intent, and the check below
                            // then skips navigation for it.
                            case LOGOUT:
                                ViewHelper.startLogout(QICompilationActivity.this);
                            default:
                                break;
                        }
                        if (menuSectionType != MenuSectionType.LOGOUT) {
                            toggleNavigationDrawer();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                };

                // Ignores its argument and always passes false, so exiting after a successful save
                // deletes the data and navigates but keeps the lock.
                final QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitWithoutLockingListener = new QIconfirmExitDialog.OnDiscardAndExitListener() {
                    @Override
                    public void onDiscardAndExit(boolean dummy) {
                        onDiscardAndExitListener.onDiscardAndExit(false);
                    }
                };

                if (!menuSectionType.equals(MenuSectionType.QUALITY_IMPLEMENTATION)) {
                    if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
                        confirmExit(onDiscardAndExitListener, new QIconfirmExitDialog.OnSaveAndExitListener() {
                            @Override
                            public void onSaveAndExit() {
                                // Set before the submit so that the success branch of the upload
                                // receiver runs the exit instead of showing its dialog.
                                pendingActionsOnExitListener = onDiscardAndExitWithoutLockingListener;
                                submitForm(false);
                            }
                        });
                    } else {
                        AlertDialogFragment.OnConfirmListener onConfirmListener = new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                onDiscardAndExitListener.onDiscardAndExit(false);
                            }
                        };

                        confirmExitWithoutSaving(onConfirmListener);
                    }

                } else
                    toggleNavigationDrawer();

                return false;
            }
        });

        // Rebuilds the spinners from the restored record and selects the saved manufacturer;
        // setSelection with the same position fires no callback, and getPosition gives -1 for a
        // manufacturer not in the adapter.
        if (savedInstanceState != null) {
            updateView(qualityImplementation);
            VehicleManufacturer pendingVehicleManufacturer = (VehicleManufacturer) savedInstanceState.getSerializable(KEY_VEHICLE_MANUFACTURER);
            if (pendingVehicleManufacturer != null)
                manufacturerSpinner.setSelection(manufacturerAdapter.getPosition(pendingVehicleManufacturer));
        }
    }

    @Override
    public void startTakePictureTask(Fragment fragment,
                                     PictureType pictureType,
                                     String previewTitle) {

        // The requesting fragment must implement OnTakePictureFinishedListener, or this cast
        // throws ClassCastException.
        onTakePictureFinishedListener = (OnTakePictureFinishedListener) fragment;
        findViewById(R.id.take_picture_fragment_container).setVisibility(View.VISIBLE);

        // replace puts a new camera fragment in the container even if one is already shown, and
        // onTakePictureFinished later removes it.
        takePictureFragment = new TakePictureFragment();

        Bundle args = new Bundle();
        args.putSerializable(TakePictureFragment.FIELD_PICTURE_TYPE, pictureType);
        args.putString(TakePictureFragment.FIELD_PICTURE_NAME, previewTitle);
        args.putBoolean(TakePictureFragment.FIELD_SHOW_CENTER_TARGET, true);

        takePictureFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.take_picture_fragment_container, takePictureFragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // Everything the form needs to be rebuilt without the intent is written here;
        // restoreActivityState reads the same keys back in onCreate.
        outState.putLong(KEY_OPERATION_CODE, selectedOperationCode);

        if (mCurrentPhotoPath != null)
            outState.putString(CAPTURED_PHOTO_PATH_KEY, mCurrentPhotoPath);
        if (mCapturedImageURI != null)
            outState.putString(CAPTURED_PHOTO_URI_KEY, mCapturedImageURI.toString());

        if (panoramicImgPath != null)
            outState.putString(KEY_PANORAMIC_IMG_PATH, panoramicImgPath);
        if (coverlessImgPath != null)
            outState.putString(KEY_COVERLESS_IMG_PATH, coverlessImgPath);

        if (withCoverImgPath != null)
            outState.putString(KEY_WITH_COVER_IMG_PATH, withCoverImgPath);
        if (dongleInstalledImgPath != null)
            outState.putString(KEY_DONGLE_INSTALLED_IMG_PATH, dongleInstalledImgPath);

        // The whole record is serialized, including filled values, so pages see the same data
        // after recreation.
        outState.putSerializable(KEY_QUALITY_IMPLEMENTATION, this.qualityImplementation);

        outState.putSerializable(KEY_QUALITY_IMPLEMENTATION_TYPE, this.qualityImplementationType);

        // Saved only once an adapter exists; getSelectedItem can still give null for an empty
        // adapter, and the restore code checks for null.
        if (manufacturerSpinner != null && manufacturerAdapter != null)
            outState.putSerializable(KEY_VEHICLE_MANUFACTURER, (VehicleManufacturer) manufacturerSpinner.getSelectedItem());

        // Called last, after the activity's own keys have been written to the bundle.
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onCreate before any view or listener exists, so the restored type and record are
     * in place when the spinners are set up.
     */
    private void restoreActivityState(Bundle savedInstanceState) {
        LogWrapper.d("instance state restored!");
        if (savedInstanceState.containsKey(KEY_OPERATION_CODE))
            this.selectedOperationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
        if (savedInstanceState.containsKey(KEY_QUALITY_IMPLEMENTATION_TYPE))
            this.qualityImplementationType = (QualityImplementationType) savedInstanceState.getSerializable(KEY_QUALITY_IMPLEMENTATION_TYPE);
        if (savedInstanceState.containsKey(CAPTURED_PHOTO_PATH_KEY))
            this.mCurrentPhotoPath = savedInstanceState.getString(CAPTURED_PHOTO_PATH_KEY);
        if (savedInstanceState.containsKey(CAPTURED_PHOTO_URI_KEY))
            this.mCapturedImageURI = Uri.parse(savedInstanceState.getString(CAPTURED_PHOTO_URI_KEY));

        if (savedInstanceState.containsKey(KEY_PANORAMIC_IMG_PATH))
            this.panoramicImgPath = savedInstanceState.getString(KEY_PANORAMIC_IMG_PATH);
        if (savedInstanceState.containsKey(KEY_COVERLESS_IMG_PATH))
            this.coverlessImgPath = savedInstanceState.getString(KEY_COVERLESS_IMG_PATH);
        if (savedInstanceState.containsKey(KEY_WITH_COVER_IMG_PATH))
            this.withCoverImgPath = savedInstanceState.getString(KEY_WITH_COVER_IMG_PATH);
        if (savedInstanceState.containsKey(KEY_DONGLE_INSTALLED_IMG_PATH))
            this.dongleInstalledImgPath = savedInstanceState.getString(KEY_DONGLE_INSTALLED_IMG_PATH);

        this.qualityImplementation = (QualityImplementation) savedInstanceState.getSerializable(KEY_QUALITY_IMPLEMENTATION);
        // Read again without a key check, so a bundle lacking these keys leaves both fields null.
        this.qualityImplementationType = (QualityImplementationType) savedInstanceState.getSerializable(KEY_QUALITY_IMPLEMENTATION_TYPE);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Does nothing unless the camera fragment is attached, so it can be called from both the
     * picture result and the back handler.
     */
    private void dismissTakePictureFragment() {
        if (takePictureFragment != null && takePictureFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(takePictureFragment)
                    .commit();
            findViewById(R.id.take_picture_fragment_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onTakePictureFinished(boolean success, final PictureType pictureType,
                                      final String pictureTitle,
                                      final String imgPath,
                                      final String description) {

        // The camera view is closed first, whatever the result, so the form is visible again
        // before any page reacts.
        dismissTakePictureFragment();

        // The listener field is not saved across recreation, so after a restart a finished picture
        // is parked as a pending action. The photos fragment later fetches it and passes itself in
        // as the listener. Without recreation, a result is forwarded only when both a path and a
        // listener exist; otherwise it is dropped.
        // After a restart the photos page may already be resumed; it then gets the result at once.
        if (onTakePictureFinishedListener == null && formPagerAdapter != null
                && formPagerAdapter.getCurrentFragment() instanceof OnTakePictureFinishedListener
                && formPagerAdapter.getCurrentFragment().isResumed())
            onTakePictureFinishedListener = (OnTakePictureFinishedListener) formPagerAdapter.getCurrentFragment();
        if (onTakePictureFinishedListener == null) {
            photoFragmentActionPending = new QIPhotosFormFragment.ActionPendingWhenNotAlive() {
                @Override
                public void execute(OnTakePictureFinishedListener onTakePictureFinishedListener) {
                    // Stores the fragment passed in, so later photos go straight to it without
                    // parking.
                    QICompilationActivity.this.onTakePictureFinishedListener = onTakePictureFinishedListener;
                    QICompilationActivity.this.onTakePictureFinishedListener.onTakePictureFinished(pictureType, pictureTitle, imgPath, description);
                }
            };
        } else if (imgPath != null && onTakePictureFinishedListener != null) {
            onTakePictureFinishedListener.onTakePictureFinished(pictureType, pictureTitle, imgPath, description);
            // Drops any older parked result so the photos page does not replay it after this
            // direct delivery.
            photoFragmentActionPending = null;
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedHandler();
    }

    private void onBackPressedHandler() {
        // While the camera is open, back only discards its temporary file and closes it; the form
        // stays.
        if (takePictureFragment != null && takePictureFragment.isAdded()) {
            takePictureFragment.deleteTempImgFile();
            dismissTakePictureFragment();
        } else {

            if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
                // Releases the lock only when the dialog passes true, deletes the local data and
                // leaves.
                final QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitListener = new QIconfirmExitDialog.OnDiscardAndExitListener() {
                    @Override
                    public void onDiscardAndExit(boolean removeLastLock) {
                        if (removeLastLock)
                            CobraApplication.unlockLastLockedOperation();
                        QualityImplementationHelper.deleteQualityImplementationData(QICompilationActivity.this, selectedOperationCode);
                        // Calls the parent's back handling directly, so this override and its
                        // dialog are not entered again.
                        QICompilationActivity.super.onBackPressed();
                    }
                };

                // Wraps the listener above with false, so a save-and-exit after a successful
                // upload keeps the lock.
                final QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitWithoutLocking = new QIconfirmExitDialog.OnDiscardAndExitListener() {
                    @Override
                    public void onDiscardAndExit(boolean dummy) {
                        onDiscardAndExitListener.onDiscardAndExit(false);
                    }
                };

                confirmExit(onDiscardAndExitListener, new QIconfirmExitDialog.OnSaveAndExitListener() {
                    @Override
                    public void onSaveAndExit() {
                        pendingActionsOnExitListener = onDiscardAndExitWithoutLocking;
                        submitForm(false);
                    }
                });
            } else {
                AlertDialogFragment.OnConfirmListener onConfirmListener = new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // FREE_OBD has no save option: confirming deletes the local data and
                        // leaves.
                        QualityImplementationHelper.deleteQualityImplementationData(QICompilationActivity.this, selectedOperationCode);
                        QICompilationActivity.super.onBackPressed();
                    }
                };

                confirmExitWithoutSaving(onConfirmListener);
            }
        }

    }

    /**
     * With a null save listener, save-and-exit falls back to discarding with the lock released.
     * commitAllowingStateLoss lets the dialog be added even after the state has been saved, at the
     * cost of losing it if the activity is then recreated.
     */
    private void confirmExit(QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitListener, QIconfirmExitDialog.OnSaveAndExitListener onSaveAndExitListener) {
        FragmentManager fm = getSupportFragmentManager();
        QIconfirmExitDialog newFragment = new QIconfirmExitDialog();

        newFragment.setOnDiscardAndExitListener(onDiscardAndExitListener);
        if (onSaveAndExitListener != null) {
            newFragment.setOnSaveAndExitListener(onSaveAndExitListener);
        } else {
            final QIconfirmExitDialog.OnDiscardAndExitListener listener = onDiscardAndExitListener;
            newFragment.setOnSaveAndExitListener(new QIconfirmExitDialog.OnSaveAndExitListener() {
                @Override
                public void onSaveAndExit() {
                    listener.onDiscardAndExit(true);
                }
            });
        }

        Bundle args = new Bundle();
        args.putString("msg", getString(R.string.qi_confirm_exit_message));
        newFragment.setArguments(args);

        fm.beginTransaction()
                .add(newFragment, getString(R.string.tag_alert_dialog_fragment))
                .commitAllowingStateLoss();

    }

    /**
     * Yes/no dialog for FREE_OBD. It uses commit, which throws IllegalStateException if called
     * after the activity state was saved.
     */
    private void confirmExitWithoutSaving(AlertDialogFragment.OnConfirmListener onConfirmListener) {
        ConfirmDialogFragment purchaseDialog = new ConfirmDialogFragment();
        purchaseDialog.setOnConfirmListener(onConfirmListener);

        Bundle args = new Bundle();
        args.putString("title", getString(R.string.qi_confirm_exit_dialog_title_android));
        args.putString("msg", getString(R.string.qi_confirm_exit_message_free));
        args.putString("FIELD_CONFIRM_BUTTON_TEXT", getString(R.string.yes));
        args.putString("FIELD_CANCEL_BUTTON_TEXT", getString(R.string.no));
        purchaseDialog.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(purchaseDialog, getString(R.string.tag_alert_dialog_fragment))
                .commit();
    }

    @Override
    public String getStoragePath() {
        // One folder per operation code, so FREE_OBD photos all share the folder of code 0.
        return StorageUtils.getOrCreateQualityImageDir(selectedOperationCode);
    }

    /**
     * Replaces both adapters with empty ones and clears manufacturer and model on the record, used
     * when a dummy device type is chosen under FREE_OBD.
     */
    private void clearMainInfoPanel() {
        manufacturerSpinner.setAdapter(new VehicleManufacturerAdapter(this, R.layout.standard_spinner_item));
        qualityImplementation.setVehicleManufacturer(null);

        modelSpinner.setAdapter(new VehicleModelAdapter(this, R.layout.standard_spinner_item));
        qualityImplementation.setModel(null);

    }

    /**
     * A null record does nothing. A record that does not need registration only shows the skip-OBD
     * dialog; any other record rebuilds all three spinners from its requirements and filled values
     * and creates the pager on first use.
     */
    private void updateView(QualityImplementation qualityImplementation) {
        if (qualityImplementation != null) { // we have valid data to show on screen

            if (qualityImplementation.getFilledValues() != null && qualityImplementation.getFilledValues().isFgRegistrationNotNecessary()) {


                // Added with commitAllowingStateLoss, as this can run from a loader result or an
                // alert callback after the state was saved.
                FragmentManager fm = getSupportFragmentManager();
                SkipOBDdialog dialog = new SkipOBDdialog();

                Bundle args = new Bundle();
                args.putLong("FIELD_OPERATION_CODE", selectedOperationCode);
                if (qualityImplementation.getFilledValues() != null && qualityImplementation.getFilledValues().getNotes() != null)
                    args.putString("FIELD_NOTES", qualityImplementation.getFilledValues().getNotes());

                dialog.setArguments(args);
                dialog.setOnConfirmListener(new SkipOBDdialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startSkipOBDservice();
                    }

                });
                // Cancelling the skip dialog abandons the operation: the lock is released, the
                // local data deleted and the activity finished.
                dialog.setOnCancelListener(new SkipOBDdialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        CobraApplication.unlockLastLockedOperation();
                        QualityImplementationHelper.deleteQualityImplementationData(QICompilationActivity.this, selectedOperationCode);
                        QICompilationActivity.this.finish();
                    }
                });


                fm.beginTransaction().add(dialog, getString(R.string.tag_skip_obd_fragment))
                        .commitAllowingStateLoss();
            } else {
                // Rebuilt on each call, so a later updateView undoes FREE_OBD's earlier adapter;
                // REGULAR_OBD cannot pick OBD_EMBEDDED.
                deviceTypeAdapter = new DeviceTypeAdapter(this, R.layout.standard_spinner_item);
                for (DeviceType type : DeviceType.values()
                ) {
                    deviceTypeAdapter.add(type);
                }

                if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD))
                    deviceTypeAdapter.remove(DeviceType.OBD_EMBEDDED);

                manufacturerAdapter = new VehicleManufacturerAdapter(this, R.layout.standard_spinner_item);
                // FREE_OBD lists a blank entry and then every manufacturer in the requirements;
                // REGULAR_OBD gets only the record's own manufacturer below.
                if (qualityImplementationType.equals(QualityImplementationType.FREE_OBD)) {

                    VehicleManufacturer defaultValue = new VehicleManufacturer();
                    manufacturerAdapter.add(defaultValue);
                    for (VehicleManufacturer vehicleManufacturer : qualityImplementation.getRequirements().getVehicleManufacturers()
                    ) {
                        manufacturerAdapter.add(vehicleManufacturer);
                    }
                }


                // The blank model at position 0 is what the model listener falls back to and what
                // validateModelDescription rejects when its id is not above 0.
                modelAdapter = new VehicleModelAdapter(this, R.layout.standard_spinner_item);
                modelAdapter.add(new VehicleModel());
                for (VehicleModel vehicleModel : qualityImplementation.getRequirements().getVehicleModels()
                ) {
                    modelAdapter.add(vehicleModel);
                }

                QIFilledValues filledValues = qualityImplementation.getFilledValues();

                deviceTypeSpinner.setAdapter(deviceTypeAdapter);
                // The stored code is mapped back to an enum and selected. A REGULAR_OBD record
                // with a real device type locks the spinner so it cannot be changed.
                if (filledValues != null && filledValues.getQualityImplementationCode() != null) {
                    DeviceType deviceType = DeviceType.getEnumFromCode(filledValues.getQualityImplementationCode());
                    deviceTypeSpinner.setSelection(deviceTypeAdapter.getPosition(deviceType));

                    if (!deviceType.isDummy() && qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD))
                        deviceTypeSpinner.setEnabled(false);
                }

                if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
                    if (qualityImplementation.getVehicleManufacturer() != null)
                        manufacturerAdapter.add(new VehicleManufacturer(qualityImplementation.getVehicleManufacturer(), qualityImplementation.getVehicleManufacturer()));
                }
                manufacturerSpinner.setAdapter(manufacturerAdapter);


                modelSpinner.setAdapter(modelAdapter);
                // A stored model is selected and, for REGULAR_OBD, locked; having a model also
                // hides the skip-OBD button. Without one, only REGULAR_OBD shows that button, and
                // FREE_OBD leaves it as the layout has it.
                if (filledValues != null && filledValues.getVehicleModel() != null) {
                    modelSpinner.setSelection(modelAdapter.getPosition(filledValues.getVehicleModel()));
                    if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD))
                        modelSpinner.setEnabled(false);
                    skipOBDbutton.setVisibility(View.GONE);
                } else {
                    if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD))
                        skipOBDbutton.setVisibility(View.VISIBLE);
                }

                // Created once; later calls keep the same pages. Swiping is off, so the page
                // changes only through moveToNext and moveToPrev from the buttons.
                if (formPagerAdapter == null) {
                    formPagerAdapter = new QIFormPagerAdapter(getSupportFragmentManager());
                    formPager = (FormViewPager) findViewById(R.id.form_pager);
                    formPager.setAdapter(formPagerAdapter);
                    formPager.setPagingEnabled(false);
                }
            }
        }
    }

    /**
     * Writes the activity-owned fields to the local record for the operation. It always runs after
     * the current page's own cacheData, and a failed write shows an alert but does not stop the
     * caller.
     */
    private void cacheData() {
        ContentValues updatedQualityImplemetation = new ContentValues();

        // set model description
        VehicleModel modelDescription = (VehicleModel) modelSpinner.getSelectedItem();

        updatedQualityImplemetation.put("model_id", modelDescription.getModelId());
        updatedQualityImplemetation.put("model_description", modelDescription.getModelDescription());
        updatedQualityImplemetation.put("model_available_to_survey", modelDescription.isModelAvailableToSurvey());
        // Always written as "0" here; the year loaded from the server is kept only on the
        // in-memory model.
        updatedQualityImplemetation.put("model_year", "0");

        // set obd quality implementation code

        DeviceType deviceType = (DeviceType) deviceTypeSpinner.getSelectedItem();
        // A dummy device type is stored as SQL NULL rather than its code.
        if (deviceType.isDummy())
            updatedQualityImplemetation.putNull("obd_quality_implementation_code");
        else
            updatedQualityImplemetation.put("obd_quality_implementation_code", deviceType.getCode());
        // set obd supported flag
        updatedQualityImplemetation.put("obd_supported", isOBDsupported);

        try {
            QualityImplementationDAO.updateQualityImplementation(QICompilationActivity.this, selectedOperationCode, updatedQualityImplemetation);
        } catch (ContentProviderException cpe) {
            ViewUtils.showAlertDialog(QICompilationActivity.this, getString(R.string.error_dialog_title), getString(R.string.error_datacollection_db_android));
        }

    }

    @Override
    public QualityImplementation getQualityImplementation() {
        return qualityImplementation;
    }

    public void moveToNextFormPage() {

        final QIFormFragment currentFragment = formPagerAdapter != null ? formPagerAdapter.getCurrentFragment() : null;

        // Nothing happens when there is no page yet or the page fails its own check.
        if (currentFragment != null && currentFragment.validateView()) {
            currentFragment.cacheData();
            cacheData();

            formPager.moveToNext();
            tabsHeader.setSelectedTab(formPager.getCurrentItem());
            // Once the photos page is reached, the next button gives way to submit.
            if (formPagerAdapter.getCurrentFragment().getFormPageType().isPictures())
                showSubmitButton();
        }

    }

    public void goBack() {

        final QIFormFragment currentFragment = formPagerAdapter != null ? formPagerAdapter.getCurrentFragment() : null;

        // The current page's values are saved before leaving it, whether going back a page or
        // exiting.
        if (currentFragment != null) {
            currentFragment.cacheData();
            // Only the photos page has a page before it; from the general page back means leaving
            // the screen through the same dialogs as the back key.
            if (currentFragment.getFormPageType().isPictures()) {
                formPager.moveToPrev();
                tabsHeader.setSelectedTab(formPager.getCurrentItem());
                showNextStepButton();
            } else
                onBackPressedHandler();
        } else
            onBackPressedHandler();
    }

    @Override
    public void showNextStepButton() {
        QIFormFragment currentFragment = formPagerAdapter != null ? formPagerAdapter.getCurrentFragment() : null;
        // Only the general page has a next step; on any other page the buttons are left as they
        // are.
        if (currentFragment != null && currentFragment.getFormPageType().isGeneral()) {
            nextStepButton.setVisibility(View.VISIBLE);
            submitFormButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSubmitButton() {
        submitFormButton.setVisibility(View.VISIBLE);
        nextStepButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the pager exists. doAuthorization is true from the save button and false
     * from save-and-exit.
     */
    @Override
    public void submitForm(boolean doAuthorization) {
        final QIFormFragment currentFragment = formPagerAdapter != null ? formPagerAdapter.getCurrentFragment() : null;
        // Checks run in order page, device type, model, and stop at the first failure, so only one
        // message shows at a time.
        if (currentFragment != null && currentFragment.validateView() && validate()) {
            currentFragment.cacheData();
            // Page values are written first, then the activity's spinners, so the local record is
            // complete before the service reads it.
            cacheData();

            startUploadService(doAuthorization);
        }

    }

    /**
     * Always sends REGULAR_OBD and the skip flag, whatever the screen type, and reuses the normal
     * upload receiver for the result.
     */
    private void startSkipOBDservice() {
        final Intent intent = new Intent(QICompilationActivity.this, UploadQualityImplementationService.class);
        intent.putExtra(UploadQualityImplementationService.EXTRA_RESULT_RECEIVER, uploadQualityImplementationReceiver);
        intent.putExtra(UploadQualityImplementationService.EXTRA_OPERATION_CODE, selectedOperationCode);
        intent.putExtra(UploadQualityImplementationService.EXTRA_SKIP_OBD, true);
        intent.putExtra(UploadQualityImplementationService.EXTRA_QUALITY_IMPLEMENTATION_TYPE, QualityImplementationType.REGULAR_OBD);
        startService(intent);
        QICompilationActivity.this.showLoadingDialog();
    }

    /**
     * The service reads the record from the local database by operation code, which is why
     * submitForm caches everything before this call.
     */
    private void startUploadService(boolean doAuthorization) {
        final Intent intent = new Intent(QICompilationActivity.this, UploadQualityImplementationService.class);
        intent.putExtra(UploadQualityImplementationService.EXTRA_RESULT_RECEIVER, uploadQualityImplementationReceiver);
        intent.putExtra(UploadQualityImplementationService.EXTRA_OPERATION_CODE, selectedOperationCode);
        intent.putExtra(UploadQualityImplementationService.EXTRA_DO_AUTHORIZATION_REQUEST, doAuthorization);
        intent.putExtra(UploadQualityImplementationService.EXTRA_QUALITY_IMPLEMENTATION_TYPE, qualityImplementationType);
        startService(intent);

        QICompilationActivity.this.showLoadingDialog();
    }

    /**
     * Short-circuits, so a dummy device type is reported without checking the model.
     */
    private boolean validate() {
        return validateDeviceType() && validateModelDescription();
    }

    private boolean validateDeviceType() {
        if (((DeviceType) deviceTypeSpinner.getSelectedItem()).isDummy()) {
            Toast.makeText(this, getString(R.string.error_obd_device_type_android), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean validateModelDescription() {
        VehicleModel modelDesc = (VehicleModel) modelSpinner.getSelectedItem();
        // Any model id of 0 or below fails, which covers the blank entry at position 0.
        if (modelDesc.getModelId() <= 0) {
            Toast.makeText(this, getString(R.string.error_model_description_android), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public long getOperationCode() {
        return this.selectedOperationCode;
    }

    @Override
    public String getCachedImgPath(final PictureType pictureType) {
        // Only the four OBD picture types have a cached path; any other type throws
        // IllegalArgumentException.
        switch (pictureType) {
            case OBD_PANORAMIC:
                return panoramicImgPath;
            case OBD_COVERLESS:
                return coverlessImgPath;
            case OBD_WITH_COVER:
                return withCoverImgPath;
            case OBD_DONGLE_INSTALLED:
                return dongleInstalledImgPath;
            default:
                // should never reach here
                throw new IllegalArgumentException("PictureType not supported for getCachedImgPath or unknown");
        }
    }

    @Override
    public void setCachedImgPath(final PictureType pictureType, String imgPath) {
        // Same four types as getCachedImgPath; a null path clears that slot and is then not saved
        // across recreation.
        switch (pictureType) {
            case OBD_PANORAMIC:
                panoramicImgPath = imgPath;
                break;
            case OBD_COVERLESS:
                coverlessImgPath = imgPath;
                break;
            case OBD_WITH_COVER:
                withCoverImgPath = imgPath;
                break;
            case OBD_DONGLE_INSTALLED:
                dongleInstalledImgPath = imgPath;
                break;
            default:
                // should never reach here
                throw new IllegalArgumentException("PictureType not supported for setCachedImgPath or unknown");
        }
    }

    @Override
    public void setOBDsupported(final boolean isOBDsupported) {
        this.isOBDsupported = isOBDsupported;
        // true shows the next-step button, but only while the general page is current; false shows
        // submit straight away, as no photos page is needed.
        if (isOBDsupported)
            showNextStepButton();
        else
            showSubmitButton();
    }

    @Override
    public boolean isOBDsupported() {
        return this.isOBDsupported;
    }

    private void showLoadingDialog() {
        // At most one loading dialog exists; calls while one is shown do nothing, and the first
        // removeLoadingDialog closes it whichever load started it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);
        }
    }

    private void removeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The same callbacks serve the REGULAR_OBD start and every FREE_OBD device type reload, both
     * under QI_DETAIL_LOADER_ID.
     */
    private LoaderManager.LoaderCallbacks<QualityImplementation> qualityImplementationLoaderCallbacks = new LoaderManager.LoaderCallbacks<QualityImplementation>() {

        private QualityImplementation loaderRes;

        @Override
        public Loader<QualityImplementation> onCreateLoader(int loaderID, Bundle bundle) {

            showLoadingDialog();
            QualityImplementationType qualityImplementationType = (QualityImplementationType) bundle.getSerializable("PARAM_KEY_QUALITY_IMPLEMENTATION_TYPE");
            // Defaults to -1 when absent, so a REGULAR_OBD request without an operation code fails
            // the check below.
            long operationCode = bundle.getLong("OPERATION_CODE", -1);
            boolean overrideFilledValues = bundle.getBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES");
            DeviceType deviceType = (DeviceType) bundle.getSerializable("PARAM_KEY_DEVICE_TYPE");

            if (qualityImplementationType.equals(QualityImplementationType.REGULAR_OBD)) {
                if (operationCode < 0)
                    throw new IllegalArgumentException("Invalid operation code " + operationCode + " for REGULAR_OBD");
            }

            QualityImplementationLoader qualityImplementationLoader = new QualityImplementationLoader(QICompilationActivity.this, operationCode, qualityImplementationType, overrideFilledValues, deviceType);
            return qualityImplementationLoader;
        }

        @Override
        public void onLoadFinished(Loader<QualityImplementation> loader, QualityImplementation loaderResponse) {

            // A null result changes nothing here, not even the loading dialog.
            if (loaderResponse == null)
                return;

            // loaderRes skips a redelivery of the very result last applied (the same object), so
            // it does not rebuild the spinners and reset the user's choices; a new load, such as
            // a FREE_OBD device type change (operation code 0 each time), is applied. The
            // callbacks object is created per activity instance, so the first result after a
            // recreation is always applied.
            if (loaderResponse != loaderRes) {
                loaderRes = loaderResponse;

                qualityImplementation = loaderResponse;

                // FREE_OBD takes the device type from the loader that produced the result and
                // stores its code, so updateView reselects it and the device type listener sees no
                // change.
                if (qualityImplementationType.equals(QualityImplementationType.FREE_OBD)) {
                    qualityImplementation.setDeviceType(((QualityImplementationLoader) loader).getDeviceType());
                    qualityImplementation.getFilledValues().setQualityImplementationCode(qualityImplementation.getDeviceType().getCode());
                }

                // Both callers ask for override, so each applied result is passed to the helper,
                // which can fail with a database error shown as an alert.
                if (((QualityImplementationLoader) loader).isOverrideFilledValues()) {
                    try {
                        QualityImplementationHelper.initQualityImplementationData(QICompilationActivity.this, qualityImplementation);
                    } catch (ContentProviderException e) {
                        ViewUtils.showAlertDialog(QICompilationActivity.this, getString(R.string.error_dialog_title), getString(R.string.error_datacollection_db_android));
                    }
                }
                updateView(qualityImplementation);
                // The FREE_OBD page is told of the new type only after the record for it has been
                // loaded and shown.
                if (qualityImplementationType.equals(QualityImplementationType.FREE_OBD) && formPagerAdapter != null && formPagerAdapter.getCurrentFragment() != null)
                    formPagerAdapter.getCurrentFragment().onDeviceTypeChanged(loaderResponse.getDeviceType());
            }
            removeLoadingDialog();
        }

        @Override
        public void onLoaderReset(Loader<QualityImplementation> loader) {
            loader.getId();
            // updateView with null does nothing, so a reset leaves the screen as it was.
            updateView(null);
        }
    };

    /**
     * Used only by the FREE_OBD manufacturer listener to fill the model spinner for the chosen
     * manufacturer and device type.
     */
    private LoaderManager.LoaderCallbacks<List<VehicleModel>> vehicleModelsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<VehicleModel>>() {

        private List<VehicleModel> loaderRes;

        @Override
        public Loader<List<VehicleModel>> onCreateLoader(int loaderID, Bundle bundle) {
            showLoadingDialog();
            String manufacturerId = bundle.getString("PARAM_KEY_VEHICLE_MANUFACTURER_ID");
            String manufacturerDescription = bundle.getString("PARAM_KEY_VEHICLE_MANUFACTURER_DESCRIPTION");
            DeviceType deviceType = (DeviceType) bundle.getSerializable("PARAM_KEY_DEVICE_TYPE");

            VehicleModelsLoader vehicleModelsLoader = new VehicleModelsLoader(QICompilationActivity.this,
                    new VehicleManufacturer(manufacturerId, manufacturerDescription), deviceType);
            return vehicleModelsLoader;
        }

        @Override
        public void onLoaderReset(Loader<List<VehicleModel>> loader) {
            modelAdapter.clear();
        }

        @Override
        public void onLoadFinished(Loader<List<VehicleModel>> loader, List<VehicleModel> loaderResponse) {
            if (loaderResponse == null)
                return;

            // List equality compares element by element, so a reload that returns the same models
            // leaves the spinner and the user's choice alone.
            if (!loaderResponse.equals(loaderRes)) {
                loaderRes = loaderResponse;
                modelAdapter.clear();
                // The stored model's year is reset to 0, as it may belong to another
                // manufacturer's model.
                qualityImplementation.getFilledValues().getVehicleModel().setModelYear(0);
                modelAdapter.add(new VehicleModel());
                modelAdapter.addAll(loaderResponse);
                // Selecting position 0 lets the model listener store the blank entry, so the
                // earlier choice is not kept with the new list.
                modelSpinner.setSelection(0);

                // The new list is saved in the requirements, so updateView after recreation shows
                // the same models.
                qualityImplementation.getRequirements().setVehicleModels(loaderResponse);
            }

            removeLoadingDialog();
        }
    };

    /**
     * Puts the year that the server gives for the chosen model on the model held in the filled
     * values.
     */
    private LoaderManager.LoaderCallbacks<LoaderResult<Integer>> vehicleModelYearLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<Integer>>() {

        @Override
        public Loader<LoaderResult<Integer>> onCreateLoader(int loaderID, Bundle bundle) {
            // getLong gives 0 when the id key is absent, though the model listener only starts
            // this loader with the key present.
            return new VehicleModelYearLoader(QICompilationActivity.this, bundle.getLong(VehicleModelYearLoader.PARAM_KEY_VEHICLE_MODEL_ID));
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<Integer>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<Integer>> loader, LoaderResult<Integer> loaderResult) {
            // An error only shows an alert; the stored model keeps its year.
            if (loaderResult.isError()) {
                ViewUtils.showAlertDialog(QICompilationActivity.this, getString(R.string.error_dialog_title), loaderResult.getError());
            } else if (loaderResult.getData() != null && qualityImplementation.getFilledValues().getVehicleModel() != null) {
                qualityImplementation.getFilledValues().getVehicleModel().setModelYear(loaderResult.getData());
            }
        }
    };

    @Override
    protected void initializeFilter() {

    }

    @Override
    public QIPhotosFormFragment.ActionPendingWhenNotAlive getActionPendingWhenNotAlive() {
        return photoFragmentActionPending;
    }

    @Override
    public void clearActionPendingWhenNotAlive() {
        photoFragmentActionPending = null;
    }
}
