/*
 * Lets the user describe the vehicle for one massive installation and create the installation
 * record for it. There are two modes, switched by a checkbox. In catalogue mode, cascading
 * spinners for brand, then model, then version are each filled by a background task; the brand
 * list comes from a loader keyed on the vehicle key. In free-text mode, a vehicle type spinner and
 * brand and version text fields are used instead. Every selection or text change stores its value
 * in shared fields and calls validateForm, which gates the create button. The create task returns
 * an operation code and opens the serial input screen with it.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.binding.serial.InputSerialActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.brands.MassiveInstallationBrandLoader;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.binding.Binding;
import com.ralroren.cobrainstallatori.model.massiveinstallations.Brand;
import com.ralroren.cobrainstallatori.model.massiveinstallations.CarModel;
import com.ralroren.cobrainstallatori.model.massiveinstallations.CarVersion;
import com.ralroren.cobrainstallatori.model.massiveinstallations.VehicleType;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the loader callback for the brand list; the string fields below are null until a
 * valid value is chosen or typed, and validateForm reads only those fields plus the two free-text
 * views.
 */
public class MassiveInstallationDetailActivity extends TopBarFragmentActivity
        implements LoaderManager.LoaderCallbacks<LoaderResult<List<Brand>>>{
    /**
     * Intent extra with the vehicle identification mode; validateForm compares the stored value
     * with "PLATE" and "VIN" to decide which of plateNumber or vinNumber must be set.
     */
    public static final String EXTRA_SELECTED_VEHICLEKEY = "com.ralroren.cobrainstallatori.SELECTED_VEHICLEKEY";
    /**
     * Intent extra with the massive installation id, sent as the first element of both create
     * requests.
     */
    public static final String EXTRA_SELECTED_MASSIVE_ID = "com.ralroren.cobrainstallatori.SELECTED_MASSIVE_ID";
    /**
     * One loader id serves the brand list; onLoadFinished and onLoaderReset only react to this id.
     */
    private static final int MASSIVE_INSTALLATION_DETAIL_LOADER_ID = R.id.massiveinstallations_detail_loader_id;
    /**
     * Last brand list delivered without error; while it is null, onCreateLoader shows a loading
     * dialog, and updateView does nothing.
     */
    List<Brand> brands;
    /**
     * Saved-state keys, distinct from the intent extra keys, read back both in onCreate and in
     * restoreActivityState.
     */
    private static final String KEY_MASSIVE_INSTALLATION_VEHICLEKEY = "KEY_MASSIVE_INSTALLATION_VEHICLEKEY";
    private static final String KEY_MASSIVE_INSTALLATION_MASSIVE_ID = "KEY_MASSIVE_INSTALLATION_MASSIVE_ID";
    /**
     * The model and version adapters are replaced with empty ones whenever the selection above
     * them changes, so these fields always point at the adapter currently set on the spinner.
     */
    private CarAdapter carBrandsAdapter;
    private CarAdapter vehicleTypeAdapter;
    private CarAdapter carModelsAdapter;
    private CarAdapter carVersionsAdapter;
    private static final String TAG = MassiveInstallationDetailActivity.class.toString();
    private Spinner brandsSpinner;
    private Spinner vehicletypeSpinner;
    private Spinner modelsSpinner;
    private Spinner versionsSpinner;
    private EditText plateNumbertxt;
    private EditText vintxt;
    private EditText brandsEditView;
    private EditText versionsEditView;
    /**
     * A single dialog reference shared by every background start; each start overwrites it with a
     * new dialog, and whichever callback finishes next dismisses the one currently referenced.
     */
    private LoadingDialog loadingDialog;
    private Button createInstallationButton;
    private Button backButton;
    private boolean modified = false;
    /**
     * Either "PLATE" or "VIN", taken from saved state or the intent; it is also passed to the
     * brand loader.
     */
    private String vehicleKey;
    /**
     * Selection state: each id is kept as a String because the create request is built as a list
     * of strings, and null means no real entry is selected.
     */
    private String vehicleTypeCode = null;
    private String brandId = null;
    private String modelVersionId = null;
    private String modelId = null;
    /**
     * Set by the text watcher: plateNumber holds any non-empty text, while vinNumber holds the
     * text only when it matches the VIN pattern.
     */
    private String plateNumber = null;
    private String vinNumber= null;
    /**
     * Defaults to 0 when neither saved state nor the intent supplies it.
     */
    private long massiveId;
    /**
     * Finishes this screen when a local logout broadcast arrives; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver logoutReceiver;
    /**
     * Checked means free-text mode, unchecked means catalogue mode; both validateForm and the
     * create button branch on it.
     */
    private CheckBox switchFreeOrAuto;
    private LinearLayout viewTypeVehicle;
    private LinearLayout viewCarModel;
    /**
     * Task references, each replaced by a new instance on every start, because an AsyncTask can be
     * executed only once.
     */
    private VehicleTypeTask vehicleTypeTask = null;
    private CarModelTask modelTask = null;
    private CarVersionTask versionTask = null;
    private GetVehicleTask getVehicleTask = null;
    private GetCustomVehicleTask getCustomVehicleTask = null;
    /**
     * Last non-null data delivered by the loader, compared in onLoadFinished so that an equal list
     * delivered again does not rebuild the brand spinner.
     */
    private List<Brand> loaderRes;

    /**
     * Recomputes whether the create button is enabled from the current mode and stored values. In
     * catalogue mode it needs brandId, modelId and modelVersionId plus the identifier required by
     * vehicleKey. In free-text mode it needs a vehicle type code, non-empty brand and version
     * text, and the same identifier. For example, with brandId "12", modelId "34" and
     * modelVersionId "56" but vehicleKey "VIN" and vinNumber null, the button stays disabled until
     * a valid VIN is typed.
     */
    public void validateForm() {
        boolean enable = false;

        // Without the save permission the button stays disabled whatever is entered.
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_MASSIVE_INSTALLATION_SAVE)){

            // Free-text mode does not check brandId or modelId; it reads the two text views
            // directly because their watcher stores nothing.
            if (switchFreeOrAuto.isChecked()){
                //Validazione caso auto non a catalogo
                /*Se CHECKED*/
                if (vehicleTypeCode != null && brandsEditView.getText()!=null && !brandsEditView.getText().toString().equals("")
                        && versionsEditView.getText() != null && !versionsEditView.getText().toString().equals("") && ((vehicleKey.equals("PLATE") && plateNumber !=null) || (vehicleKey.equals("VIN") && vinNumber != null))){
                    enable = true;
                }

            }else{
                //Validazione caso auto a catalogo
                /*Se UNCHECKED*/
                if (brandId != null && modelId !=null && modelVersionId != null &&  ((vehicleKey.equals("PLATE") && plateNumber !=null) || (vehicleKey.equals("VIN") && vinNumber != null))){

                    enable = true;
                }
            }
        }

        // Disabling happens here as well, so clearing any field turns the button off again on the
        // next call.
        createInstallationButton.setEnabled(enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massiveinstallation_detail);

        plateNumbertxt = findViewById(R.id.plateNumber);
        // Each watcher stores the value in a field, then calls validateForm; the switch inside the
        // watcher is chosen by the view's id.
        plateNumbertxt.addTextChangedListener(new PlateVinTextWatcher(plateNumbertxt));

        vintxt = findViewById(R.id.vin);
        vintxt.addTextChangedListener(new PlateVinTextWatcher(vintxt));
        // Forces upper case and caps the field at 17 characters, the exact length the VIN pattern
        // in the watcher accepts.
        vintxt.setFilters(new InputFilter[]{
             new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(17) {
                }
        });

        //Car brand
        brandsSpinner = (Spinner) findViewById(R.id.car_brand_spinner);
        // Starts empty; the brand items arrive later through updateView when the loader delivers.
        carBrandsAdapter = new CarAdapter(this, R.layout.standard_spinner_item);
        brandsSpinner.setAdapter(carBrandsAdapter);
        // On each brand change, the model and version spinners are emptied and, for a real brand,
        // the models for that brand are fetched.
        brandsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 holds the placeholder Brand built in updateView, whose name is null;
                // that is how the placeholder is told apart from a real brand.
                String brand = ((Brand)brandsSpinner.getItemAtPosition(pos)).getBrandName();
                int brandid = ((Brand)brandsSpinner.getItemAtPosition(pos)).getBrandId();
                // Fresh, empty adapters drop the models and versions of the previously chosen
                // brand before the new list arrives.
                carModelsAdapter = new CarAdapter(MassiveInstallationDetailActivity.this, R.layout.standard_spinner_item);
                modelsSpinner.setAdapter(carModelsAdapter);
                carVersionsAdapter = new CarAdapter(MassiveInstallationDetailActivity.this, R.layout.standard_spinner_item);
                versionsSpinner.setAdapter(carVersionsAdapter);

                // A real brand shows a dialog, fetches its models in the background and stores its
                // id; the models spinner is enabled before the list is filled.
                if (brand != null){
                    loadingDialog = new LoadingDialog();
                    loadingDialog.show(MassiveInstallationDetailActivity.this);
                    modelTask = new CarModelTask();
                    // CarModelTask reads only the first argument, the brand id.
                    modelTask.execute(brandid,null, null);
                    modelsSpinner.setEnabled(true);
                    brandId = String.valueOf(brandid);
                }else{
                    // Choosing the placeholder disables both lower spinners and clears brandId,
                    // which keeps the button disabled in catalogue mode.
                    modelsSpinner.setEnabled(false);
                    versionsSpinner.setEnabled(false);
                    brandId = null;
                }
                validateForm();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Vehicle type
        viewTypeVehicle = (LinearLayout) findViewById(R.id.ll_type_vehicle);
        vehicletypeSpinner = (Spinner) findViewById(R.id.vehicle_type_spinner);
        vehicleTypeAdapter = new CarAdapter(this, R.layout.standard_spinner_item);
        vehicletypeSpinner.setAdapter(vehicleTypeAdapter);
        vehicletypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The placeholder VehicleType added first by VehicleTypeTask has a null code, so
                // selecting it clears vehicleTypeCode.
                String modelVehicleTypeCode = ((VehicleType)vehicletypeSpinner.getItemAtPosition(pos)).getvehicleAssetTypeCode();
                if (modelVehicleTypeCode != null)
                    vehicleTypeCode = modelVehicleTypeCode;
                else
                    vehicleTypeCode = null;
                validateForm();
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //richiamo task
        vehicleTypeTask = new VehicleTypeTask();
        // Vehicle types are fetched once here, independently of the brand loader, and are used
        // only in free-text mode.
        vehicleTypeTask.execute(null,null,null);

        /*****************************************************************************************************/
        viewCarModel = (LinearLayout) findViewById(R.id.ll_car_model);

        brandsEditView = (EditText) findViewById(R.id.car_brand_text);
        // These two watchers change no field; they exist only so that typing re-runs validateForm,
        // which reads the text itself.
        brandsEditView.addTextChangedListener(new PlateVinTextWatcher(brandsEditView));

        versionsEditView = (EditText) findViewById(R.id.car_version_text);
        versionsEditView.addTextChangedListener(new PlateVinTextWatcher(versionsEditView));

        switchFreeOrAuto = (CheckBox) findViewById(R.id.switch_free_or_auto);
        // Swaps which inputs are visible; the values stored for the hidden mode are kept, so
        // switching back restores them.
        switchFreeOrAuto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Free-text mode shows the vehicle type row and the text fields and hides the
                // catalogue spinners and the model row.
                if(switchFreeOrAuto.isChecked()) {
                    viewTypeVehicle.setVisibility(View.VISIBLE);
                    brandsSpinner.setVisibility(View.GONE);
                    brandsEditView.setVisibility(View.VISIBLE);
                    viewCarModel.setVisibility(View.GONE);
                    versionsSpinner.setVisibility(View.GONE);
                    versionsEditView.setVisibility(View.VISIBLE);
                }else {
                    viewTypeVehicle.setVisibility(View.GONE);
                    brandsSpinner.setVisibility(View.VISIBLE);
                    brandsEditView.setVisibility(View.GONE);
                    viewCarModel.setVisibility(View.VISIBLE);
                    versionsSpinner.setVisibility(View.VISIBLE);
                    versionsEditView.setVisibility(View.GONE);
                }
                // The rule for enabling the button differs between modes, so it is recomputed on
                // every toggle.
                validateForm();
            }

        });
        //VehicleType Car Model
        modelsSpinner = (Spinner) findViewById(R.id.car_model_spinner);
        // Stays disabled until a real brand is selected in the brand listener.
        modelsSpinner.setEnabled(false);
        carModelsAdapter = new CarAdapter(this, R.layout.standard_spinner_item);
        modelsSpinner.setAdapter(carModelsAdapter);
        modelsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // On each model change, the version spinner is emptied and, for a real model, the
            // versions for that model are fetched.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String modelName = ((CarModel)modelsSpinner.getItemAtPosition(pos)).getModelName();
                int modelid = ((CarModel)modelsSpinner.getItemAtPosition(pos)).getModelId();
                carVersionsAdapter = new CarAdapter(MassiveInstallationDetailActivity.this, R.layout.standard_spinner_item);
                versionsSpinner.setAdapter(carVersionsAdapter);
                // Same placeholder rule as for brands: a null model name means position 0, which
                // disables versions and clears modelId.
                if (modelName != null){
                    loadingDialog = new LoadingDialog();
                    loadingDialog.show(MassiveInstallationDetailActivity.this);
                    versionTask = new CarVersionTask();
                    versionTask.execute(modelid,null, null);
                    versionsSpinner.setEnabled(true);
                    modelId = String.valueOf(modelid);
                }else{
                    versionsSpinner.setEnabled(false);
                    modelId = null;
                }
                validateForm();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //VehicleType Version
        versionsSpinner = (Spinner) findViewById(R.id.car_version_spinner);
        // Stays disabled until a real model is selected.
        versionsSpinner.setEnabled(false);
        carVersionsAdapter = new CarAdapter(this, R.layout.standard_spinner_item);
        versionsSpinner.setAdapter(carVersionsAdapter);
        versionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String modelVersionName = ((CarVersion)versionsSpinner.getItemAtPosition(pos)).getModelVersionName();
                int modelVersionid = ((CarVersion)versionsSpinner.getItemAtPosition(pos)).getModelVersionId();
                // A null version name marks the placeholder, which clears modelVersionId so the
                // catalogue case fails validation.
                if (modelVersionName != null)
                    modelVersionId = String.valueOf(modelVersionid);
                else
                    modelVersionId = null;
                validateForm();
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Disabled at start; only validateForm enables it.
        createInstallationButton = findViewById(R.id.bt_home);
        createInstallationButton.setEnabled(false);
        createInstallationButton.setText(getString(R.string.massiveinstallations_button_label));
        createInstallationButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                loadingDialog = new LoadingDialog();
                loadingDialog.show(MassiveInstallationDetailActivity.this);
                // In free-text mode the list order is massiveId, version text, plate, VIN, vehicle
                // type code, brand text; GetCustomVehicleTask reads these by the same positions,
                // so the two places must change together.
                if (switchFreeOrAuto.isChecked()){
                    //Caso non a catalogo
                    getCustomVehicleTask = new GetCustomVehicleTask();
                    ArrayList<String> vehiclesId = new ArrayList<String>();
                    vehiclesId.add(String.valueOf(massiveId));
                    vehiclesId.add(versionsEditView.getText().toString());
                    vehiclesId.add(plateNumber);
                    vehiclesId.add(vinNumber);
                    vehiclesId.add(vehicleTypeCode);
                    vehiclesId.add(brandsEditView.getText().toString());
                    getCustomVehicleTask.execute(vehiclesId);
                }else {
                    //Caso a catalogo
                    getVehicleTask = new GetVehicleTask();
                    // In catalogue mode the list order is massiveId, version id, plate, VIN,
                    // matching the positions read in GetVehicleTask; the identifier that
                    // vehicleKey does not require may be null here.
                    ArrayList<String> vehiclesId = new ArrayList<String>();
                    vehiclesId.add(String.valueOf(massiveId));
                    vehiclesId.add(modelVersionId);
                    vehiclesId.add(plateNumber);
                    vehiclesId.add(vinNumber);
                    getVehicleTask.execute(vehiclesId);
                }
            }
        });


        backButton = (Button)findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Uses the app's enter and exit animations for this transition.
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        /* Receiver for logout*/
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };

        // registering our receiver for logout
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.action_logout));
        // Must be matched by the unregister call in onDestroy, otherwise the receiver outlives the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);

        // After recreation, saved state is used instead of the intent extras, so later intent
        // values do not override what the user had.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey(KEY_MASSIVE_INSTALLATION_VEHICLEKEY)){
                vehicleKey = savedInstanceState.getString(KEY_MASSIVE_INSTALLATION_VEHICLEKEY);
            }
            if (savedInstanceState.containsKey(KEY_MASSIVE_INSTALLATION_MASSIVE_ID)){
                massiveId = savedInstanceState.getLong(KEY_MASSIVE_INSTALLATION_MASSIVE_ID);
            }
        }else{
            // A missing extra leaves vehicleKey null and massiveId at 0.
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_SELECTED_VEHICLEKEY)) {
                vehicleKey = extras.getString(EXTRA_SELECTED_VEHICLEKEY);
            }
            if (extras != null && extras.containsKey(EXTRA_SELECTED_MASSIVE_ID)){
                massiveId = extras.getLong(EXTRA_SELECTED_MASSIVE_ID);
            }
        }

        showTopBarOptionsButton();
        showTopBarNotifications();
        // The top bar back button gets an empty listener, so tapping it does nothing on this
        // screen.
        setTopBarBackButtonListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });
        showTopBarSosIcon();

        // Re-reads the same saved keys as above and also lets the base class restore its own
        // state.
        if (savedInstanceState != null) {
            restoreActivityState(savedInstanceState);
        }


        // The loader reads the vehicle key from this bundle, not from the field.
        Bundle loaderBundle = new Bundle();
        loaderBundle.putString("MASSIVE_INSTALLATION_VEHICLEKEY", vehicleKey);
        ((MassiveInstallationBrandLoader) getSupportLoaderManager().initLoader(MASSIVE_INSTALLATION_DETAIL_LOADER_ID, loaderBundle,this)).setActivity(this);

        // Maps each drawer entry to a target screen; the entry for this screen only closes the
        // drawer.
        setDrawerItemCallbacks(new TopBarFragmentActivity.DrawerItemCallbacks() {
            @Override
            public boolean onDrawerItemSelected(MenuSectionType menuItem) {
                Intent intent = null;
                switch (menuItem) {
                    case HOME:
                        intent = new Intent(MassiveInstallationDetailActivity.this, HomeActivity.class);
                        break;
                    case BINDING:
                        intent = new Intent(MassiveInstallationDetailActivity.this, SelectBindingActivity.class);
                        break;
                    case TEST:
                        intent = new Intent(MassiveInstallationDetailActivity.this, OperationsActivity.class);
                        break;
                    case QUALITY_IMPLEMENTATION:
                        intent = new Intent(MassiveInstallationDetailActivity.this,
                                SelectQualityImplementation.class);
                        break;
                    case DOCUMENTS_COLLECTION:
                        intent = new Intent(MassiveInstallationDetailActivity.this,
                                SelectDataCollectionActivity.class);
                        break;
                    case MAINTENACE:
                        intent = new Intent(MassiveInstallationDetailActivity.this, SelectMaintenanceActivity.class);
                        break;
                    case MASSIVE_INSTALLATION:
                        toggleNavigationDrawer();
                        break;
                    case UNINSTALLATION:
                        intent = new Intent(MassiveInstallationDetailActivity.this, SelectUninstallationsActivity.class);
                        break;
                    case FAILED_INSTALLATION:
                        intent = new Intent(MassiveInstallationDetailActivity.this,
                                SelectFailedInstallationActivity.class);
                        break;
                    case TICKET_MANAGEMENT:
                        intent = new Intent(MassiveInstallationDetailActivity.this,
                                SelectTicketManagementActivity.class);
                        break;
                    case SHIPPINGS:
                        intent = new Intent(MassiveInstallationDetailActivity.this, ShippingsActivity.class);
                        break;
                    case PROFILE:
                        intent = new Intent(MassiveInstallationDetailActivity.this, ProfileActivity.class);
                        break;
                    // Logout is handed to the helper and builds no intent, so the start block
                    // below is skipped.
                    case LOGOUT:
                        ViewHelper.startLogout(MassiveInstallationDetailActivity.this);
                        break;
                    default:
                        break;
                }

                // Only entries other than logout and maintenance that produced an intent close the
                // drawer, release the last locked operation and start the target.
                if (menuItem != MenuSectionType.LOGOUT && menuItem != MenuSectionType.MAINTENACE && intent != null) {
                    toggleNavigationDrawer();
                    CobraApplication.unlockLastLockedOperation();
                    // CLEAR_TOP brings an existing instance of the target forward and removes the
                    // screens above it in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                //chiudo la progressDialog della massiveinstallationMOS
                if (loadingDialog != null) {
                    // Any loading dialog still open for this screen is closed on every drawer
                    // choice.
                    loadingDialog.dismiss();
                }
                return false;
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogWrapper.d("instance state saved!");

        // vehicleKey is written only when set, while massiveId is always written, 0 if it was
        // never supplied.
        if (vehicleKey != null) {
            outState.putString(KEY_MASSIVE_INSTALLATION_VEHICLEKEY, vehicleKey);
        }
        outState.putLong(KEY_MASSIVE_INSTALLATION_MASSIVE_ID, massiveId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the saved vehicle key and massive id back into their fields; a missing key leaves the
     * field as it is.
     */
    protected void restoreActivityState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        LogWrapper.d("restoring Activity state ...");
        if (savedInstanceState.containsKey(KEY_MASSIVE_INSTALLATION_VEHICLEKEY)) {
            vehicleKey = savedInstanceState.getString(KEY_MASSIVE_INSTALLATION_VEHICLEKEY);
        }
        if (savedInstanceState.containsKey(KEY_MASSIVE_INSTALLATION_MASSIVE_ID)) {
            massiveId = savedInstanceState.getLong(KEY_MASSIVE_INSTALLATION_MASSIVE_ID);
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);

        Bundle bundle = i.getExtras();
        if (bundle != null && bundle.containsKey(EXTRA_SELECTED_VEHICLEKEY)) {
            vehicleKey = bundle.getString(EXTRA_SELECTED_VEHICLEKEY);

            Bundle loaderBundle = new Bundle();
            loaderBundle.putString("MASSIVE_INSTALLATION_VEHICLEKEY", vehicleKey);

            getSupportLoaderManager().restartLoader(MASSIVE_INSTALLATION_DETAIL_LOADER_ID, loaderBundle, this);
        }

        if (bundle != null && bundle.containsKey(EXTRA_SELECTED_MASSIVE_ID)){
            massiveId = bundle.getLong(EXTRA_SELECTED_MASSIVE_ID);
        }
    }

    @Override
    public Loader<LoaderResult<List<Brand>>> onCreateLoader(int id, Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
        }

        // The loading dialog is shown only while no brand list has arrived yet; onLoadFinished
        // dismisses it.
        if(brands == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);

            LogWrapper.w(TAG, "Reloading from server operation");
        } else {
            LogWrapper.w(TAG, "Loading operations phases from DB;");
        }

        String vehicleKey = args.getString("MASSIVE_INSTALLATION_VEHICLEKEY");
        return new MassiveInstallationBrandLoader(this, vehicleKey);
}

    @Override
    public void onLoadFinished(Loader<LoaderResult<List<Brand>>> loader, LoaderResult<List<Brand>> data) {
        int loaderId = loader.getId();
        // loaderRes is updated even when the result is an error, so an identical list delivered
        // later is skipped as well.
        if(data.getData() != null && !data.getData().equals(loaderRes)) {
            loaderRes = data.getData();
            switch (loaderId) {
                case MASSIVE_INSTALLATION_DETAIL_LOADER_ID:
                    // On error brands keeps its previous value, so the spinner keeps its old
                    // items.
                    if (!data.isError()) {
                        brands = data.getData();
                        LogWrapper.w(TAG, "Operation loaded from server");
                        updateView();
                    }
                    break;
            }

        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<List<Brand>>> loader) {
        if (loader.getId() == MASSIVE_INSTALLATION_DETAIL_LOADER_ID) {
           updateView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CobraApplication.unlockLastLockedOperation();
    }

    /**
     * Builds the brand spinner items: a placeholder Brand first, then a copy of each loaded brand
     * with only its id and name. For example, brands A (id 1) and B (id 2) give [placeholder, A,
     * B]; selecting position 0 yields a null name and clears brandId. Nothing changes while brands
     * is null.
     */
    private void updateView(){
        if (brands != null) {
            List<Object> items = new ArrayList<Object>();

            items.add(new Brand());
            for(Brand item :brands){
                Brand b = new Brand();
                b.setBrandId(item.getBrandId());
                b.setBrandName(item.getBrandName());
                items.add(b);
            }

            carBrandsAdapter.setItems(items);
        }
    }
    @Override
    protected void initializeFilter() {

    }
    /**
     * One watcher class serves the plate, VIN, brand text and version text fields; it branches on
     * the id of the view it was built with and throws for any other view.
     */
    private class PlateVinTextWatcher implements TextWatcher {
        private View view;

        public PlateVinTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
            String stext = s.toString();
            switch (view.getId()) {
                case R.id.plateNumber:
                    // Any non-empty plate is accepted as typed; clearing the field resets
                    // plateNumber to null.
                    if (stext.length() >= 1){
                        plateNumber = stext;
                    }else{
                        plateNumber = null;
                    }
                    break;
                case R.id.vin:
                    // The trimmed text must be 17 characters: 14 digits or upper-case letters
                    // other than I, O and Q, then 3 digits. For example, "ABCDEFGHJKLMN1234"
                    // matches, while "ABCDEFGHJKLMNI234" fails because of the I. The untrimmed
                    // text is what gets stored.
                    if (stext.length() >= 1 && stext.toString().trim().matches("^[0-9A-HJ-NPR-Z]{14}[0-9]{3}$")){
                        // Green text marks a valid VIN and red an invalid one, so the user sees
                        // why the button stays disabled.
                        vintxt.setTextColor(ContextCompat.getColor(MassiveInstallationDetailActivity.this,R.color.validation_green));
                        vinNumber = stext;
                    }else{
                        vintxt.setTextColor(Color.RED);
                        vinNumber = null;
                    }
                    break;
                // The free-text fields need no stored value; validateForm reads them directly.
                case R.id.car_brand_text:
                    break;
                case R.id.car_version_text:
                    break;

                default:
                    throw new IllegalArgumentException("The view passed as argument cannot be used with this TextWatcher");
            }
            // Runs after every case, so each keystroke in any of the four fields re-evaluates the
            // button.
            validateForm();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


    /**
     * Fetches the vehicle asset types in the background and fills the type spinner behind a
     * placeholder entry. On a service error it returns an empty list, so the spinner gets only the
     * placeholder.
     */
    private class VehicleTypeTask extends AsyncTask<Void, Void, List<VehicleType>> {
        @Override
        protected List<VehicleType> doInBackground(Void... params) {
            List<VehicleType> listvehicletype = new ArrayList<>();
            try {
                //get vehicle types
                listvehicletype = MosServices.getListVehicleAssetTypes();
            }catch (ResourceRequestException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title),
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                            }
                        });
            }catch (WrongLoginException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (ForbiddenException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (SessionExpiredException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch(WebServiceException e){
                LogWrapper.e(TAG,e.getLocalizedMessage());
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this,getString(R.string.error_dialog_title), e.getMessage());
            }
            // Still the empty list created above when the call failed.
            return listvehicletype;
        }

        @Override
        protected void onPostExecute(List<VehicleType> vehicleTypes) {
            List<Object> listvehicletype = new ArrayList<Object>();

            listvehicletype.add(new VehicleType());
            for(VehicleType item :vehicleTypes){
                VehicleType vehicletype = new VehicleType();
                vehicletype.setvehicleAssetTypeCode(item.getvehicleAssetTypeCode());
                vehicletype.sevehicleAssetTypeDescription(item.getvehicleAssetTypeDescription());
                listvehicletype.add(vehicletype);
            }

            vehicleTypeAdapter.setItems(listvehicletype);
            // Closes whatever dialog is current, which may have been opened by another request.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

        }
    }

    /**
     * Fetches the models of the brand id passed as the first argument and fills the model spinner
     * behind a placeholder; errors are handled as in VehicleTypeTask and give an empty list.
     */
    private class CarModelTask extends AsyncTask<Integer, Void, List<CarModel>> {
        @Override
        protected List<CarModel> doInBackground(Integer... idCarModel) {
            List<CarModel> listModels = new ArrayList<>();
            try {
                //get lo models
                listModels = MosServices.getMassiveInstallationsModels(idCarModel[0].intValue());
            }catch (ResourceRequestException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title),
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                            }
                        });
            }catch (WrongLoginException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (ForbiddenException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (SessionExpiredException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch(WebServiceException e){
                LogWrapper.e(TAG,e.getLocalizedMessage());
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this,getString(R.string.error_dialog_title), e.getMessage());
            }
            return listModels;
        }

        @Override
        protected void onPostExecute(List<CarModel> models) {
            List<Object> items = new ArrayList<Object>();

            // The placeholder CarModel has a null name, which the model listener treats as no
            // selection.
            items.add(new CarModel());
            for(CarModel item :models){
                CarModel model = new CarModel();
                model.setModelId(item.getModelId());
                model.setModelName(item.getModelName());
                items.add(model);
            }

            carModelsAdapter.setItems(items);
            // The brand listener always creates a dialog before starting this task, and this
            // dismisses the current one.
            loadingDialog.dismiss();
        }
    }
    /**
     * Fetches the versions of the model id passed as the first argument and fills the version
     * spinner behind a placeholder; errors give an empty list.
     */
    private class CarVersionTask extends AsyncTask<Integer, Void, List<CarVersion>> {
        @Override
        protected List<CarVersion> doInBackground(Integer... idCarModelVersion) {
            List<CarVersion> listVersions = new ArrayList<>();
            try {
                //get lo versions
                listVersions = MosServices.getMassiveInstallationsVersions(idCarModelVersion[0].intValue());
            }catch (ResourceRequestException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title),
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                            }
                        });
            }catch (WrongLoginException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (ForbiddenException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (SessionExpiredException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch(WebServiceException e){
                LogWrapper.e(TAG,e.getLocalizedMessage());
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this,getString(R.string.error_dialog_title), e.getMessage());
            }
            return listVersions;
        }

        @Override
        protected void onPostExecute(List<CarVersion> versions) {
            List<Object> items = new ArrayList<Object>();

            // The placeholder CarVersion has a null name, so selecting it clears modelVersionId.
            items.add(new CarVersion());
            for(CarVersion item :versions){
                CarVersion version = new CarVersion();
                version.setModelVersionId(item.getModelVersionId());
                version.setModelVersionName(item.getModelVersionName());
                items.add(version);
            }

            carVersionsAdapter.setItems(items);
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the installation from a catalogue version. It reads massiveId, version id, plate and
     * VIN from the list by position, in the order built by the create button, and returns the
     * operation code of the resulting binding, or null when any service error was caught.
     */
    private class GetVehicleTask extends AsyncTask<ArrayList<String>, Void, Long> {
        @Override
        protected Long doInBackground(ArrayList<String>... vehiclesId) {

            ArrayList<String> listAux = vehiclesId[0];
            String massiveId = listAux.get(0);
            String modelVersionId = listAux.get(1);
            String plateNumber = listAux.get(2);
            String vin = listAux.get(3);

            // This first Binding is replaced by the service result before use.
            Binding binding= new Binding();
            try {
                binding =  MosServices.getMassiveInstallationsCreateNewInstallation(massiveId, modelVersionId, plateNumber, vin);
                return binding.getOperationCode();
            }catch (ResourceRequestException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title),
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                            }
                        });
            }catch (WrongLoginException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (ForbiddenException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (SessionExpiredException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch(WebServiceException e){
                LogWrapper.e(TAG,e.getLocalizedMessage());
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this,getString(R.string.error_dialog_title), e.getMessage());
            }

            // Reached only after a caught exception; null makes onPostExecute skip navigation.
            return null;
        }

        @Override
        protected void onPostExecute(Long idBinding) {

            if(idBinding != null){
                Intent goToSelectExtendedVehicleTypeActivity = new Intent(MassiveInstallationDetailActivity.this, InputSerialActivity.class);
                goToSelectExtendedVehicleTypeActivity.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", idBinding);
                startActivity(goToSelectExtendedVehicleTypeActivity);

            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the installation from free-text vehicle data. It reads six strings by position, in
     * the order built by the create button, and returns the service result directly, or null after
     * a caught error.
     */
    private class GetCustomVehicleTask extends AsyncTask<ArrayList<String>, Void, Long> {
        @Override
        protected Long doInBackground(ArrayList<String>... vehiclesId) {

            ArrayList<String> listAux = vehiclesId[0];
            String massiveId = listAux.get(0);
            String modelName = listAux.get(1);
            String plateNumber = listAux.get(2);
            String vin = listAux.get(3);
            String vehicleAssetTypeCode = listAux.get(4);
            String modelBrand = listAux.get(5);

            try {
                // The service takes the brand text before the version text, while the list holds
                // them in the reverse order, at positions 5 and 1.
                return MosServices.getMassiveInstallationsCreateNewInstallationWithCustomVehicleData(
                        massiveId,modelBrand, modelName, plateNumber, vin, vehicleAssetTypeCode);
            }catch (ResourceRequestException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title),
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                            }
                        });
            }catch (WrongLoginException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (ForbiddenException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch (SessionExpiredException e){
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this, getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(MassiveInstallationDetailActivity.this);
                    }
                });
            } catch(WebServiceException e){
                LogWrapper.e(TAG,e.getLocalizedMessage());
                ViewUtils.showAlertDialog(MassiveInstallationDetailActivity.this,getString(R.string.error_dialog_title), e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Long idBinding) {

            if(idBinding != null){
                Intent goToSelectExtendedVehicleTypeActivity = new Intent(MassiveInstallationDetailActivity.this, InputSerialActivity.class);
                goToSelectExtendedVehicleTypeActivity.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", idBinding);
                startActivity(goToSelectExtendedVehicleTypeActivity);

            }
            loadingDialog.dismiss();
        }
    }

}
