/*
 * Hosts the ticket form screen: it reads the operation code, plate and VIN from the launching
 * intent, adds a TicketFragment holding the form, and wires that fragment to a
 * TicketFragmentPresenter while acting itself as the view for a TicketActivityPresenter. Both
 * presenters share one TicketInteractorImpl. Photo capture goes through a TakePictureFragment
 * shown in an overlay container, and the finished image path is handed to the fragment presenter.
 * Save starts an upload through the activity presenter, which leads to UploadTicketService being
 * started with a result receiver. Intents carrying the EXTRA_UPLOAD_* flags are checked in both
 * onCreate and onNewIntent, and cached attachment paths survive recreation through the saved
 * instance state.
 */
package com.ralroren.cobrainstallatori.feature.ticket.view;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.camera.TakePictureFragment;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.ticket.TicketActivityContract;
import com.ralroren.cobrainstallatori.feature.ticket.TicketFragmentContract;
import com.ralroren.cobrainstallatori.feature.ticket.TicketInteractorImpl;
import com.ralroren.cobrainstallatori.feature.ticket.presenter.TicketActivityPresenter;
import com.ralroren.cobrainstallatori.feature.ticket.presenter.TicketFragmentPresenter;
import com.ralroren.cobrainstallatori.feature.ticket.service.UploadTicketReceiver;
import com.ralroren.cobrainstallatori.feature.ticket.service.UploadTicketService;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;
import com.ralroren.cobrainstallatori.utils.StorageUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class TicketActivity extends TopBarFragmentActivity implements TicketActivityContract.View, TicketFragment.Callbacks, TakePictureFragment.Callbacks {

    /**
     * Launch extras: EXTRA_OPERATION_CODE is required unless the intent is an upload result. The
     * ticket type must be a TicketType constant name, and plate and VIN are optional values passed
     * to the fragment.
     */
    public static final String EXTRA_OPERATION_CODE = "EXTRA_OPERATION_CODE";
    public static final String EXTRA_TICKET_TYPE = "EXTRA_TICKET_TYPE";
    public static final String EXTRA_PLATE = "EXTRA_PLATE";
    public static final String EXTRA_VIN = "EXTRA_VIN";

    /**
     * Upload-result extras: when EXTRA_UPLOAD_FINISHED is true, EXTRA_UPLOAD_SUCCESS must be
     * present, and when that is true EXTRA_PHONE_NUMBER_UPLOADED must be present too; otherwise
     * onCreate and onNewIntent throw IllegalArgumentException.
     */
    public static final String EXTRA_UPLOAD_FINISHED = "EXTRA_UPLOAD_FINISHED";
    public static final String EXTRA_UPLOAD_SUCCESS = "EXTRA_UPLOAD_SUCCESS";
    public static final String EXTRA_PHONE_NUMBER_UPLOADED = "EXTRA_PHONE_NUMBER_UPLOADED";


    private static final String SAVED_PHOTO_PATH_KEY = "SAVED_PHOTO_PATH_KEY";
    private static final String SAVED_PHOTO_URI_KEY = "SAVED_PHOTO_URI_KEY";
    private static final String SAVED_ATTACHMENTS_IMG_PATHS = "SAVED_ATTACHMENTS_IMG_PATHS";

    private TakePictureFragment takePictureFragment;
    private TicketActivityContract.Presenter ticketActivityPresenter;
    private LoadingDialog loadingDialog;
    private TicketFragment ticketFragment;
    private TicketFragmentContract.Presenter ticketFragmentPresenter;
    private Button saveButton;

    /**
     * One slot per attachment, indexed by attachment position, and a null slot means no image path
     * is cached for it. cacheImgPath with an index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] savedAttachmentsImgPaths = new String[3];

    /**
     * Written to and read back from the saved instance state, and null means nothing is stored
     * under its key.
     */
    private String mCurrentPhotoPath = null;
    private Uri mCapturedImageURI = null;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();

        // A failed upload (EXTRA_UPLOAD_SUCCESS false) passes these checks but triggers nothing
        // here.
        if(bundle != null && bundle.containsKey(EXTRA_UPLOAD_FINISHED) && bundle.getBoolean
                (EXTRA_UPLOAD_FINISHED)) {
            if(!bundle.containsKey(EXTRA_UPLOAD_SUCCESS)) {
                throw new IllegalArgumentException("EXTRA_UPLOAD_FINISHED is TRUE but " +
                        "EXTRA_UPLOAD_SUCCESS is missing.");
            }
            if(bundle.getBoolean(EXTRA_UPLOAD_SUCCESS)) {
                if(!bundle.containsKey(EXTRA_PHONE_NUMBER_UPLOADED)) {
                    throw new IllegalArgumentException("EXTRA_PHONE_NUMBER_UPLOADED is mandatory " +
                            "when EXTRA_UPLOAD_SUCCESS is set to TRUE.");
                }
                ticketActivityPresenter.onTicketUploadSucceded(bundle.getString
                        (EXTRA_PHONE_NUMBER_UPLOADED));
            }
        }

        // Stored last so later getIntent() calls, such as in getCurrentTicket, read this intent
        // instead of the launching one. Upload-result intents carry no operation code, so the
        // launching intent is kept for them.
        if(!(bundle != null && bundle.getBoolean(EXTRA_UPLOAD_FINISHED))) {
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket);

        // A single interactor instance is shared by the activity presenter and the fragment
        // presenter.
        TicketInteractorImpl ticketInteractor = new TicketInteractorImpl();

        ticketActivityPresenter = new TicketActivityPresenter(ticketInteractor, this);

        // Stays -1 when there are no extras or the intent is an upload result, and is then passed
        // to the fragment unchanged.
        long operationCode = -1;
        String vin = null, plate = null;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Same upload-result checks as in onNewIntent, for when the activity is created
            // directly from such an intent.
            if(bundle.containsKey(EXTRA_UPLOAD_FINISHED) && bundle.getBoolean(EXTRA_UPLOAD_FINISHED)) {
                if(!bundle.containsKey(EXTRA_UPLOAD_SUCCESS)) {
                    throw new IllegalArgumentException("EXTRA_UPLOAD_FINISHED is TRUE but " +
                            "EXTRA_UPLOAD_SUCCESS is missing.");
                }
                if(bundle.getBoolean(EXTRA_UPLOAD_SUCCESS)) {
                    if(!bundle.containsKey(EXTRA_PHONE_NUMBER_UPLOADED)) {
                        throw new IllegalArgumentException("EXTRA_PHONE_NUMBER_UPLOADED is " +
                                "mandatory " +
                                "when EXTRA_UPLOAD_SUCCESS is set to TRUE.");
                    }
                    ticketActivityPresenter.onTicketUploadSucceded(bundle.getString
                            (EXTRA_PHONE_NUMBER_UPLOADED));
                }
            } else {
                if (!bundle.containsKey(EXTRA_OPERATION_CODE)) {
                    throw new IllegalArgumentException("Missing mandatory field EXTRA_OPERATION_CODE");
                }

                operationCode = bundle.getLong(EXTRA_OPERATION_CODE);
                // Only checks that the ticket type is valid; the fragment starts without a preselected type
                if (bundle.containsKey(EXTRA_TICKET_TYPE) && bundle.getString(EXTRA_TICKET_TYPE) != null) {
                    // An unknown name makes valueOf throw IllegalArgumentException, which aborts
                    // onCreate.
                    TicketType.valueOf(bundle.getString(EXTRA_TICKET_TYPE));
                }
                if (bundle.containsKey(EXTRA_PLATE)) {
                    plate = bundle.getString(EXTRA_PLATE);
                }

                if (bundle.containsKey(EXTRA_VIN)) {
                    vin = bundle.getString(EXTRA_VIN);
                }
            }
        }

        // Restoring first lets restoreActivityState pick up the fragment the FragmentManager
        // re-created, so the null check below does not add a second TicketFragment to the
        // container.
        if(savedInstanceState != null) {
            restoreActivityState(savedInstanceState);
        }

        if (ticketFragment == null) {
            // Reached on a fresh start, or after a restore that found no fragment in the
            // container.
            ticketFragment = TicketFragment.newInstance(operationCode, null, plate, vin);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ticket_fragment_container, ticketFragment)
                    .commit();
        }

        // Built on every onCreate after the fragment reference is settled, so the presenter
        // targets the fragment actually in the container, whether it is new or restored.
        ticketFragmentPresenter = new TicketFragmentPresenter(ticketInteractor, ticketFragment);

        Button back = (Button) findViewById(R.id.bt_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ticketActivityPresenter.end();
            }
        });

        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ticketActivityPresenter.startTicketUpload();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogWrapper.d("instance state saved!");
        // The photo path and URI are written only when set, and restoreActivityState checks each
        // key, so absent keys leave the fields null. The URI is stored in string form and parsed
        // back on restore.
        if(mCurrentPhotoPath != null) {
            outState.putString(SAVED_PHOTO_PATH_KEY, mCurrentPhotoPath);
        }
        if(mCapturedImageURI != null) {
            outState.putString(SAVED_PHOTO_URI_KEY, mCapturedImageURI.toString());
        }
        // Always written, so a restore reads the array back with its null slots as they were.
        outState.putStringArray(SAVED_ATTACHMENTS_IMG_PATHS, savedAttachmentsImgPaths);
        super.onSaveInstanceState(outState);
    }

    private void restoreActivityState(Bundle savedInstanceState) {
        LogWrapper.d("instance state restored!");
        if(savedInstanceState.containsKey(SAVED_PHOTO_PATH_KEY)) {
            mCurrentPhotoPath = savedInstanceState.getString(SAVED_PHOTO_PATH_KEY);
        }
        if(savedInstanceState.containsKey(SAVED_PHOTO_URI_KEY)) {
            mCapturedImageURI = Uri.parse(savedInstanceState.getString(SAVED_PHOTO_URI_KEY));
        }
        this.savedAttachmentsImgPaths = savedInstanceState.getStringArray
                (SAVED_ATTACHMENTS_IMG_PATHS);
        // Finds the fragment re-created in the container. If none is there the result is null, and
        // onCreate then adds a new one.
        this.ticketFragment = (TicketFragment) getSupportFragmentManager().findFragmentById(R.id
                .ticket_fragment_container);
    }

    @Override
    protected void initializeFilter() {
        //Intentionally empty
    }

    @Override
    public void setPresenter(TicketActivityContract.Presenter presenter) {
        this.ticketActivityPresenter = presenter;
    }

    @Override
    public void requestTakePicture(String pictureName, int position) {
        ticketActivityPresenter.startTakePictureTask(pictureName, position);
    }

    @Override
    public void showTakePictureView(String pictureName, int position) {
        // The overlay container is made visible before the fragment is added, and
        // removeTakePictureView hides it again.
        findViewById(R.id.take_picture_fragment_container).setVisibility(View.VISIBLE);

        // A new fragment is created on each call, and replace swaps out any TakePictureFragment
        // already in the container. Only the picture type and name are passed as arguments;
        // position is not forwarded.
        takePictureFragment = new TakePictureFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TakePictureFragment.FIELD_PICTURE_TYPE,
                PictureType.TICKET_IMG);
        bundle.putString(TakePictureFragment.FIELD_PICTURE_NAME,
                pictureName);
        takePictureFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.take_picture_fragment_container, takePictureFragment).commit();
    }

    @Override
    public void removeTakePictureView() {
        // Does nothing unless the picture fragment is currently added, so a second call has no
        // effect. The temporary image file is deleted after the removal is committed.
        if (takePictureFragment != null && takePictureFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(takePictureFragment).commit();
            findViewById(R.id.take_picture_fragment_container).setVisibility(View.GONE);
            takePictureFragment.deleteTempImgFile();
        }
    }

    @Override
    public void setCachedImgPath(PictureType pictureType, String tmpImgPath) {
        // Intentionally empty
    }

    @Override
    public void onTakePictureFinished(boolean restartTakePicture, PictureType pictureType,
                                      String filename, String imgPath, String gpsLatLong) {
        // The overlay is removed whether or not a picture was taken. A null imgPath means there is
        // no image, so the fragment presenter is not called; of the callback's arguments, only
        // filename and imgPath are forwarded.
        removeTakePictureView();
        if(imgPath != null) {
            ticketFragmentPresenter.onTakePictureFinished(filename, imgPath);
        }
    }

    @Override
    public String getStoragePath() {
        return StorageUtils.getOrCreateTicketsImageDir();
    }

    @Override
    public String[] getSavedImgPaths() {
        return savedAttachmentsImgPaths;
    }

    @Override
    public void cacheImgPath(int attachmentIndex, String imgPath) {
        // Overwrites any path already cached at that index.
        savedAttachmentsImgPaths[attachmentIndex] = imgPath;
    }

    @Override
    public void onBackPressed() {
        // While the camera overlay is showing, back cancels the picture task through the presenter
        // instead of asking to leave the screen.
        if (takePictureFragment != null && takePictureFragment.isAdded()) {
            ticketActivityPresenter.cancelTakePictureTask();
        } else {
            ViewUtils.showConfirmDialog(this,
                    getString(R.string.qi_confirm_exit_dialog_title_android),
                    getString(R.string.qi_confirm_exit_message_free), new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ticketActivityPresenter.end();
                        }
                    });
        }
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void showLoadingView() {
        // A second call while a dialog is showing does nothing. removeLoadingView clears the
        // field, so the next call shows a fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(this);
        }
    }

    @Override
    public void removeLoadingView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showTicketUploadError(String message, final boolean isBlockingError) {
        ViewUtils.showAlertDialog(TicketActivity.this, getString(R.string.error_dialog_title),
                message, new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming clears the upload notification. Only a blocking error also
                        // ends the screen, so after a non-blocking one the user stays on the form.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(NotificationUtils.UPLOAD_TICKET_ID);

                        if(isBlockingError) {
                            ticketActivityPresenter.end();
                        }
                    }
                });
    }

    @Override
    public void showTicketUploadSuccess() {
        // Uses an empty title. On confirm, it clears the upload notification and ends the screen
        // through the presenter.
        ViewUtils.showAlertDialog(TicketActivity.this, "", getString(R
                .string.ticket_upload_success), new AlertDialogFragment
                .OnConfirmListener() {
            @Override
            public void onConfirm() {
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(NotificationUtils.UPLOAD_TICKET_ID);
                ticketActivityPresenter.end();
            }
        });
    }

    @Override
    public void startUploadTicketService(Ticket ticket) {
        Intent intent = new Intent(this, UploadTicketService.class);
        // The receiver's Handler is bound to the calling thread's Looper, so results from the
        // service reach the activity presenter on that thread.
        intent.putExtra(UploadTicketService.EXTRA_RESULT_RECEIVER,
                new UploadTicketReceiver(new Handler(), ticketActivityPresenter));
        intent.putExtra(UploadTicketService.EXTRA_TICKET, ticket);
        // The ticket type code also travels under a literal key, alongside the ticket itself.
        intent.putExtra("EXTRA_TICKET_SELECTED_TICKET_TYPE", ticket.getTicketTypeCode());
        startService(intent);
    }

    @Override
    public Ticket getCurrentTicket() {
        // Requires the form fragment to be attached, because every field except the operation code
        // is read from it.
        if(ticketFragment == null || !ticketFragment.isAdded()) {
            throw new IllegalStateException("Cannot get current ticket now, TicketFragment is " +
                    "not added!");
        }

        Ticket toReturn = new Ticket();

        // The operation code comes from the current intent, not the fragment. Bundle.getLong
        // returns 0 when the key is missing, so extras without a code yield 0.
        if (this.getIntent()
                .getExtras() != null) {
            toReturn.setOperationCode(this.getIntent()
                    .getExtras()
                    .getLong(EXTRA_OPERATION_CODE));
        }

        // When no type is selected, the ticket's type code is null.
        if (ticketFragment.getTicketType() != null) {
            toReturn.setTicketTypeCode(ticketFragment.getTicketType()
                    .getTicketTypeCode());
        } else {
            toReturn.setTicketTypeCode(null);
        }

        toReturn.setPlateNumber(ticketFragment.getPlateNumber());
        toReturn.setVin(ticketFragment.getVin());
        toReturn.setPhoneBackNumber(ticketFragment.getPhoneNumber());
        toReturn.setTicketBody(ticketFragment.getTicketBody());
        toReturn.setAttachedDocuments(ticketFragment.getAttachedDocuments());

        return toReturn;
    }

    @Override
    public void setViewValid(boolean valid) {
        // Save is enabled only while the presenter reports the form as valid.
        saveButton.setEnabled(valid);
    }

    @Override
    public void validate() {
        ticketActivityPresenter.validate();
    }

    @Override
    protected void onDestroy() {
        // Notifies the presenter while the view is still intact, before the superclass teardown
        // runs.
        ticketActivityPresenter.onViewDestroyed();
        super.onDestroy();
    }
}
