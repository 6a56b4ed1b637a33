/*
 * Drives the screen where an installer enters a device code for one binding operation and submits
 * it in two rounds, a CHECK and then a SAVE. The operation code comes from the launching intent or
 * the saved state, a loader fetches the Binding that fills the header views, and the code reported
 * by InputSerialFragment goes to UploadBindingService together with a ResultReceiver. That
 * receiver branches on the result code: an error shows a dialog, INCOMPLETE swaps the entry form
 * for one spinner per unset attribute, and SUCCESS either asks to confirm a SAVE after a CHECK or
 * shows the final message after a SAVE and closes the screen. Attribute choices collect in
 * mapAttribute and are sent from a background task, whose SUCCESS returns to the entry form and
 * repeats the CHECK. Whether the entry form (input_serial_main) is visible decides what the save
 * and back buttons do, so that visibility acts as the step state.
 */
package com.ralroren.cobrainstallatori.feature.binding.serial;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.ConfirmDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.feature.binding.AllowedValueAdapter;
import com.ralroren.cobrainstallatori.feature.binding.service.UploadBindingService;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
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
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.binding.AllowedValue;
import com.ralroren.cobrainstallatori.model.binding.Attribute;
import com.ralroren.cobrainstallatori.model.binding.Binding;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberInsertMode;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberSubmitType;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts InputSerialFragment and receives its code through the Callbacks interface. It also serves
 * as the callbacks for the binding detail loader, whose result wraps either a Binding or an error
 * text.
 */
public class InputSerialActivity extends TopBarFragmentActivity implements InputSerialFragment.Callbacks,
        LoaderManager.LoaderCallbacks<LoaderResult<Binding>> {

    /**
     * Loader id shared by initLoader, restartLoader and the id checks in onLoadFinished and
     * onLoaderReset.
     */
    private static final int BINDING_DETAIL_LOADER_ID = R.id.binding_detail_loader_id;
    /**
     * Intent extra holding the operation code as a long; it is read in onCreate on a fresh start
     * and in onNewIntent.
     */
    public static final String EXTRA_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE";
    /**
     * Bundle key for the operation code in the saved instance state; it is written only when the
     * code is not null.
     */
    private static final String KEY_OPERATION_CODE = "KEY_OPERATION_CODE";
    /**
     * Compared with Binding.getOperationType() on a SAVE success; together with
     * MAINTENANCE_OPERATIONSWAP it picks the call-center dialog over the plain success dialog.
     */
    public static final String MAINTENANCE = "MAINTENANCE";
    public static final int MAINTENANCE_OPERATIONSWAP = 1;
    private static final String TAG = InputSerialActivity.class.toString();
    private Button backButton;
    private Binding binding;
    private ConstraintLayout cellAttributeView;
    private TextView companyName;
    private TextView factoryKitCode;
    /**
     * Last code reported by InputSerialFragment through onInputCodeSetted. validate requires it to
     * be non-blank, and it is sent with CHECK and with the attribute choices.
     */
    private String inputCode;
    private InputSerialFragment inputSerialFragment;
    private LinearLayout llAttributeSpinner;
    /**
     * Shown by startUploadService and onCreateLoader and dismissed when a service result, a load
     * result or a drawer selection arrives; each show replaces the previous reference.
     */
    private LoadingDialog loadingDialog;
    /*
     * Receives the logout broadcast and closes this activity
     */
    private BroadcastReceiver logoutReceiver;
    private TextView model;
    // Shared Operation Code
    private Long operationCode;
    private TextView operationTypeDescription;
    private TextView orderList;
    // View;
    private TextView plate;
    private Button saveButton;
    /**
     * Put into every upload intent so UploadBindingService can report ERROR, INCOMPLETE or SUCCESS
     * back to this screen.
     */
    private ResultReceiver uploadBindingServiceReceiver;
    private TextView vin;
    /**
     * Sent with each upload. It starts as MANUAL and is replaced by whatever mode the fragment
     * reports along with the code.
     */
    private SerialNumberInsertMode serialNumberInsertMode = SerialNumberInsertMode.MANUAL;
    /**
     * Maps an attribute code to the value code chosen in that attribute's spinner, holding at most
     * one entry per spinner. The save button is enabled only when it has as many entries as there
     * are spinners.
     */
    private Map<String, String> mapAttribute = new HashMap<>();
    /**
     * Replaced by a new task on each save click in the attribute step, because an AsyncTask
     * instance can be executed only once.
     */
    private InputSerialActivity.SetServicePointAttributeTask setServicePointAttributeTask = null;
    /**
     * Filled from a SUCCESS result. Messages show serialNumber when present and fall back to
     * dataMatrix, and confirming after a CHECK sends dataMatrix as the code for the SAVE.
     */
    String serialNumber = null;
    String dataMatrix = null;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_serial);
        // Applies the enter and exit animation pair to the transition into this screen.
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);
        // Registered with LocalBroadcastManager for the logout action, so only broadcasts sent
        // inside this app reach it; onDestroy unregisters it.
        logoutReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.action_logout));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);

        // After recreation the operation code comes only from the saved state; the intent extras
        // are read only on a fresh start.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            if (savedInstanceState.containsKey(KEY_OPERATION_CODE)) {
                operationCode = savedInstanceState.getLong(KEY_OPERATION_CODE);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(InputSerialActivity.EXTRA_SELECTED_OPERATION_CODE)) {
                // Save Operation Code
                operationCode = extras.getLong(InputSerialActivity.EXTRA_SELECTED_OPERATION_CODE);
            }
        }

        // binding info
        plate = (TextView) findViewById(R.id.plate);
        model = (TextView) findViewById(R.id.op_model);
        vin = (TextView) findViewById(R.id.op_vin);
        factoryKitCode = (TextView) findViewById(R.id.kitCode);
        companyName = (TextView) findViewById(R.id.company_name);
        operationTypeDescription = (TextView) findViewById(R.id.operation_type_description);
        orderList = (TextView) findViewById(R.id.order_list);
        llAttributeSpinner = (LinearLayout) findViewById(R.id.ll_attribute_spinner);

        // InputSerialFragment
        inputSerialFragment = (InputSerialFragment) getSupportFragmentManager().findFragmentById(
                R.id.input_serial_fragment);

        // Save Button
        saveButton = findViewById(R.id.bt_save);
        // The save button appears only when the MOS_BINDING_SAVE function is enabled in
        // preferences. Every code or attribute submission on this screen starts from a click on
        // this button.
        saveButton.setVisibility(PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_BINDING_SAVE) ? View.VISIBLE : View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The visibility of the entry form shows which step is on screen. Visible means
                // code entry, so the code is validated and checked; gone means the attribute step,
                // so the spinner choices are sent.
                if (findViewById(R.id.input_serial_main).getVisibility() == View.VISIBLE) {
                    if (validate()) {
                        // CHECK is always sent first; a SAVE is started only after the user
                        // confirms the dialog shown for a CHECK success in
                        // uploadBindingServiceReceiver.
                        startUploadService(SerialNumberSubmitType.CHECK, inputCode); // using formatted values from
                        // InputSerialFragment
                    }
                } else {
                    setServicePointAttributeTask = new InputSerialActivity.SetServicePointAttributeTask();
                    // The task receives the live mapAttribute itself, not a copy.
                    setServicePointAttributeTask.execute(mapAttribute);
                }

            }

        });

        // Back Button
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the button follows the same step logic: it
                // leaves the attribute step first and only then closes the screen.
                InputSerialActivity.this.onBackPressed();
            }
        });

        // TopBar clicks
        showTopBarOptionsButton();
        showTopBarNotifications();
        setTopBarBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // top bar back does nothing on this screen
            }
        });
        showTopBarSosIcon();
        // Reads the plate and VIN views before initLoader is called below, so it passes whatever
        // text those views hold at this moment.
        setSosTicketInfo(operationCode, TicketType.BINDING_ISSUE, plate.getText().toString().trim(), vin.getText().toString().trim());


        // Reads the operation code again from the same saved-state key, giving the same value that
        // was read above.
        if (savedInstanceState != null) {
            restoreActivityState(savedInstanceState);
        }

        /*
         * Load work in Loader Thread
         */
        Bundle args = new Bundle();
        // The loader reads its operation id from this key, and onCreateLoader rejects a null args
        // bundle.
        args.putLong("OPERATION_CODE", operationCode);
        // initLoader reattaches to an existing loader with this id after recreation instead of
        // loading again, and points it at this activity. onNewIntent uses restartLoader to force a
        // fresh load.
        ((BindingDetailLoader) getSupportLoaderManager().initLoader(BINDING_DETAIL_LOADER_ID, args, this)).setActivity(this);

        // handling call permission request
        final String callCenterPhoneNumber = PFmanager.getInstance().getCallCenterBinding();
        // Registered during onCreate, as the Activity Result API requires registration before the
        // activity is started. Whatever the answer, the callback closes the screen; it dials only
        // when the permission was granted.
        ActivityResultLauncher<String> permRequest = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                (isGranted) -> {
                    if (isGranted) {
                        performCall(callCenterPhoneNumber);
                    }
                    finish();
                });

        // The Handler is created on the main thread in onCreate, so onReceiveResult runs on the UI
        // thread and may touch views directly.
        uploadBindingServiceReceiver = new ResultReceiver(new Handler()) {

            @Override protected void onReceiveResult(int resultCode, final Bundle resultData) {

                // 0: error, 2: attributes to complete, 1: success
                if (resultCode == UploadBindingService.ERROR) {

                    // Falls back to an empty message when the service sent none.
                    String errorMessage = "";
                    if (resultData.containsKey(UploadBindingService.RESULT_ERROR_MSG)) {
                        errorMessage = resultData.getString(UploadBindingService.RESULT_ERROR_MSG);
                    }
                    ViewUtils.showAlertDialog(InputSerialActivity.this, getString(R.string.error_dialog_title),
                            errorMessage, new AlertDialogFragment.OnConfirmListener() {
                                @Override public void onConfirm() {
                                    // Only the E02, E03 and E05 server error types reset the
                                    // application after the user confirms. Any other error just
                                    // closes the dialog.
                                    if (resultData.containsKey(UploadBindingService.RESULT_SERVER_ERROR_TYPE)) {
                                        ServerErrorType serverErrorType = (ServerErrorType) resultData
                                                .getSerializable(UploadBindingService.RESULT_SERVER_ERROR_TYPE);
                                        if (serverErrorType != null
                                                && (serverErrorType.equals(ServerErrorType.E02) || serverErrorType
                                                .equals(ServerErrorType.E03) || serverErrorType.equals(ServerErrorType.E05))) {
                                            CobraApplication.resetApp(InputSerialActivity.this);
                                        }
                                    }
                                }
                            });

                } else if (resultCode == UploadBindingService.INCOMPLETE) {
                    // A TypeToken keeps the List<Attribute> element type, which Gson needs in
                    // order to build Attribute objects rather than generic maps.
                    Type listAttributeType = new TypeToken<List<Attribute>>() {
                    }.getType();
                    // Clears earlier choices and spinners so that a repeated INCOMPLETE result
                    // rebuilds the step from scratch instead of adding to stale rows.
                    mapAttribute.clear();
                    llAttributeSpinner.removeAllViews();
                    List<Attribute> listAttribute = null;
                    String serialAttribute = resultData.getString(UploadBindingService.RESULT_LIST_ATTRIBUTES);
                    // Gson returns null for a null or empty JSON string. In that case no spinners
                    // are built and the attribute step is shown empty.
                    listAttribute = new Gson().fromJson(serialAttribute, listAttributeType);

                    if (listAttribute != null) {
                        for (Attribute attribute : listAttribute) {
                            // Only attributes without a current value get a spinner, so the child
                            // count of llAttributeSpinner equals the number of choices still
                            // needed.
                            if (attribute.getCurrentValueCode() == null) {
                                // Inflated with the container as parent for its layout params but
                                // not attached; addView below attaches it.
                                cellAttributeView = (ConstraintLayout) LayoutInflater.from(InputSerialActivity.this).inflate(
                                        R.layout.cell_attribute_spinner, llAttributeSpinner, false);
                                ((TextView) cellAttributeView.findViewById(R.id.title_attribute)).setText(attribute.getName());
                                // AppCompatSpinner
                                Spinner spinner = cellAttributeView.findViewById(R.id.attribute_spinner);

                                final AllowedValueAdapter attributeAdapter =
                                        new AllowedValueAdapter(InputSerialActivity.this, R.layout.standard_spinner_item);
                                spinner.setAdapter(attributeAdapter);
                                attributeAdapter.add(new AllowedValue());
                                attributeAdapter.setItems(attribute.getAllowedValues());
                                // The attribute code is stored on the adapter so the listener can
                                // tell which attribute a spinner belongs to and use that code as
                                // the mapAttribute key.
                                attributeAdapter.setTagAdapter(attribute.getCode());
                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Counted at selection time. It equals the number of
                                        // spinners, since each row added here holds exactly one.
                                        int countChild = llAttributeSpinner.getChildCount();
                                        String attributeSelected = ((AllowedValueAdapter) parent.getAdapter()).getTagAdapter();
                                        AllowedValue selectedItem = attributeAdapter.getItem(position);
                                        // Drops any earlier choice for this attribute first, so
                                        // picking an item without a value code leaves the
                                        // attribute unset instead of keeping the old value.
                                        String s = mapAttribute.get(attributeSelected);
                                        if (s != null && !s.isEmpty()) {
                                            mapAttribute.remove(attributeSelected);
                                        }
                                        if (selectedItem != null && selectedItem.getValueCode() != null) {

                                            mapAttribute.put(attributeSelected, selectedItem.getValueCode());
                                        }
                                        // Example: with three spinners and choices made in two of
                                        // them, the map has 2 entries against 3 children, so save
                                        // stays disabled until the third spinner gets a value.
                                        if (mapAttribute.size() == countChild) {
                                            saveButton.setEnabled(true);
                                        } else {
                                            saveButton.setEnabled(false);
                                        }
                                    }
                                    @Override public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                llAttributeSpinner.addView(cellAttributeView);
                            }

                        }
                    }
                    // Hides the entry form and shows the spinners, which makes the next save click
                    // send attributes instead of a code.
                    showIncompleteLayout(true);
                } else if (resultCode == UploadBindingService.SUCCESS) {

                    // The result carries the submit type, which picks between the confirm step
                    // after a CHECK and the final step after a SAVE.
                    SerialNumberSubmitType submitType =
                            (SerialNumberSubmitType) resultData.getSerializable(UploadBindingService.RESULT_SERIAL_NUMBER_SUBMIT_TYPE);

                    // Each value is set only when the result carries it; otherwise the value from
                    // an earlier result stays in place.
                    if (resultData.containsKey(UploadBindingService.RESULT_SERIAL_NUMBER)) {
                        serialNumber = resultData.getString(UploadBindingService.RESULT_SERIAL_NUMBER);
                    }
                    if (resultData.containsKey(UploadBindingService.RESULT_DATA_MATRIX)) {
                        dataMatrix = resultData.getString(UploadBindingService.RESULT_DATA_MATRIX);
                    }
                    switch (submitType) {

                        case CHECK:
                            // The message names serialNumber, or dataMatrix when no serial number
                            // came back, plus the model or an empty string.
                            String msg = getString(R.string.binding_validation_ok,
                                    serialNumber != null ? serialNumber : dataMatrix,
                                    binding.getModel() != null ? binding.getModel() : "");
                            final String title = "";

                            final AlertDialogFragment.OnConfirmListener listener = new AlertDialogFragment.OnConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    SerialNumberSubmitType saveType = SerialNumberSubmitType.SAVE;
                                    // The SAVE sends dataMatrix from the CHECK result as the input
                                    // code, not the inputCode reported by the fragment.
                                    startUploadService(saveType, dataMatrix);
                                }

                            };

                            // Only confirming starts the SAVE; no cancel action is passed to this
                            // dialog.
                            ViewUtils.showConfirmDialog(InputSerialActivity.this, title, msg, listener);

                            break;

                        case SAVE:
                            // SAVE the serial number
                            // MAINTENANCE with operationswap == 1
                            if (binding.getOperationType().equals(MAINTENANCE) && binding.getOperationswap() == MAINTENANCE_OPERATIONSWAP) {
                                // Both dialog buttons close the activity. Call also dials first
                                // when a call center number is configured; without the call
                                // permission it is asked first, and the answer dials if granted
                                // and then closes.
                                msg = getString(R.string.binding_call_center, serialNumber != null ? serialNumber : dataMatrix,
                                        binding.getPlateNumber() != null ? binding.getPlateNumber() : "");
                                final AlertDialogFragment.OnConfirmListener listenerCall = new AlertDialogFragment.OnConfirmListener() {

                                    @Override public void onConfirm() {
                                        if (callCenterPhoneNumber != null) {
                                            if (ContextCompat.checkSelfPermission(InputSerialActivity.this,
                                                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                                performCall(callCenterPhoneNumber);
                                            } else {
                                                permRequest.launch(Manifest.permission.CALL_PHONE);
                                                // Returning skips the finish below, because the
                                                // permission callback closes the screen once the
                                                // answer arrives.
                                                return;
                                            }
                                        }
                                        InputSerialActivity.this.finish();
                                    }
                                };
                                final ConfirmDialogFragment.OnCancelListener cancelListenerCall = new ConfirmDialogFragment.OnCancelListener() {

                                    @Override public void onCancel() {
                                        InputSerialActivity.this.finish();
                                    }
                                };

                                // The title is empty, and the call and continue labels name the
                                // buttons handled by listenerCall and cancelListenerCall.
                                ViewUtils
                                        .showCallDialog(InputSerialActivity.this, "", msg, listenerCall, cancelListenerCall,
                                                getString(R.string.call), getString(R.string.continue_label));
                            } else {

                                String plate = binding.getPlateNumber();
                                String serial = serialNumber != null ? serialNumber : dataMatrix;
                                // Example: a plate of "AB123CD" gives the message with both serial
                                // and plate, while a null or empty plate gives the no-plate
                                // message with the serial alone.
                                msg = (plate != null && !plate.isEmpty()) ? getString(R.string.binding_success_android, serial, plate) :
                                        getString(R.string.binding_success_no_plate_android, serial);
                                ViewUtils.showAlertDialog(InputSerialActivity.this, "", msg, () -> {
                                    String productName = binding.getProductName();
                                    // These four product names add a second alert with a confirm
                                    // button before the screen closes. Any other product closes
                                    // the screen right after the first alert.
                                    if (productName.equals("AM_SCD3X") || productName.equals("AM_SCD4X")
                                            || productName.equals("AM_SCD4X_VIN")
                                            || productName.equals("AM_SCD3X_VIN")) {
                                        //ShowAlertDialog with button confirm string
                                        ViewUtils.showAlertDialog(InputSerialActivity.this, "",
                                                InputSerialActivity.this.getString(R.string.binding_am_scd_message_alert_confirm), () -> {
                                                    InputSerialActivity.this.finish();

                                                }, getString(R.string.confirm));

                                    } else {
                                        InputSerialActivity.this.finish();
                                    }
                                });
                            }
                            break;

                        default:
                            // Only CHECK and SAVE are handled; any other submit type throws.
                            throw new IllegalArgumentException();

                    }

                }
                // Dismisses the dialog shown by startUploadService after every result code,
                // including codes that match no branch.
                loadingDialog.dismiss();

            }
        };

        // Each drawer choice other than BINDING and LOGOUT opens the matching section. BINDING
        // only closes the drawer, because this screen belongs to that section.
        setDrawerItemCallbacks(new DrawerItemCallbacks() {

            @Override public boolean onDrawerItemSelected(final MenuSectionType menuSectionType) {

                Intent newActivityIntent = null;

                switch (menuSectionType) {

                    case HOME:
                        newActivityIntent = new Intent(InputSerialActivity.this, HomeActivity.class);
                        break;

                    case BINDING:
                        // nothing to do here, since we are already on Binding section
                        toggleNavigationDrawer();
                        break;

                    case TEST:
                        newActivityIntent = new Intent(InputSerialActivity.this, OperationsActivity.class);
                        break;

                    case QUALITY_IMPLEMENTATION:
                        newActivityIntent = new Intent(InputSerialActivity.this, SelectQualityImplementation.class);
                        break;

                    case DOCUMENTS_COLLECTION:
                        newActivityIntent = new Intent(InputSerialActivity.this, SelectDataCollectionActivity.class);
                        break;

                    case MAINTENACE:
                        newActivityIntent = new Intent(InputSerialActivity.this, SelectMaintenanceActivity.class);
                        break;

                    case MASSIVE_INSTALLATION:
                        newActivityIntent = new Intent(InputSerialActivity.this, SelectMassiveInstallationsActivity.class);
                        break;

                    case UNINSTALLATION:
                        newActivityIntent = new Intent(InputSerialActivity.this, SelectUninstallationsActivity.class);
                        break;

                    case FAILED_INSTALLATION:
                        newActivityIntent = new Intent(InputSerialActivity.this, SelectFailedInstallationActivity.class);
                        break;

                    case TICKET_MANAGEMENT:
                        newActivityIntent = new Intent(InputSerialActivity.this, SelectTicketManagementActivity.class);
                        break;

                    case SHIPPINGS:
                        newActivityIntent = new Intent(InputSerialActivity.this, ShippingsActivity.class);
                        break;

                    case PROFILE:
                        newActivityIntent = new Intent(InputSerialActivity.this, ProfileActivity.class);
                        break;

                    case LOGOUT:
                        ViewHelper.startLogout(InputSerialActivity.this);
                        break;

                    default:
                        break;

                }

                // only start a new Activity if it is on a different section
                // from the current
                if (menuSectionType != MenuSectionType.LOGOUT && menuSectionType != MenuSectionType.BINDING) {
                    toggleNavigationDrawer();
                    // Releases the operation this screen was working on before moving to another
                    // section, the same as leaving with back.
                    CobraApplication.unlockLastLockedOperation();
                    // If the target activity already sits in the task, CLEAR_TOP closes the
                    // activities above it, this screen included.
                    newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    InputSerialActivity.this.startActivity(newActivityIntent);
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return false;
            }

        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogWrapper.d("instance state saved!");
        // Save current state:
        if (this.operationCode != null) {
            outState.putLong(KEY_OPERATION_CODE, operationCode);
        }

        // Call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onCreate with the same bundle. It runs the superclass restore before reading the
     * operation code.
     */
    protected void restoreActivityState(Bundle activityState) {
        // Call superclass to restore any view hierarchy
        super.onRestoreInstanceState(activityState);

        // Restore state:
        LogWrapper.d("restoring Activity state ...");

        if (activityState.containsKey(KEY_OPERATION_CODE)) {
            operationCode = activityState.getLong(KEY_OPERATION_CODE);
        }
    }

    private void startUploadService(SerialNumberSubmitType type, String code) {
        // The receiver travels inside the intent, so the service replies to this instance's
        // uploadBindingServiceReceiver; the loading dialog stays up until that reply is handled.
        Intent intent = new Intent(this, UploadBindingService.class);
        intent.putExtra(UploadBindingService.EXTRA_RESULT_RECEIVER, uploadBindingServiceReceiver);
        intent.putExtra(UploadBindingService.EXTRA_OPERATION_CODE, operationCode);
        intent.putExtra(UploadBindingService.EXTRA_INPUT_CODE, code);
        intent.putExtra(UploadBindingService.EXTRA_SERIAL_NUMBER_INSERT_MODE, serialNumberInsertMode);
        intent.putExtra(UploadBindingService.EXTRA_SERIAL_NUMBER_SUBMIT_TYPE, type);
        startService(intent);
        // A new loading dialog replaces the reference on every submit; onReceiveResult dismisses
        // it.
        loadingDialog = new LoadingDialog();
        loadingDialog.show(this);
    }

    /**
     * Handles a new operation delivered to the running instance by replacing the operation code
     * and restarting the loader. An intent without the extra changes nothing.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(InputSerialActivity.EXTRA_SELECTED_OPERATION_CODE)) {
            // Save operation Code
            operationCode = extras.getLong(InputSerialActivity.EXTRA_SELECTED_OPERATION_CODE);

            // re-start load of Practice Detail
            Bundle args = new Bundle();
            args.putLong("OPERATION_CODE", operationCode);
            // restartLoader drops the current loader and builds a new one through onCreateLoader
            // with the new id. Because binding is already set by then, no loading dialog is shown
            // for this reload.
            getSupportLoaderManager().restartLoader(BINDING_DETAIL_LOADER_ID, args, this);
        }
    }

    @NonNull @Override public Loader<LoaderResult<Binding>> onCreateLoader(int loaderId, Bundle args) {
        Loader<LoaderResult<Binding>> loader = null;

        // The operation id travels only in args, so a missing bundle is refused.
        if (args == null) {
            throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
        }
        /*
         * init Progress Dialog
         */
        if (binding == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);
            LogWrapper.w(TAG, "Reloading from server practice");

        } else {

            LogWrapper.w(TAG, "Loading operations phases from DB;");
        }
        long idOperation = args.getLong("OPERATION_CODE");
        loader = new BindingDetailLoader(this, idOperation);

        return loader;
    }

    /**
     * Results for other loader ids are ignored, but the loading dialog is dismissed in every case.
     */
    @Override public void onLoadFinished(@NonNull Loader<LoaderResult<Binding>> loader, LoaderResult<Binding> resultLoader) {
        if (loader.getId() == BINDING_DETAIL_LOADER_ID) {

            // On an error the message comes from the loader result, and confirming the dialog
            // closes the screen.
            if (!resultLoader.isError()) {

                // The loaded Binding is kept for the success handlers in the receiver, which read
                // its model, operation type, operationswap, plate and product name.
                this.binding = resultLoader.getData();
                LogWrapper.w(TAG, "Operation loaded from server");
                updateView(binding);
            } else {
                ViewUtils.showAlertDialog(this, "Error", resultLoader.getError(), new AlertDialogFragment.OnConfirmListener() {
                    @Override public void onConfirm() {
                        finish();
                    }
                });
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * updateView ignores null, so a reset leaves the views as they were.
     */
    @Override public void onLoaderReset(@NonNull Loader<LoaderResult<Binding>> loader) {
        if (loader.getId() == BINDING_DETAIL_LOADER_ID) {
            updateView(null);
        }

    }

    /**
     * Update view with this practice
     *
     * @param practice Base information for this practice
     */
    private void updateView(Binding practice) {

        // A null practice changes nothing. When a field is null, the VIN, company, operation type
        // and order list views are hidden, while the plate and factory kit code views just keep
        // their current text.
        if (practice != null) {
            // Set plate number
            if (practice.getPlateNumber() != null) {
                plate.setText(practice.getPlateNumber());
            }

            // Model
            model.setText(practice.getModel());

            if (practice.getVin() != null) {
                vin.setText(practice.getVin());
            } else {
                vin.setVisibility(View.GONE);
            }

            //Factory kit code
            if (practice.getFactoryKitCode() != null)
                factoryKitCode.setText(practice.getFactoryKitCode());

            if (practice.getCompanyName() != null) {
                companyName.setText(practice.getCompanyName());
            } else {
                companyName.setVisibility(View.GONE);
            }

            if (practice.getOperationTypeDescription() != null) {
                operationTypeDescription.setText(practice.getOperationTypeDescription());
            } else {
                operationTypeDescription.setVisibility(View.GONE);
            }

            // Each order option becomes a bullet line. For options A and B the text is a bullet,
            // two tabs and A, then a line break, then a bullet, two tabs and B.
            if (practice.getOrderOptions() != null) {
                String bullet = "\u2022\t\t";
                String updatedString =  bullet + String.join("\n" + bullet, practice.getOrderOptions());
                orderList.setText(updatedString);
            } else {
                orderList.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Unregisters the logout receiver that onCreate registered.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    /**
     * In the attribute step, back returns to the entry form and re-enables save, which the
     * spinners may have disabled. Only from the entry form does back leave the screen and unlock
     * the operation.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.input_serial_main).getVisibility() == View.GONE) {
            showIncompleteLayout(false);
            saveButton.setEnabled(true);
        } else {
            super.onBackPressed();
            CobraApplication.unlockLastLockedOperation();
        }
    }

    /**
     * Switches between the entry form and the spinner container; after each call exactly one of
     * the two is visible.
     */
    private void showIncompleteLayout(boolean isIncomplete) {
        if (isIncomplete) {
            findViewById(R.id.input_serial_main).setVisibility(View.GONE);

            findViewById(R.id.ll_view_spinner).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.input_serial_main).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_view_spinner).setVisibility(View.GONE);
        }
    }

    /**
     * @see com.ralroren.cobrainstallatori.feature.binding.serial.InputSerialFragment.Callbacks#onInputCodeSetted(java.lang.String, com.ralroren.cobrainstallatori.model.binding.SerialNumberInsertMode)
     */
    @Override public void onInputCodeSetted(String inputCode, SerialNumberInsertMode insertMode) {
        this.inputCode = inputCode;
        this.serialNumberInsertMode = insertMode;
    }

    /**
     * Example: a null code, an empty code or one of only spaces such as "   " fails with a toast,
     * while any code with a non-whitespace character passes.
     */
    private boolean validate() {
        if (inputCode == null || inputCode.trim().length() <= 0) {
            Toast.makeText(this, getString(R.string.binding_input_code_empty_android), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, so it needs the
     * CALL_PHONE permission, which both callers check first.
     */
    private void performCall(String callCenterPhoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callCenterPhoneNumber));
        startActivity(intent);
    }

    /**
     * Filter hooks required by the base class; this screen has no filter.
     */
    @Override protected void initializeFilter() {
        //NA
    }

    @Override public void onCancelFilterPressed() {
        //NA
    }

    @Override public void onNewFilter(FilterListOptions filter) {
        //NA
    }

    /**
     * Sends the attribute choices for the current operation and input code. On "SUCCESS" it
     * returns to code entry and runs CHECK again. Any other result, including null after an
     * exception, leaves the spinner step on screen. Error dialogs are shown on the UI thread.
     */
    private class SetServicePointAttributeTask extends AsyncTask<Map<String, String>, Void, String> {

        /**
         * Runs off the UI thread, so every error dialog is posted with runOnUiThread. Only
         * params[0] is used, and the method returns the server reply, or null after any caught
         * exception.
         */
        @Override protected String doInBackground(Map<String, String>... params) {
            Map<String, String> attributesMap = params[0];
            // Send the selected attributes
            try {
                // Sends the current operationCode and inputCode fields together with the chosen
                // value code for each attribute.
                return MosServices.setServicePointAttributes(operationCode, inputCode, attributesMap);

            } catch (ResourceRequestException rre) {

                // Request, wrong-login, forbidden and session-expired errors all reset the
                // application once their dialog is confirmed.
                runOnUiThread(() -> ViewUtils.showAlertDialog(InputSerialActivity.this, getString(R.string.error_dialog_title), rre.getMessage(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override public void onConfirm() {
                                CobraApplication.resetApp(InputSerialActivity.this);
                            }
                        }));

            } catch (WrongLoginException e) {
                runOnUiThread(() -> ViewUtils.showAlertDialog(InputSerialActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override public void onConfirm() {
                        CobraApplication.resetApp(InputSerialActivity.this);
                    }
                }));

            } catch (ForbiddenException e) {
                runOnUiThread(() -> ViewUtils.showAlertDialog(InputSerialActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override public void onConfirm() {
                        CobraApplication.resetApp(InputSerialActivity.this);
                    }
                }));

            } catch (SessionExpiredException e) {
                runOnUiThread(() -> ViewUtils.showAlertDialog(InputSerialActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override public void onConfirm() {
                        CobraApplication.resetApp(InputSerialActivity.this);
                    }
                }));

            } catch (final WebServiceException wse) {
                // A general web service error is logged and shown without a reset, leaving the
                // attribute step on screen so the user can try again.
                LogWrapper.e(TAG, wse.getLocalizedMessage());
                runOnUiThread(() -> ViewUtils.showAlertDialog(InputSerialActivity.this, getString(R.string.error_dialog_title), wse.getMessage()));
            }

            return null;
        }

        @Override protected void onPostExecute(String result) {
            // The null check comes first, so a null result skips the branch. Only an exact
            // "SUCCESS" returns to the entry form and repeats the CHECK with the same inputCode.
            if (result != null && result.equals("SUCCESS")) {
                showIncompleteLayout(false);
                startUploadService(SerialNumberSubmitType.CHECK, inputCode);
            }
            loadingDialog.dismiss();
        }
    }
}
