/*
 * Runs the step-by-step documents-collection screen for one operation. Required intent extras
 * identify the operation, and a loader fetches its Validation. A TabWidget, with a matching
 * DynamicStepView, then shows one SectionFragment per section. Next and Back save the current
 * fragment and, when it changed or local files are pending, start UploadValidationService with a
 * ResultReceiver before moving tab. Save and the exit confirmations upload through
 * uploadValidationAndExitReceiver, which either shows a success message or runs the pending exit
 * action. Files saved locally for the operation are checked after each load, written into the
 * database and uploaded on the next forward step, or deleted on discard or when stepping back out
 * of attachments.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.common.camera.OnTakePictureFinishedListener;
import com.ralroren.cobrainstallatori.common.camera.TakePictureFragment;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.DynamicStep.DynamicStepView;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.ValidationAttachedDocumentDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.DataCollectionCameraCallbacks;
import com.ralroren.cobrainstallatori.feature.datacollection.DataCollectionHelper;
import com.ralroren.cobrainstallatori.feature.datacollection.SectionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.DBFilesystemUtility;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.ValAttachmentsFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.exception.DBFilesystemException;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.carcolor.ValCarColorsFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.deviceposition.DevicePositionFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.general.ValGeneralFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.notes.NotesFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.service.UploadValidationService;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.supply.ValSupplyAndSwitchboardFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.dialog.DataCollectionAskLocalServerOptionDialog;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.TabWidget;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.home.NotificationsWidgetFragment;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.quality.compilation.dialog.QIConfirmExitLocalOptionDialog;
import com.ralroren.cobrainstallatori.feature.quality.compilation.dialog.QIconfirmExitDialog;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.VehicleKeyType;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocumentType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StorageUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Implements the camera, picture, loader and section callbacks, so the tab fragments, the camera
 * overlay and the validation loader all report back to this activity.
 */
public class DataCollectionActivity extends TopBarFragmentActivity implements DataCollectionCameraCallbacks, TakePictureFragment.Callbacks,
        LoaderManager.LoaderCallbacks<LoaderResult<Validation>>, SectionFragment.Callbacks {

    private static final String TAG = DataCollectionActivity.class.getSimpleName();
    // identificatore del loader
    private static final int VALIDATION_DETAIL_LOADER_ID = R.id.validation_detail_loader_id;
    // costante per il salvataggio dello stato
    public static final String OPERATION_TYPE = "OPERATION_TYPE";
    /**
     * Keys under which onSaveInstanceState stores the pending photo path and URI and the
     * SectionType of the visible tab; onCreate and restoreActivityState read them back.
     */
    private static final String CAPTURED_PHOTO_PATH_KEY = "CAPTURED_PHOTO_PATH_KEY", CAPTURED_PHOTO_URI_KEY = "CAPTURED_PHOTO_URI_KEY",
            KEY_UPLOAD_VALIDATION_RECEIVER = "KEY_UPLOAD_VALIDATION_RECEIVER", KEY_LAST_SECTION_TYPE_SHOWN = "KEY_LAST_SECTION_TYPE_SHOWN";
    /**
     * Holds the DynamicStepView step index, stored only when it is not negative.
     */
    private static final String INDEX_SAVED = "INDEX_SAVED";
    /**
     * KEY_DOCUMENT_ID carries documentId across recreation, because a recreated activity loads
     * with override false and never re-initialises the document.
     */
    private static final String KEY_DEVICE_POSITIONS = "KEY_DEVICE_POSITIONS", KEY_DOCUMENTS_COLLECTION_REQUIREMENTS = "KEY_DOCUMENTS_COLLECTION_REQUIREMENTS",
            KEY_DOCUMENT_ID = "KEY_DOCUMENT_ID";

    /**
     * The photo path map is written under this key only when it holds at least one entry.
     */
    private static final String SAVED_PHOTO_PATH_MAP = "SAVED_PHOTO_PATH_MAP";
    /**
     * Constants used to pass values to the current activity
     */
    public static final String EXTRA_OPERATION_CODE = DataCollectionActivity.class.getName() + ".EXTRA_OPERATION_CODE", EXTRA_FACTORY_KIT_CODE = DataCollectionActivity.class
            .getName() + ".EXTRA_FACTORY_KIT_CODE", EXTRA_PLATE = DataCollectionActivity.class.getName() + ".EXTRA_PLATE", EXTRA_VEHICLE_KEY = DataCollectionActivity.class.getName() +
            ".EXTRA_VEHICLE_KEY";
    public static String EXTRA_COMPLEXITY_NOTES = DataCollectionActivity.class.getName() + ".EXTRA_COMPLEXITY_NOTES";
    public static String EXTRA_CHARGED_SUBJECT_NOTES = DataCollectionActivity.class.getName() + ".EXTRA_CHARGED_SUBJECT_NOTES";
    // validation code
    private long operationCode;
    /**
     * Parsed with VehicleKeyType.valueOf from the EXTRA_VEHICLE_KEY string. It is copied onto
     * every loaded Validation, because the upload reads the key from there.
     */
    private VehicleKeyType vehicleKey;
    // initializable  factory kit code
    private String factoryKitCode;
    // validation
    private Validation validation;
    /**
     * Compared with "MAINTENANCE" to decide whether a NOTES tab is appended, and whether NOTES or
     * ATTACHMENTS is the final tab that shows Save instead of Next.
     */
    private String operationType;
    /**
     * Plate from the launching intent, exposed to fragments through getPlate; the upload instead
     * sends the plate stored on the loaded Validation.
     */
    private String plate;
    // tab widget and progress bar
    private TabWidget tabWidget;
    // pulsanti
    private Button nextStepButton, backButton, saveButton;
    /**
     * Reassigned each time a load or an upload starts, so every dismiss acts on the dialog shown
     * most recently.
     */
    private LoadingDialog loadingDialog;
    /**
     * Id returned by DataCollectionHelper.initValidationData on a fresh load, or read back from
     * saved state after recreation. It stays null until one of these happens, and
     * onSaveInstanceState skips it while null.
     */
    private Integer documentId;
    private LoaderManager lm;
    /**
     * Non-null and added means the camera overlay is on screen. onBackPressedHandler checks this
     * first and closes the overlay instead of moving tab.
     */
    private TakePictureFragment takePictureFragment;
    /**
     * Set to the fragment that asked for a picture, then replaced by the visible tab fragment when
     * the picture result arrives.
     */
    private OnTakePictureFinishedListener onTakePictureFinishedListener;
    /**
     * Last data accepted by onLoadFinished. New results are compared with it through equals, and
     * matching ones skip all processing.
     */
    private Validation loaderRes;
    /**
     * The exit receiver is built once in onCreate and handles every Save and save-and-exit upload;
     * next and previous steps build a fresh UploadValidationAndContinueReceiver per call.
     */
    private ResultReceiver uploadValidationAndExitReceiver, uploadValidationAndContinueReceiver;
    // vecchio materiale
    private HashMap<String, String> savedPhotoPathMap = new HashMap<>();
    /**
     * The captured photo's path and URI are written to and read from saved state, so they outlive
     * activity recreation.
     */
    private String mCurrentPhotoPath = null;
    private Uri mCapturedImageURI = null;
    /**
     * Step indicator kept in line with the TabWidget: every tab move also calls the matching ds
     * step method, and its current step is saved under INDEX_SAVED.
     */
    private DynamicStepView ds;
    /**
     * needToSendOnNext is set when local files exist for the operation or the user keeps local
     * data; the next forward move then pushes them to the database and uploads them.
     * needToMoveNext makes the tab rebuild after a reload advance one tab, and is then cleared.
     */
    private boolean needToSendOnNext = false, needToMoveNext = false;
    // indica se la scrittura su storage  locale  abilitata
    private boolean isSaveOnLocalFunctionalityAvailable = false;
    // gestione delle operazioni mancanti
    private QIconfirmExitDialog.OnDiscardAndExitListener pendingActionsOnExitListener;
    // gestione del button exit
    private ImageButton exitButton;
    /**
     * Set only by the exit button. It makes the DOCUMENTS_COLLECTION drawer path ask for
     * confirmation and reopen the documents list, and it is cleared when that path's discard
     * listener runs.
     */
    private boolean forceToReloadList = false;

    public DataCollectionActivity() {
    }

    @Override
    protected void initializeFilter() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the superclass foreground sync job every time the screen returns to the
        // foreground.
        startForegroundSyncJob();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout content
        setContentView(R.layout.activity_data_collection);
        // set true isActivityAlive
        CobraApplication.setActivityAlive(true);
        // valorizza i parametri
        Bundle bundle = getIntent().getExtras();
        // deve necessariamente contenere l'operation code
        if (bundle != null && bundle.containsKey(EXTRA_OPERATION_CODE)) {
            // Each of the five required extras is checked in turn. A missing one aborts creation
            // with IllegalArgumentException; none has a default.
            operationCode = bundle.getLong(EXTRA_OPERATION_CODE);
        } else {
            throw new IllegalArgumentException("EXTRA_VALIDATION_CODE missing");
        }
        if (bundle != null && bundle.containsKey(EXTRA_FACTORY_KIT_CODE)) {
            factoryKitCode = bundle.getString(EXTRA_FACTORY_KIT_CODE);
        } else {
            throw new IllegalArgumentException("EXTRA_FACTORY_KIT_CODE missing");
        }
        // carica la targa
        if (bundle != null && bundle.containsKey(EXTRA_PLATE)) {
            plate = bundle.getString(EXTRA_PLATE);
        } else {
            throw new IllegalArgumentException("EXTRA_PLATE missing");
        }
        // carica il tipo di operazione
        if (bundle != null && bundle.containsKey(OPERATION_TYPE)) {
            operationType = bundle.getString(OPERATION_TYPE);
        } else {
            throw new IllegalArgumentException("EXTRA_PLATE missing");
        }
        if (bundle != null && bundle.containsKey(EXTRA_VEHICLE_KEY)) {
            // valueOf throws IllegalArgumentException when the string is not the name of a
            // VehicleKeyType constant.
            vehicleKey = VehicleKeyType.valueOf(bundle.getString(EXTRA_VEHICLE_KEY));
        } else {
            throw new IllegalArgumentException("EXTRA_VEHICLE_KEY missing");
        }
        // setta il tipo di animazione
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);
        // GESTIONE DEL MAGAZZINO LOCALE
        isSaveOnLocalFunctionalityAvailable = PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_DOCUMENTS_LOCAL_SAVE);
        // setto le notifiche
        showTopBarNotifications();
        // imposta il pulsante delle opzioni
        showTopBarOptionsButton();
        // The top bar back arrow, the bt_back button and the system back key all go through
        // onBackPressedHandler, so they step back a tab or ask to exit in the same way.
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedHandler();
            }
        });
        // imposta il pulsante del sos
        showTopBarSosIcon();
        // riferimento al pulsante
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressedHandler();
            }
        });

        // GESTIONE DEL BUTTON EXIT
        exitButton = (ImageButton) findViewById(R.id.bt_exit);

        // riferimento al pulsante
        nextStepButton = (Button) findViewById(R.id.bt_next);
        // gestione del passaggio al tab successivo più invio dati al next
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            // Flushes the visible form into the fragment with saveState, then uploads before
            // advancing only if the fragment reports changes. Otherwise it calls goToNextStep,
            // which may still upload pending local files.
            @Override
            public void onClick(View v) {
                // vede se la valiadazione di quel tab v  ok
                SectionFragment fragment = (SectionFragment) tabWidget.getCurrentFragment();
                // controlla se ha salvato i dati
                if (fragment.isAdded()) {
                    fragment.saveState();
                    // The modified flag is reset as soon as the upload starts, not when its result
                    // arrives.
                    if (fragment.isModified()) {
                        // carica i datii  al server e poi va avanti
                        submitValidationAndGoToNextStep();
                        // una volta effettuato il passaggio modifigo a false il modified del tab
                        fragment.setModified(false);
                    } else {
                        // ok puoi andare avanti
                        goToNextStep();
                    }
                }
            }
        });

        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            // This path asks the upload service for an authorization request (first argument
            // true), while the exit confirmations pass false. Both ask the service to unlock the
            // entity after saving.
            @Override
            public void onClick(View v) {
                // nel tab delle note recupera le note di manutenzione
                if (tabWidget.getCurrentFragment().getClass().equals(NotesFragment.class)) {
                    // The notes are read from NotesFragment static fields only when saving on the
                    // notes tab. Otherwise the last values are sent, which start as empty strings.
                    // saveState copies the typed notes into those fields before they are read.
                    ((NotesFragment) tabWidget.getCurrentFragment()).saveState();
                    complexityNotes = NotesFragment.COMPLEXITY_NOTES;
                    chargedSubjectNotes = NotesFragment.CHARGED_SUBJECT_NOTES;
                }
                submitValidationAndExit(true, true);
            }
        });
        // inizialmente non è visibile
        setSaveButtonVisible(false);
        // tab widget
        tabWidget = (TabWidget) findViewById(R.id.tabWidget);
        // la rimuove
        tabWidget.setVisibility(View.GONE);

        // riceve i dati quando guarda la risposta al server
        uploadValidationAndExitReceiver = new ResultReceiver(new Handler()) {
            // Runs on the main thread, because the Handler is created here in onCreate. Every
            // result code ends by dismissing the loading dialog opened with the upload, unless the
            // activity has already been destroyed.
            @Override
            protected void onReceiveResult(int resultCode, final Bundle resultData) {
                // When CobraApplication reports the activity destroyed, the result is dropped and
                // this instance only finishes, with no dialog.
                if (CobraApplication.isActivityDestroyed()) {
                    DataCollectionActivity.this.finish();
                    return;
                }
                // OK
                if (resultCode == UploadValidationService.SUCCESS) {
                    // With no pending exit action this was a plain Save. The local Validation is
                    // deleted only after the user confirms the success message, and the activity
                    // then finishes; a deletion failure is logged and the activity still finishes.
                    if (pendingActionsOnExitListener == null) {
                        ViewUtils.showAlertDialog(DataCollectionActivity.this, "", getString(R.string.data_collect_save_success_android), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                try {
                                    DataCollectionHelper.deleteValidation(DataCollectionActivity.this, operationCode);
                                } catch (ContentProviderException e) {
                                    LogWrapper.e(TAG, e.getLocalizedMessage());
                                }
                                // esci
                                finish();
                            }
                        });
                    } else {
                        // chiama quello che deve fare
                        pendingActionsOnExitListener.onDiscardAndExit(true);
                        // The pending action set by a save-and-exit confirmation runs once and is
                        // then cleared, so a later plain Save shows the success dialog again. The
                        // wrappers set in this class replay their target with false, so the true
                        // passed above does not unlock on the client.
                        pendingActionsOnExitListener = null;

                    }
                } else if (resultCode == UploadValidationService.ERROR) {
                    // ERRORE
                    String message = "";
                    // The error text is an empty string when the service sent none.
                    if (resultData.containsKey(UploadValidationService.RESULT_ERROR_MSG))
                        message = resultData.getString(UploadValidationService.RESULT_ERROR_MSG);
                    ViewUtils.showAlertDialog(DataCollectionActivity.this, getString(R.string.error_dialog_title), message, new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Runs only after the user dismisses the error. Server types E02, E03
                            // and E05 reset the whole app and E010 closes this screen; any other
                            // type, or a missing one, leaves the user on the current tab.
                            if (resultData.containsKey(UploadValidationService.RESULT_SERVER_ERROR_TYPE)) {
                                ServerErrorType sef = (ServerErrorType) resultData.getSerializable(UploadValidationService.RESULT_SERVER_ERROR_TYPE);
                                if (sef != null && (ServerErrorType.E02.equals(sef) || ServerErrorType.E03.equals(sef) || ServerErrorType.E05.equals(sef))) {
                                    CobraApplication.resetApp(DataCollectionActivity.this);
                                }
                                if (sef != null && sef.equals(ServerErrorType.E010)) {
                                    finish();
                                }
                            }
                        }
                    });
                }
                // hide loading dialog
                loadingDialog.dismiss();
            }
        };
        // ImplemEnto stnadard listener name
        setDrawerItemCallbacks(new DrawerItemCallbacks() {
            // A drawer selection builds three listeners and routes through confirmExit. The
            // exception is choosing documents collection again without the exit-button flag, which
            // only closes the drawer.
            @Override
            public boolean onDrawerItemSelected(final MenuSectionType selectedSection) {
                // definisco un listener tobta
                QIconfirmExitDialog.OnDiscardAndExitListener sectionOnDiscardAndExitWithout =
                        new QIconfirmExitDialog.OnDiscardAndExitListener() {
                            // Discard path: it unlocks the operation only when called with true,
                            // deletes the local files, then opens the chosen section with
                            // CLEAR_TOP. It does not delete the local Validation record.
                            @Override
                            public void onDiscardAndExit(boolean processredirectFromPause) {
                                // controllare che stiamo cambiando pagine
                                if (processredirectFromPause) {
                                    // ok sbloccare la operation
                                    CobraApplication.unlockLastLockedOperation();
                                }
                                // ok rimuovere le eventuali immagini eliminare LE IMMAGINI LOCAL PRECEDENTEMENTE SALVATE
                                removeLocalData();

                                // ok
                                Intent i = null;
                                // Each section maps to its list activity. LOGOUT starts the logout
                                // flow instead and leaves i null.
                                switch (selectedSection) {
                                    case HOME:
                                        i = new Intent(DataCollectionActivity.this, HomeActivity.class);
                                        break;
                                    case BINDING:
                                        i = new Intent(DataCollectionActivity.this, SelectBindingActivity.class);
                                        break;
                                    case TEST:
                                        i = new Intent(DataCollectionActivity.this, OperationsActivity.class);
                                        break;
                                    case QUALITY_IMPLEMENTATION:
                                        i = new Intent(DataCollectionActivity.this, SelectQualityImplementation.class);
                                        break;
                                    case DOCUMENTS_COLLECTION:
                                        // ok
                                        if (forceToReloadList) {
                                            // Coming from the exit button, the documents list is
                                            // reopened. Otherwise the listener returns here
                                            // without navigating, after clearing forceToReloadList
                                            // in both cases.
                                            i = new Intent(DataCollectionActivity.this, SelectDataCollectionActivity.class);
                                            forceToReloadList = false;
                                            break;
                                        } else {
                                            forceToReloadList = false;
                                            return;
                                        }

                                    case MAINTENACE:
                                        i = new Intent(DataCollectionActivity.this, SelectMaintenanceActivity.class);
                                        break;
                                    case MASSIVE_INSTALLATION:
                                        i = new Intent(DataCollectionActivity.this, SelectMassiveInstallationsActivity.class);
                                        break;
                                    case UNINSTALLATION:
                                        i = new Intent(DataCollectionActivity.this, SelectUninstallationsActivity.class);
                                        break;
                                    case FAILED_INSTALLATION:
                                        i = new Intent(DataCollectionActivity.this, SelectFailedInstallationActivity.class);
                                        break;
                                    case TICKET_MANAGEMENT:
                                        i = new Intent(DataCollectionActivity.this, SelectTicketManagementActivity.class);
                                        break;
                                    case SHIPPINGS:
                                        i = new Intent(DataCollectionActivity.this, ShippingsActivity.class);
                                        break;
                                    case PROFILE:
                                        i = new Intent(DataCollectionActivity.this, ProfileActivity.class);
                                        break;
                                    case LOGOUT:
                                        ViewHelper.startLogout(DataCollectionActivity.this);
                                        break;
                                }
                                // LOGOUT leaves i null, so the drawer toggle and the activity
                                // start are skipped for it.
                                if (selectedSection != MenuSectionType.LOGOUT) {
                                    toggleNavigationDrawer();
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            }
                        };
                // definisco listener discard and exit senza sblocco
                QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitListener = new QIconfirmExitDialog.OnDiscardAndExitListener() {
                    // Wrapper run after a successful save-and-exit upload. It replays the discard
                    // path with false so the client does not unlock, because that upload was sent
                    // with unlockAfterSaving true.
                    @Override
                    public void onDiscardAndExit(boolean processredirectFromPause) {
                        sectionOnDiscardAndExitWithout.onDiscardAndExit(false);
                    }
                };
                // opzioni locali se il salvataggio locale non è disponibile...
                QIConfirmExitLocalOptionDialog.OnSaveLocalAndExitListener onSaveLocalExit = new QIConfirmExitLocalOptionDialog.OnSaveLocalAndExitListener() {
                    // Local-save exit, offered only by the local option dialog. It deletes the
                    // local Validation record and always goes home, whatever section was picked;
                    // the local files are kept.
                    @Override
                    public void onSaveLocalAndExit(boolean processredirectFromPause) {
                        // controlla se devo sbloccare le entità
                        if (processredirectFromPause) {
                            CobraApplication.unlockLastLockedOperation();
                        }
                        // cancella i validation e l'event log
                        // cancella i dati di tutte le altre OP
                        try {
                            DataCollectionHelper.deleteValidation(DataCollectionActivity.this, operationCode);
                        } catch (ContentProviderException e) {
                            LogWrapper.e(e.getMessage());
                        }
                        toggleNavigationDrawer();
                        // mando all'home
                        Intent intent = new Intent(DataCollectionActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                };
                // allora lo posso gestire
                if (selectedSection.equals(MenuSectionType.DOCUMENTS_COLLECTION)) {
                    // Choosing documents collection from the drawer only closes it. With the
                    // exit-button flag set, the full confirmation runs instead.
                    if (!forceToReloadList) {
                        // ok toggler
                        toggleNavigationDrawer();
                        // non faccio nulla
                    } else {
                        // confirmExit/sbloccare la op se sono su qualcosa d/iverso dai documenti
                        confirmExit(
                                sectionOnDiscardAndExitWithout,
                                new QIconfirmExitDialog.OnSaveAndExitListener() {
                                    @Override
                                    public void onSaveAndExit() {
                                        // cancellare i dati
                                        pendingActionsOnExitListener = onDiscardAndExitListener;
                                        removeLocalData();
                                        // save e exit dalla invocazione del submit * no authorization
                                        submitValidationAndExit(false, true);
                                    }
                                },
                                onSaveLocalExit
                        );
                    }
                } else {
                    // altrimenti confirmExit/sbloccare la op se sono su qualcosa d/iverso dai documenti
                    confirmExit(
                            sectionOnDiscardAndExitWithout,
                            new QIconfirmExitDialog.OnSaveAndExitListener() {
                                @Override
                                public void onSaveAndExit() {
                                    // Same save-and-exit sequence as in the documents case: the
                                    // wrapper runs only after a successful upload.
                                    pendingActionsOnExitListener = onDiscardAndExitListener;
                                    removeLocalData();
                                    // save e exit
                                    submitValidationAndExit(false, true);
                                }
                            },
                            onSaveLocalExit
                    );
                }

                return false;
            }
        });

        // ACTION USCITA DALLA PAGINA DEI DOCUMENTI
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit button reuses the DOCUMENTS_COLLECTION drawer path, so it gets the same confirmation.
                // The flag set first decides the DOCUMENTS_COLLECTION case above.
                forceToReloadList = true;
                drawerItemCallbacks.onDrawerItemSelected(MenuSectionType.DOCUMENTS_COLLECTION);
            }
        });


        // refresh the view
        refreshView();
        // Prepare the loader.  Either re-connect with an existing one, or start a new one.
        Bundle arguments = new Bundle();
        // refreshView has already built ds and the tabs, so saved state can be applied to them
        // here. A recreated activity keeps the values already stored for the operation (override
        // false). A first launch asks the loader to overwrite them, which also creates documentId
        // in onLoadFinished.
        if (savedInstanceState != null) {
            // come trovare l'ultima cosa
            restoreActivityState(savedInstanceState);
            // se non sei al primo giro vuol dire che hai già riempito dei valori
            arguments.putBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES", false);
            // vedo se ho restorato il tab giusto
            if (tabWidget != null && tabWidget.hasTabs()) {
                // seleziono dalla lista
                tabWidget.setSelectedTab((SectionType) savedInstanceState.getSerializable(KEY_LAST_SECTION_TYPE_SHOWN));
                tabWidget.restorePreviousTabsColor();
            }
        } else {
            // al primo lancio i valori compilati vengono sovrascritti
            arguments.putBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES", true);
            // potrei avere anche fatto refresh perdendo i dati
            if (tabWidget != null && tabWidget.hasTabs()) {
                // quindi per forza di cose parto dal primo tab
                tabWidget.setSelectedTab(0);
            }
        }
        // qui ci metto l'operation code
        arguments.putLong("OPERATION_CODE", operationCode);
        // restartLoader replaces any earlier load for this id, so the override flag in these
        // arguments always reaches onCreateLoader. The result arrives in onLoadFinished, which
        // rebuilds the tabs starting from the first required one.
        lm = LoaderManager.getInstance(this);
        lm.restartLoader(VALIDATION_DETAIL_LOADER_ID, arguments, this);
        // gestione magazzino locale
        initLocalSaveFunction();
    }

    /**
     * The exit button is shown only when the MOS_DOCUMENTS_LOCAL_SAVE function, read once in
     * onCreate, is enabled.
     */
    private void initLocalSaveFunction() {
        if (isSaveOnLocalFunctionalityAvailable) {
            exitButton.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Step titles for ds, added in the same order as the tabs, so step i names tab i.
     */
    ArrayList<String> allTitles;

    /**
     * Adds tabs in a fixed order: general data, device position, car color, supply and
     * switchboard, anti-start, attachments, and notes last for MAINTENANCE operations. It appends
     * to the widget without clearing it, so onLoadFinished resets the tabs before calling it
     * again. A null index means the first step.
     */
    private void initTabWidget(Integer selecTabIndex) {
        if (selecTabIndex == null) {
            selecTabIndex = 0;
        }
        // set fragment content container
        tabWidget.setFragmentContainer((ViewGroup) findViewById(R.id.content_fragment_container));
        ds = (DynamicStepView) findViewById(R.id.stepView);
        allTitles = new ArrayList<>();
        try {
            // popola il tabwidget con il relativo fragment
            allTitles.add(getString(R.string.general_data));
            tabWidget.addTab(SectionType.GENERIC_DATA.name(), getString(R.string.general_data), ValGeneralFragment.class, SectionType.GENERIC_DATA);

            allTitles.add(getString(R.string.device_location));
            tabWidget.addTab(SectionType.INSTALLATION_POSITION.name(), getString(R.string.device_location), DevicePositionFragment.class, SectionType.INSTALLATION_POSITION);

            allTitles.add(getString(R.string.car_color));
            tabWidget.addTab(SectionType.CAR_COLOR.name(), getString(R.string.car_color), ValCarColorsFragment.class, SectionType.CAR_COLOR);

            allTitles.add(getString(R.string.supply_and_switchboard_tab));
            tabWidget.addTab(SectionType.SUPPLY_AND_SWITCHBOARD.name(), getString(R.string.supply_and_switchboard_tab), ValSupplyAndSwitchboardFragment.class, SectionType
                    .SUPPLY_AND_SWITCHBOARD);

            allTitles.add(getString(R.string.startup_block));
            tabWidget.addTab(SectionType.ANTI_START.name(), getString(R.string.startup_block), AntiStartFragment.class, SectionType.ANTI_START);

            allTitles.add(getString(R.string.attachments));
            tabWidget.addTab(SectionType.ATTACHMENTS.name(), getString(R.string.attachments), ValAttachmentsFragment.class, SectionType.ATTACHMENTS);

        } catch (Exception ex) {
            // An exception while adding is logged and the remaining standard tabs are skipped, but
            // the notes tab below is still added for maintenance operations.
            LogWrapper.e(TAG, ex.getLocalizedMessage());
        }

        // solo se è DI TIPO MANTENANCE

        if (operationType.equals("MAINTENANCE")) {
            // Maintenance operations end on the notes tab, which onFragmentFormValidated treats as
            // the final Save step.
            allTitles.add(getString(R.string.notes));
            tabWidget.addTab(SectionType.NOTES.name(), getString(R.string.notes), NotesFragment.class, SectionType.NOTES);
        }

        // imposto il tab widget
        ds.setTotalStepAndCurrentStep(selecTabIndex, allTitles);

    }

    /**
     * Save appears only when the caller asks for it and the MOS_DOCUMENTS_COLLECTION_SAVE function
     * is enabled. For example, on the last tab with the function disabled, Next is hidden and Save
     * stays gone.
     */
    private void setSaveButtonVisible(boolean visible) {
        boolean isVisible = false;
        // controllo se è disponibe o meno la funzione
        isVisible = PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_DOCUMENTS_COLLECTION_SAVE) && visible;
        saveButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startTakePictureTask(Fragment callingFragment, PictureType pictureType, String pictureName, String requestedDocumentDescription) {
        // The calling fragment must implement OnTakePictureFinishedListener, or this cast throws
        // ClassCastException.
        onTakePictureFinishedListener = (OnTakePictureFinishedListener) callingFragment;
        // dismissTakePictureFragment hides the container again. replace keeps at most one camera
        // fragment in it.
        findViewById(R.id.take_picture_fragment_container).setVisibility(View.VISIBLE);
        //  fragment_take_photo
        takePictureFragment = new TakePictureFragment();
        // Arguments
        Bundle arguments = new Bundle();
        arguments.putSerializable(TakePictureFragment.FIELD_PICTURE_TYPE, pictureType);
        arguments.putSerializable(TakePictureFragment.FIELD_PICTURE_NAME, pictureName);
        // aggiungo una descrizione specifica per il mandatory?
        arguments.putString(TakePictureFragment.FIELD_REQUESTED_DOCUMENT_DESCRIPTION, requestedDocumentDescription);
        // imposto le cose per la fotocamera
        takePictureFragment.setArguments(arguments);
        // gestisco
        getSupportFragmentManager().beginTransaction().replace(R.id.take_picture_fragment_container, takePictureFragment)
                .commit();
    }

    /**
     * Salva lo stato di istanza
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the photo path and URI, the photo map when it has entries, the visible
        // SectionType, documentId once set and the step index when not negative. It then flushes
        // the current fragment's form with saveState before the superclass saves fragment state.
        LogWrapper.d("instance state saved!");
        // se c'era il path dell'immagine..
        if (mCurrentPhotoPath != null)
            outState.putString(CAPTURED_PHOTO_PATH_KEY, mCurrentPhotoPath);
        // se c'era il path della foto
        if (mCapturedImageURI != null)
            outState.putString(CAPTURED_PHOTO_URI_KEY, mCapturedImageURI.toString());
        // se c'è il mappino lo salvo
        if (!savedPhotoPathMap.isEmpty())
            outState.putSerializable(SAVED_PHOTO_PATH_MAP, savedPhotoPathMap);
        outState.putSerializable(KEY_LAST_SECTION_TYPE_SHOWN, tabWidget.getCurrentSectionType());
        // codice del documento (assente finché il loader non ha inizializzato i dati)
        if (documentId != null)
            outState.putInt(KEY_DOCUMENT_ID, documentId);

        // salva anche l'indice corrente correct page index
        if (ds.getCurrentStep() >= 0) {
            outState.putInt(INDEX_SAVED, ds.getCurrentStep());
        }
        // salva lo stato del frgmento corrente
        SectionFragment fragment = (SectionFragment) tabWidget.getCurrentFragment();
        if (fragment.isAdded()) {
            fragment.saveState();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onCreate after refreshView, so ds already exists for setSelected. When no
     * Validation is loaded yet, an empty one receives the persisted requirements so fragments can
     * read them before the loader delivers. A JSON error is logged and leaves the requirements
     * unset.
     */
    private void restoreActivityState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(INDEX_SAVED)) {
            ds.setSelected(savedInstanceState.getInt(INDEX_SAVED));
        }
        // lo recupera dal path
        if (savedInstanceState.containsKey(CAPTURED_PHOTO_PATH_KEY)) {
            mCurrentPhotoPath = savedInstanceState.getString(CAPTURED_PHOTO_PATH_KEY);
        }
        // lo ripristina dall'uri
        if (savedInstanceState.containsKey(CAPTURED_PHOTO_URI_KEY)) {
            mCapturedImageURI = Uri.parse(savedInstanceState.getString(CAPTURED_PHOTO_URI_KEY));
        }
        if (savedInstanceState.containsKey(KEY_DOCUMENT_ID)) {
            documentId = savedInstanceState.getInt(KEY_DOCUMENT_ID);
        }
        if (validation == null) {
            validation = new Validation();
        }
        // imposta i requirements
        try {
            DocumentsCollectionRequirements r = DataCollectionHelper.getPersistedValidationRequirements();
            validation.setRequirements(r);
        } catch (JSONException e) {
            LogWrapper.e(e.getMessage());
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Does nothing unless the camera fragment is attached, so it can be called again after the
     * overlay is already gone.
     */
    private void dismissTakePictureFragment() {
        if (takePictureFragment != null && takePictureFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(takePictureFragment).commit();
            findViewById(R.id.take_picture_fragment_container).setVisibility(View.GONE);
        }
    }

    /**
     * il picture fragment notifica qui il risultato dello scatto
     */
    @Override
    public void onTakePictureFinished(final boolean validate, final PictureType pictureType, String pictureName, final String absolutePath, final String requestedDocumentDescription) {
        // Closes the overlay before forwarding the result, and a null path forwards nothing. The
        // result goes to whichever tab fragment is visible now, and only if that fragment
        // implements the listener.
        dismissTakePictureFragment();
        if (absolutePath != null && tabWidget.getCurrentFragment() instanceof OnTakePictureFinishedListener) {
            // versione attachments
            onTakePictureFinishedListener = (( OnTakePictureFinishedListener) tabWidget.getCurrentFragment());
            onTakePictureFinishedListener.onTakePictureFinished(pictureType, pictureName, absolutePath, requestedDocumentDescription);
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedHandler();
    }

    /**
     * An open camera overlay is closed and its temporary image deleted. Past the first required
     * tab, the current tab saves and steps back, uploading first when modified. On the first
     * required tab or earlier, the user is asked whether to exit.
     */
    private void onBackPressedHandler() {
        // caso in cui è ancora abilitato il take picture
        if (takePictureFragment != null && takePictureFragment.isAdded()) {
            takePictureFragment.deleteTempImgFile();
            dismissTakePictureFragment();
        } else {
            // Example: if the first required tab is index 1, back on index 2 moves to index 1,
            // while back on index 1 opens the exit confirmation.
            if (tabWidget.getSelectedTabIndex() > DataCollectionHelper.getFirstTabRequired()) {
                // ottieni il current fragment
                SectionFragment fragment = (SectionFragment) tabWidget.getCurrentFragment();
                // ATTENZIONE PER IL BUG DEGLI ATTACHMENTS
                if (fragment.isAdded()) {
                    // saveState runs only while the fragment is added, and the modified check
                    // repeats that guard, so a detached fragment falls through to a plain
                    // goToPrevStep.
                    fragment.saveState();
                }
                if (fragment.isAdded() && fragment.isModified()) {
                    // method override for SectionFragment (connected to the activity)
                    submitValidationAndGoToPrevStep();
                    // after going back the modified attribute has to be reset
                    fragment.setModified(false);
                } else {
                    // vuoi andare direttamente indietro?
                    goToPrevStep();
                }
            } else {
                // definisco il listener
                QIconfirmExitDialog.OnDiscardAndExitListener diasendAndExitListener =
                        new QIconfirmExitDialog.OnDiscardAndExitListener() {
                            // Discard from the back path unlocks the operation only when called
                            // with true. It deletes the local Validation record even when
                            // unlocking is skipped, and then finishes.
                            @Override
                            public void onDiscardAndExit(boolean cleanDataLock) {
                                if (cleanDataLock) {
                                    // ok sbloccare la operation
                                    CobraApplication.unlockLastLockedOperation();
                                }
                                // cancella i dati di tutte le altre OP
                                try {
                                    DataCollectionHelper.deleteValidation(DataCollectionActivity.this, operationCode);
                                } catch (ContentProviderException e) {
                                    LogWrapper.e(e.getMessage());
                                }
                                finish();
                            }
                        };
                // stesso listener senza sblocco
                QIconfirmExitDialog.OnDiscardAndExitListener sectionOnDiscardAndExitWithout =
                        new QIconfirmExitDialog.OnDiscardAndExitListener() {
                            @Override
                            public void onDiscardAndExit(boolean processredirectFromPause) {
                                diasendAndExitListener.onDiscardAndExit(false);
                            }
                        };
                // altrimenti confirmExit/sbloccare la op
                confirmExit(
                        diasendAndExitListener,
                        new QIconfirmExitDialog.OnSaveAndExitListener() {
                            @Override
                            public void onSaveAndExit() {
                                // Save-and-exit from back removes local files first and then
                                // uploads; on success the receiver runs this wrapper, which
                                // deletes the Validation and finishes without a client unlock. The
                                // third argument is null, so a local option dialog shown here has
                                // no local-save handler.
                                pendingActionsOnExitListener = sectionOnDiscardAndExitWithout;
                                removeLocalData();
                                submitValidationAndExit(false, true);
                            }
                        },
                        null
                );
            }
        }
    }

    /**
     * NEXT_STEP is passed for the next-step upload and PREV_STEP for the previous-step one. The
     * extra true marks a send triggered by pending local data.
     */
    private void submitValidationAndGoToNextStep() {
        // While local data is pending, the receiver is built with the extra flag true. Both forms
        // upload with unlockAfterSaving false, because the user stays on the screen.
        if (needToSendOnNext) {
            submitValidationAndContinue(new UploadValidationAndContinueReceiver(new Handler(), this, UploadValidationAndContinueReceiver.NEXT_STEP, true), false);
        } else {
            submitValidationAndContinue(new UploadValidationAndContinueReceiver(new Handler(), this, UploadValidationAndContinueReceiver.NEXT_STEP), false);
        }
    }

    /**
     * Uploads for the previous step never carry the local-data flag.
     */
    private void submitValidationAndGoToPrevStep() {
        submitValidationAndContinue(new UploadValidationAndContinueReceiver(new Handler(), this, UploadValidationAndContinueReceiver.PREV_STEP), false);
    }

    /**
     * Uploads that continue to another tab never request authorization.
     */
    private void submitValidationAndContinue(ResultReceiver receiver, boolean unlockAfterSaving) {
        startUploadService(false, receiver, unlockAfterSaving);
    }

    /**
     * The current tab is saved and validated first. If validate fails, nothing is sent and no
     * loading dialog appears.
     */
    private void submitValidationAndExit(boolean doAuthorizationRequest, boolean unlockAfterSaving) {
        SectionFragment fragment = (SectionFragment) tabWidget.getCurrentFragment();
        fragment.saveState();
        if (validate()) startUploadService(doAuthorizationRequest, uploadValidationAndExitReceiver, unlockAfterSaving);
    }


    /**
     * Notifies when user switche between tab (solo per attachment)
     */
    public void onValidateMiddleButtonOnAttachment(boolean isValid) {
        // Lets the attachments tab enable or disable the exit button directly; the next
        // onFragmentFormValidated report enables it again.
        exitButton.setEnabled(isValid);
    }

    /**
     * Notifies when user uses tab form validation rules
     */
    @Override
    public void onFragmentFormValidated(SectionType sectionType, boolean isValid) {
        // The tab fragments call this after their form checks; it decides which of Next and Save
        // is shown and whether Next and Back are enabled. The exit button is enabled on every
        // report, whatever isValid says.
        exitButton.setEnabled(true);
        // Maintenance flows finish on NOTES, other flows on ATTACHMENTS. That last tab hides Next
        // and shows Save, enabled by isValid; every other tab hides Save and enables Next by
        // isValid. Back is also enabled by isValid, except on tab index 0, where it always stays
        // enabled.
        if (operationType.equals("MAINTENANCE")) {
            switch (sectionType) {
                case NOTES:
                    // rende invisibile il pulsante successivo
                    nextStepButton.setVisibility(View.GONE);
                    // gestione  del next step
                    setSaveButtonVisible(true);
                    saveButton.setEnabled(isValid);
                    break;
                default:
                    // mette invisibile
                    setSaveButtonVisible(false);
                    nextStepButton.setVisibility(View.VISIBLE);
                    nextStepButton.setEnabled(isValid);
                    // verifica il tab corrente
                    if (tabWidget.getSelectedTabIndex() > 0)
                        backButton.setEnabled(isValid);

                    // in the first tab the "Back" button must be always active
                    else
                        backButton.setEnabled(true);
                    break;
            }
        } else {
            switch (sectionType) {
                // Example: in a non-maintenance flow on ATTACHMENTS with an invalid form, Next is
                // gone and Save is shown but disabled.
                case ATTACHMENTS:
                    nextStepButton.setVisibility(View.GONE);
                    setSaveButtonVisible(true);
                    saveButton.setEnabled(isValid);
                    break;
                default:
                    setSaveButtonVisible(false);
                    nextStepButton.setVisibility(View.VISIBLE);
                    nextStepButton.setEnabled(isValid);
                    // in the first tab the "Back" button must be always active
                    if (tabWidget.getSelectedTabIndex() > 0)
                        backButton.setEnabled(isValid);
                    else
                        backButton.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * A valid form also needs every stored attached document that has a file and the DAMAGE type
     * to carry a damage type; one such document without it makes the result false. If the DAO
     * lookup fails, the error is logged and the form result alone is returned.
     */
    private boolean validate() {
        SectionFragment fragment = (SectionFragment) tabWidget.getCurrentFragment();
        boolean isValid = fragment.validateForm();
        if (isValid) {
            try {
                // i danni con file devono avere il tipo di danno
                List<AttachedDocument> allDocuments = ValidationAttachedDocumentDAO.getAttachedDocumentsByValidation(DataCollectionActivity.this, operationCode);
                for (AttachedDocument a : allDocuments) {
                    if (a.getFileName() != null && a.getType().equals(AttachedDocumentType.DAMAGE) && a.getDamageType() == null) {
                        return false;
                    }
                }
            } catch (ContentProviderException ex) {
                LogWrapper.e(TAG, ex.getLocalizedMessage());
            }
        }
        return isValid;
    }

    // PARAMETRI NOTE MANUTENZIONE
    private String complexityNotes = "";
    private String chargedSubjectNotes = "";

    /**
     * Plate, kit code and vehicle key come from the loaded Validation rather than from the intent
     * fields, so this needs validation set by the loader. A new loading dialog is shown for every
     * upload, and the exit receiver dismisses it when the result arrives.
     */
    private void startUploadService(boolean doAuthorizationRequest, ResultReceiver receiver, boolean unlockAfterSaving) {

        // set intent to upload service
        Intent uploadIntent = new Intent(this, UploadValidationService.class);
        // define extras
        uploadIntent.putExtra(UploadValidationService.EXTRA_RESULT_RECEIVER, receiver);
        uploadIntent.putExtra(UploadValidationService.EXTRA_DO_AUTHORIZATION_REQUEST, doAuthorizationRequest);
        uploadIntent.putExtra(UploadValidationService.EXTRA_OPERATION_CODE, operationCode);
        uploadIntent.putExtra(UploadValidationService.EXTRA_PLATE, validation.getPlateNumber()); // plate
        uploadIntent.putExtra(UploadValidationService.EXTRA_FACTORY_KITCODE, validation.getFactoryKitCode());
        // Tells the service whether to unlock the entity itself after saving: the exit paths pass
        // true, the step paths false.
        uploadIntent.putExtra(UploadValidationService.EXTRA_UNLOCK_ENTITY_AFTER_SAVING, unlockAfterSaving);
        // put also vehicleKey
        uploadIntent.putExtra(UploadValidationService.EXTRA_VEHICLE_KEY, validation.getVehicleKey().toString());
        // passo le note complessity e carged_subject
        uploadIntent.putExtra(UploadValidationService.EXTRA_COMPLEXITY_NOTES, complexityNotes);
        uploadIntent.putExtra(UploadValidationService.EXTRA_CHARGED_SUBJECT_NOTES, chargedSubjectNotes);
        // start service
        startService(uploadIntent);
        loadingDialog = new LoadingDialog();
        loadingDialog.show(this);
    }

    /**
     * Uses the local option variant only when the visible tab is ATTACHMENTS, that fragment is
     * modified and local saving is enabled. Otherwise a plain QIconfirmExitDialog is used, which
     * never receives the local-save listener.
     */
    private void confirmExit(
            QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitListener,
            QIconfirmExitDialog.OnSaveAndExitListener onSaveAndExitListener,
            QIConfirmExitLocalOptionDialog.OnSaveLocalAndExitListener onSaveLocalAndExitListener) {
        QIconfirmExitDialog confirmExitDialog;
        FragmentManager fm = getSupportFragmentManager();
        // cerco di instnaziare il corretto dialog
        if (tabWidget != null && tabWidget.getCurrentSectionType() == SectionType.ATTACHMENTS &&
                ((ValAttachmentsFragment) tabWidget.getCurrentFragment()).isModified() && isSaveOnLocalFunctionalityAvailable) {
            confirmExitDialog = new QIConfirmExitLocalOptionDialog();
            if (onSaveLocalAndExitListener != null) {
                ((QIConfirmExitLocalOptionDialog) confirmExitDialog).setOnSaveLocalAndExitListener(onSaveLocalAndExitListener);
            }
        } else {
            confirmExitDialog = new QIconfirmExitDialog();
        }
        confirmExitDialog.setOnDiscardAndExitListener(onDiscardAndExitListener);
        // senza save listener il salvataggio equivale a scartare con sblocco
        if (onSaveAndExitListener == null) {
            confirmExitDialog.setOnSaveAndExitListener(
                    new QIconfirmExitDialog.OnSaveAndExitListener() {
                        @Override
                        public void onSaveAndExit() {
                            onDiscardAndExitListener.onDiscardAndExit(true);
                        }
                    }
            );
        } else {
            confirmExitDialog.setOnSaveAndExitListener(onSaveAndExitListener);
        }
        // We set the arguments for the dialog
        Bundle arguments = new Bundle();
        arguments.putString("msg", getString(R.string.qi_confirm_exit_message));
        // The dialog is added with commitAllowingStateLoss, so it is shown even after state has
        // been saved, though it may then not be restored with the activity.
        confirmExitDialog.setArguments(arguments);
        // show dialog
        fm.beginTransaction().add(confirmExitDialog, getString(R.string.tag_alert_dialog_fragment)).commitAllowingStateLoss();
    }

    /**
     * Rimuove i dati locali in seguito ad annullamento
     */
    private void removeLocalData() {
        // Same as deleteLocalData; used by the exit and discard listeners.
        deleteLocalData();
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////// implemento le funzioni delle interfacce interne ///////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getStoragePath() {
        // Image directory for this operation, taken from StorageUtils.
        return StorageUtils.getOrCreateValidationImageDir(operationCode);
    }

    // deve essere pubblico per vederlo nell'attachments fragment
    @Override public long getOperationCode() {
        return operationCode;
    }

    @Override
    public Integer getDocumentId() {
        return documentId;
    }

    @Override
    public String getFactoryKitCode() {
        return factoryKitCode;
    }

    @Override
    public void updateCurrentTabTitle() {
        tabWidget.refreshCurrentTabTitle();
    }

    @Override
    public void changeSectionTitle(String newTitle) {
        tabWidget.changeCurrentTabTitle(newTitle);
    }

    @Override
    public String getPlate() {
        return plate;
    }

    @Override
    public void setCachedImgPath(PictureType pictureType, String imgPath) {
        // Only logs the path; nothing is kept.
        Log.i(TAG, imgPath);
    }

    /**
     * inizializza il documento di validazione
     */
    @Override
    public Loader<LoaderResult<Validation>> onCreateLoader(int id, Bundle args) {
        // The loading dialog appears only while no Validation exists. After recreation
        // restoreActivityState has already created one, so no dialog is shown. A missing
        // OPERATION_CODE argument becomes -1 and is rejected, and a missing override flag reads as
        // false.
        if (validation == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);
        }
        long validationCode = args.getLong("OPERATION_CODE", -1);
        boolean overridingFilledValuesEnabled = args.getBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES");
        if (validationCode < 0) {
            throw new IllegalArgumentException("Invalid operation code " + validationCode);
        }
        return new ValidationDetailLoader(this, validationCode, overridingFilledValuesEnabled);
    }

    /**
     * Debug dump of which standard sections DataCollectionHelper marks as required. Any exception
     * is caught and logged, so logging cannot interrupt onLoadFinished.
     */
    private void logRequirements() {
        try {
            Log.i(TAG, "DOCUMENT DETAIL:");
            Log.i(TAG, "  OPERATION TYPE : " + operationType);
            Log.i(TAG, "  GENERIC_DATA TAB enabled: " + DataCollectionHelper.isTabRequired(SectionType.GENERIC_DATA));
            Log.i(TAG, "  INSTALLATION_POSITION TAB enabled: " + DataCollectionHelper.isTabRequired(SectionType.INSTALLATION_POSITION));
            Log.i(TAG, "  CAR_COLOR TAB enabled: " + DataCollectionHelper.isTabRequired(SectionType.CAR_COLOR));
            Log.i(TAG, "  SUPPLY_AND_SWITCHBOARD TAB enabled: " + DataCollectionHelper.isTabRequired(SectionType.SUPPLY_AND_SWITCHBOARD));
            Log.i(TAG, "  ANTI_START TAB enabled: " + DataCollectionHelper.isTabRequired(SectionType.ANTI_START));
            Log.i(TAG, "  ATTACHMENTS TAB enabled: " + DataCollectionHelper.isTabRequired(SectionType.ATTACHMENTS));
        } catch (Exception ex) {
            Log.e(TAG, "Error in loggind documents. " + ex.getLocalizedMessage(), ex);
        }

    }

    /**
     * quando finisce il loader aggiorna la validazione e ricostruisce i tab
     */
    @Override
    public void onLoadFinished(Loader<LoaderResult<Validation>> loader, LoaderResult<Validation> loaderResult) {
        // Proceeds only for an error, or for non-null data not equal to the last accepted result.
        // A repeated delivery of equal data, or null data without an error, only dismisses the
        // loading dialog at the end.
        if (loaderResult.isError() || (loaderResult.getData() != null && !loaderResult.getData().equals(loaderRes))) {
            this.loaderRes = loaderResult.getData();
            // An error stores its data, which may be null, as loaderRes, shows the message and
            // closes the screen when the user confirms.
            if (loaderResult.isError()) {
                // alert dialog
                ViewUtils.showAlertDialog(DataCollectionActivity.this, "Errore", loaderResult.getError(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
            } else {
                if (this.loaderRes != null) {
                    this.loaderRes.setVehicleKey(vehicleKey);
                }
                logRequirements();
                // alla fine setti il tab widget
                if (tabWidget != null) {
                    // set validation
                    validation = loaderResult.getData();
                    // The vehicle key from the intent overwrites whatever the loader returned,
                    // because uploads read it from the Validation.
                    validation.setVehicleKey(vehicleKey);
                    // The loader returns the override flag it was created with. Only a fresh load,
                    // on first launch or from reloadFromServerDeleteAndAndGoToNext, writes the
                    // data into the database and obtains documentId. A database error shows a
                    // message and leaves documentId unchanged.
                    boolean filledValuesOverridden = loaderResult.getExtras().getBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES");
                    if (filledValuesOverridden) {
                        try {
                            //inizializzo la validazione
                            documentId = DataCollectionHelper.initValidationData(this, validation);
                        } catch (ContentProviderException e) {
                            ViewUtils.showAlertDialog(DataCollectionActivity.this, getString(R.string.error_dialog_title),
                                    getString(R.string.error_datacollection_db_android)
                            );
                        }
                    }
                    // il fragment associato al current tab
                    SectionFragment fragment = (SectionFragment) tabWidget.getCurrentFragment();
                    // The visible fragment redraws from the new Validation before the tabs are
                    // rebuilt below.
                    fragment.refreshView();
                    // aggiorno le info del sos
                    if (validation.getFilledValues() != null)
                        setSosTicketInfo(operationCode, TicketType.DOCUMENT_COLLECTION_ISSUE, validation.getFilledValues().getPlateNumber(), validation.getFilledValues()
                                .getVin());
                }
                // ricostruisce i tab
                new Handler() {
                    // The rebuild is posted to a Handler on the main thread, so it runs after this
                    // callback, and after manageLocalData below, have returned. It clears the
                    // tabs, re-adds them with the step indicator at the first required tab and
                    // selects that tab. After a reload from reloadFromServerDeleteAndAndGoToNext
                    // it also advances one tab.
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                tabWidget.resetTabs();
                                // Example: if the first required tab is index 2, the widget and
                                // the step indicator both start there; with needToMoveNext set,
                                // the user lands on index 3.
                                initTabWidget(DataCollectionHelper.getFirstTabRequired());
                                tabWidget.setSelectedTab(DataCollectionHelper.getFirstTabRequired());
                                if (needToMoveNext) {
                                    goToNextStep();
                                }
                                // dopo che l'ho fatto
                                needToMoveNext = false;
                                break;
                        }
                    }
                }.sendEmptyMessage(1);
            }

            // Runs for every error or success result that passed the check above, and decides
            // whether local files make the next forward step upload them.
            this.manageLocalData();

        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// GESTISCE IL CASO DEL SALVATA / AVANTI /////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Verifica se esistono documenti salvati in locale in conflitto con quelli remoti
     */
    private boolean isThereLocalRemoteConflict() {
        // A conflict exists when a locally saved mandatory file matches a requested document of
        // the loaded data, either among its attached documents or among its survey documents with
        // a requested id. Any local not-mandatory file also counts. Example: a local mandatory
        // file for requested document 12, with filled values listing document 12, gives true.
        // Filesystem errors are logged and count as no match at that stage.
        DBFilesystemUtility.logFileSystem(getBaseContext(), null, 0);
        boolean existCommon = false;
        // verifico se ho salvato qualcosa  nella directory locale mandatoryFiles
        try {
            //  c'è il mandatory file in locale?
            if (DBFilesystemUtility.isImagesPresentByOperationCode(getBaseContext(), getOperationCode(), DBFilesystemUtility.DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG)) {
                // verifico che il requested document proviene dalla validattion
                List<Long> documetns = DBFilesystemUtility.getMandatoryDocumentsIdByOperationCode(getBaseContext(), operationCode);
                // The mandatory id list is only checked for being non-empty; each document is
                // matched separately through isDocumentPresent.
                if (documetns != null && documetns.size() > 0 && validation != null && validation.getFilledValues() != null) {
                    // scorro tutti i required document di base
                    Iterator<AttachedDocument> iter = validation.getFilledValues().getAttachedDocuments().iterator();
                    // This loop stops at the first match. The survey loop after it keeps
                    // iterating, but || skips further lookups once a match exists.
                    while (iter.hasNext() && !existCommon) {
                        AttachedDocument requestedDocument = iter.next();
                        existCommon = existCommon || DBFilesystemUtility.isDocumentPresent(getBaseContext(), operationCode, requestedDocument.getRequestedDocumentId(), DBFilesystemUtility
                                .DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG);
                    }
                    // scorro tutti i survey di base
                    List<AttachedDocument> storedFiles = validation.getFilledValues().getSurveyAttachedDocuments();
                    for (AttachedDocument requiredDocument : storedFiles) {
                        if (requiredDocument.getRequestedDocumentId() != null) {
                            existCommon = existCommon || DBFilesystemUtility.isDocumentPresent(getBaseContext(), operationCode, requiredDocument.getRequestedDocumentId(),
                                    DBFilesystemUtility.DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG);
                        }
                    }

                }
            }
        } catch (DBFilesystemException ex) {
            LogWrapper.e(TAG, ex.getLocalizedMessage());
        }
        // se  ancora  non c'era
        if (!existCommon) {
            // vedo se esistono documenti non mandatory in locale
            try {
                // Any local not-mandatory file for the operation is enough on its own to report a
                // conflict.
                existCommon = existCommon || DBFilesystemUtility.isImagesPresentByOperationCode(getBaseContext(), getOperationCode(), DBFilesystemUtility.DB_DOCUMENT_TYPE
                        .NOT_MANDATORY_FILE_FS_TAG);
            } catch (DBFilesystemException ex) {
                LogWrapper.e(TAG, ex.getLocalizedMessage());
            }
        }
        return existCommon;
    }


    /**
     * Questa funzione gestisce il salvataggio in locale per quello che concerne l'old process
     */
    private void manageLocalData() {

        // se ci sono documenti in local in conflitto si fa scegliere quale set usare
        if (isThereLocalRemoteConflict()) {
            // ok ambiguità, fallo scegliere
            if (loadingDialog != null) {
                // The loading dialog is closed before the user chooses which set to keep. Local
                // keeps needToSendOnNext true, so the next forward step pushes and uploads the
                // local files; remote deletes them and clears the flag.
                loadingDialog.dismiss();
            }
            // mostra il local or remote dialog
            DataCollectionHelper.showLocalOrRemoteDialog(this,
                    new DataCollectionAskLocalServerOptionDialog.OnUseLocalDataListener() {
                        @Override
                        public void onUseLocalData() {
                            // bisogna andare avanti,  i remoti saranno sovrascritti dalla next operation
                            needToSendOnNext = true;
                        }
                    }, new DataCollectionAskLocalServerOptionDialog.OnUseRemoteDataListener() {
                        @Override
                        public void onUseRemoteData() {
                            deleteLocalData();
                            needToSendOnNext = false;
                        }
                    });
        } else {
            // behaviour diverso  vedi se partire con unl local save iniziale
            boolean localSaveExists = false;
            // Without a conflict, any local file at all still schedules that upload; a failed
            // lookup is logged and leaves the flag unchanged.
            try {
                // verifico se esistono eventuali files in locale
                localSaveExists = DBFilesystemUtility.isImagesPresentByOperationCode(getBaseContext(), getOperationCode());
            } catch (Exception ex) {
                LogWrapper.e(TAG, ex.getLocalizedMessage());
            }
            if (localSaveExists) {
                // facciamo un save totale
                this.needToSendOnNext = true;
            }
        }
    }

    /**
     * fa il refresh
     */
    private void refreshView() {
        // Builds the initial tab set at step 0 before any data has loaded; onLoadFinished later
        // resets and rebuilds it.
        initTabWidget(0);
    }

    @Override
    public Validation getValidation() {
        return validation;
    }

    /**
     * Called before leaving through a notification. It uses the same confirmation flow as the
     * drawer, but every exit finishes this activity and then lets the notification widget complete
     * its selection through listener.
     */
    @Override
    public void onNotificationsItemSelectionCheck(final NotificationsWidgetFragment.OnFinalizeItemSelectionListener listener) {
        // definisco un listener tobta
        QIconfirmExitDialog.OnDiscardAndExitListener sectionOnDiscardAndExit =
                new QIconfirmExitDialog.OnDiscardAndExitListener() {
                    @Override
                    public void onDiscardAndExit(boolean cleanDataLock) {
                        // controllare che stiamo cambiando pagine
                        if (cleanDataLock) {
                            // ok sbloccare la operation
                            CobraApplication.unlockLastLockedOperation();
                        }
                        // Discard here removes the local files and the local Validation record. If
                        // the deletion fails, the error is logged and the activity still finishes.
                        try {
                            removeLocalData();
                            // cancella i dati di tutte le altre OP
                            DataCollectionHelper.deleteValidation(DataCollectionActivity.this, operationCode);

                        } catch (ContentProviderException e) {
                            LogWrapper.e(e.getMessage());
                        }
                        finish();
                        // finalizeItemSelectionListener
                        listener.finalizeItemSelectionListener();
                    }
                };
        // dovrei poter mandare il mio save and exit
        QIConfirmExitLocalOptionDialog.OnSaveLocalAndExitListener onSaveLocalExit = new QIConfirmExitLocalOptionDialog.OnSaveLocalAndExitListener() {
            // Local-save exit keeps both the local files and the Validation record; it only
            // unlocks when asked and finishes.
            @Override
            public void onSaveLocalAndExit(boolean processredirectFromPause) {
                if (processredirectFromPause) {
                    CobraApplication.unlockLastLockedOperation();
                }
                finish();
                // eccoci
                listener.finalizeItemSelectionListener();
            }
        };
        QIconfirmExitDialog.OnDiscardAndExitListener onDiscardAndExitListener = new QIconfirmExitDialog.OnDiscardAndExitListener() {
            @Override
            public void onDiscardAndExit(boolean processredirectFromPause) {
                sectionOnDiscardAndExit.onDiscardAndExit(false);
            }
        };
        // controlla lo stesso
        confirmExit(sectionOnDiscardAndExit,
                new QIconfirmExitDialog.OnSaveAndExitListener() {
                    @Override
                    public void onSaveAndExit() {
                        // Save-and-exit removes local files and uploads. On success the exit
                        // receiver runs onDiscardAndExitListener, which deletes the Validation
                        // without unlocking, finishes and completes the notification selection.
                        pendingActionsOnExitListener = onDiscardAndExitListener;
                        removeLocalData();
                        // save and exit dalla invocazione del submit * no authorization
                        submitValidationAndExit(false, true);
                    }
                }, onSaveLocalExit);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<Validation>> loader) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide alive flag set in onCreate.
        CobraApplication.setActivityAlive(false);
    }

    ////////////////////////////////////////////////////////////
    //// GESTISCE LA COSA ON LOAD
    ///////////////////////////////////////////////////////////

    void dismissLoadingDialog() {
        // The dialog field stays null until a load or an upload first shows one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Copies files from the local store into the attached-document records before an upload.
     * Mandatory files update the URL of the existing record with the same document id.
     * Not-mandatory files are inserted as new records under this operation, then get their URL by
     * document name, along with their damage type as a string or null.
     */
    private void setLocalDataToDB() {
        // ora aggiorno l'inconsistenza del magazzino locale con le localimages content provider
        try {
            // Todo devo trovare il modo di collegare il documenti remoti ai  documenti in locale
            //  in local/operationCode/documentId/mandatory
            List<Long> documetns = DBFilesystemUtility.getMandatoryDocumentsIdByOperationCode(getBaseContext(), operationCode);
            // itero tutti quelli che sono mandatory
            for (Long d : documetns) {
                String fileUrl = DBFilesystemUtility.getUrlByOperationCodeAndDocumentId(getBaseContext(), operationCode, d, DBFilesystemUtility.DB_DOCUMENT_TYPE
                        .MANDATORY_FILE_FS_TAG);
                ValidationAttachedDocumentDAO.setFileUrl(getBaseContext(), operationCode, d, fileUrl);
            }
            // anche per i no mandatory va fatto qualcosa
            // creo ad un documento locale con un url
            List<AttachedDocument> notMandatoryDocs = DBFilesystemUtility.getNotMandatoryDocumentsIdByOperationCode(getBaseContext(), operationCode);
            // per  ogni documento
            for (AttachedDocument doc : notMandatoryDocs) {
                doc.setOperationCode(operationCode);
                ValidationAttachedDocumentDAO.insert(getBaseContext(), doc);
                // ottieni l'url e settalo sugli attached docs
                String fileUrl = DBFilesystemUtility.createDBFSFileBasePath(getBaseContext(), operationCode, null, DBFilesystemUtility.DB_DOCUMENT_TYPE.NOT_MANDATORY_FILE_FS_TAG)
                        + doc.getDocumentName().replace("DOCUMENT_", "");
                // The URL is the not-mandatory base path followed by the document name with
                // "DOCUMENT_" removed; for example, DOCUMENT_front.jpg becomes the base path plus
                // front.jpg.
                ValidationAttachedDocumentDAO.setFileUrl(getBaseContext(), operationCode, doc.getDocumentName(), fileUrl, doc.getDamageType() != null ? doc.getDamageType()
                        .toString() : null);
            }
        } catch (DBFilesystemException ex) {
            // A filesystem or provider error is logged and skips the remaining documents.
            LogWrapper.e(TAG, ex.getLocalizedMessage());
        } catch (ContentProviderException ex) {
            LogWrapper.e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Pending local data is written to the database and uploaded first; the tab and step then move
     * at once, without waiting for the upload result.
     */
    void goToNextStep() {
        // se ci sono dati locali da inviare li carica prima di proseguire
        if (needToSendOnNext) {
            SectionFragment fragment = (SectionFragment) tabWidget.getCurrentFragment();
            // setLocalDataToDB must come before the upload so the records carry the local file
            // URLs. The flag is cleared only after submitValidationAndGoToNextStep, which reads it
            // to mark the upload as a local-data send.
            setLocalDataToDB();
            submitValidationAndGoToNextStep();
            needToSendOnNext = false;
            fragment.setModified(false);
        }
        tabWidget.nextTab();
        ds.goToNextStep();
    }

    /**
     * Stepping back out of attachments discards the operation's local files; other tabs just move
     * back one.
     */
    void goToPrevStep() {
        // se sei uscito dall'attachment e vuoi indietro, meglio scordarsi tutto

        if (tabWidget.getCurrentSectionType() == SectionType.ATTACHMENTS) {
            deleteLocalData();
        }
        tabWidget.prevTab();
        ds.goToPreviousStep();
    }

    /**
     * Cancella solo i dati locali
     */
    public void deleteLocalData() {
        // Mandatory files are deleted before not-mandatory ones; an error in the first call is
        // logged and the second call is not made.
        try {
            DBFilesystemUtility.deleteAllLocalImagesByOperationCode(getBaseContext(), getOperationCode(), DBFilesystemUtility.DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG);
            DBFilesystemUtility.deleteAllLocalImagesByOperationCode(getBaseContext(), getOperationCode(), DBFilesystemUtility.DB_DOCUMENT_TYPE.NOT_MANDATORY_FILE_FS_TAG);
        } catch (DBFilesystemException ex) {
            LogWrapper.e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * funzione che cancella i dati locali e rilancia la query,
     * passando al tab successivo al termine del caricamento
     */
    public void reloadFromServerDeleteAndAndGoToNext() {
        // Local files are deleted and the loader restarts with override true, so the data is
        // written again and documentId renewed. needToMoveNext makes the tab rebuild in
        // onLoadFinished advance one tab past the first required one.
        deleteLocalData();
        Bundle arguments = new Bundle();
        // al termine del caricamento si va avanti
        needToMoveNext = true;
        arguments.putBoolean("PARAM_KEY_OVERRIDE_FILLED_VALUES", true);
        if (tabWidget != null && tabWidget.hasTabs()) {
            // Tab 0 is selected for now; onLoadFinished sets the final position when the reload
            // finishes.
            tabWidget.setSelectedTab(0);
        }
        arguments.putLong("OPERATION_CODE", operationCode);
        // attacca al loaderManager
        lm.restartLoader(VALIDATION_DETAIL_LOADER_ID, arguments, this);
    }
}
