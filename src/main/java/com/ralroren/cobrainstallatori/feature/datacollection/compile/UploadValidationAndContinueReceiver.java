/*
 * Receives the result of an UploadValidationService upload and reacts in DataCollectionActivity.
 * On success it moves to the previous or next step, as chosen by the direction given at
 * construction, and for a forward step it can first reload data from the server. On error it shows
 * a dialog with the server message, and after confirmation it may reset the app or close the
 * activity depending on the server error type. In both cases the loading dialog is dismissed
 * afterwards.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.service.UploadValidationService;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class UploadValidationAndContinueReceiver extends ResultReceiver {

    private static final String TAG = UploadValidationAndContinueReceiver.class.getSimpleName();

    /**
     * Direction values passed to the constructor; any other value makes a successful result throw.
     */
    public static final int NEXT_STEP = 0;
    public static final int PREV_STEP = 1;

    private DataCollectionActivity activity;

    private int direction;

    /**
     * Only used for NEXT_STEP, where it selects the reload-and-continue path on the activity.
     */
    private boolean reloadDataAfterSending = false;

    public UploadValidationAndContinueReceiver(Handler handler, DataCollectionActivity activity, int direction) {
        super(handler);
        this.activity = activity;
        this.direction = direction;
    }

    public UploadValidationAndContinueReceiver(Handler handler, DataCollectionActivity activity, int direction, boolean reloadDataAfterSending) {
        super(handler);
        this.activity = activity;
        this.direction = direction;
        this.reloadDataAfterSending = reloadDataAfterSending;
    }

    @Override
    protected void onReceiveResult(int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // check activity is still alive
        if (CobraApplication.isActivityDestroyed()) {
            // Finishes the activity and skips any dialog or navigation when the app reports the
            // activity as destroyed.
            activity.finish();
            return;
        }

        // 0: upload error, 1: upload success
        if (resultCode == UploadValidationService.ERROR) {
            Log.i(TAG, ("UPLOAD ERROR!"));

            // Falls back to an empty message when the service sent none.
            String errorMsg = "";
            if (resultData.containsKey(UploadValidationService.RESULT_ERROR_MSG)) {
                errorMsg = resultData.getString(UploadValidationService.RESULT_ERROR_MSG);
            }
            ViewUtils.showAlertDialog(activity, activity.getString(R.string.error_dialog_title), errorMsg,
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The server error type is checked only when the user confirms the
                            // dialog, not when the result arrives.
                            if(resultData.containsKey(UploadValidationService.RESULT_SERVER_ERROR_TYPE)) {
                                ServerErrorType serverErrorErrorType = (ServerErrorType) resultData.getSerializable(UploadValidationService.RESULT_SERVER_ERROR_TYPE);
                                // E02, E03 and E05 reset the whole app, E010 only closes this
                                // activity, and any other type just closes the dialog.
                                if(serverErrorErrorType != null && (serverErrorErrorType.equals(ServerErrorType.E02) || serverErrorErrorType.equals(ServerErrorType.E03) ||serverErrorErrorType.equals(ServerErrorType.E05))) {
                                    // reset the app
                                    CobraApplication.resetApp(activity);
                                }
                                // on E010 close the activity
                                if(serverErrorErrorType != null && serverErrorErrorType.equals(ServerErrorType.E010)) {
                                    activity.finish();
                                }
                            }
                        }
                    });
            // Runs right after the dialog is shown, without waiting for the user to confirm.
            activity.dismissLoadingDialog();
        } else if (resultCode == UploadValidationService.SUCCESS) {
            Log.i(TAG, ("UPLOAD SUCCESS!"));
            switch (direction) {
                case PREV_STEP:
                    activity.goToPrevStep();
                    break;
                case NEXT_STEP:
                    if(reloadDataAfterSending) {
                        // The flag is cleared before the reload, so a later success on the same
                        // receiver uses the plain goToNextStep path.
                        reloadDataAfterSending = false;
                        activity.reloadFromServerDeleteAndAndGoToNext();
                    } else {
                        activity.goToNextStep();
                    }
                    break;
                default:
                    // Reached only on success, since direction is not checked on error.
                    throw new IllegalArgumentException("direction " + direction + " unknown");
            }
            // Result codes other than ERROR and SUCCESS match neither branch, so the loading
            // dialog stays open.
            activity.dismissLoadingDialog();
        }
    }
}
