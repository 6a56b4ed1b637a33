/*
 * Uploads one operation's quality implementation in the background and reports the outcome to the
 * caller. onHandleIntent checks the extras and posts a progress notification whose tap reopens
 * QICompilationActivity for the operation. It then loads the record through
 * QualityImplementationDAO and sends it with MosServices.qualityImplementationSave. Each caught
 * failure becomes an error message and, for some, a ServerErrorType. The result goes back through
 * the ResultReceiver as SUCCESS or ERROR, and the notification under the same id is either
 * replaced by a completion notice or cancelled.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.QualityImplementationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.feature.quality.compilation.QICompilationActivity;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.ExternalStorageException;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;

public class UploadQualityImplementationService extends IntentService {

    /**
     * Serves both as the IntentService worker thread name and as the log tag.
     */
    private static final String TAG = UploadQualityImplementationService.class.getName();

    /**
     * Extra keys carry the canonical class name as prefix, which keeps them apart from other keys
     * in the same intent.
     */
    public static final String EXTRA_RESULT_RECEIVER = UploadQualityImplementationService.class.getCanonicalName() + ".EXTRA_RESULT_RECEIVER";

    public static final String EXTRA_OPERATION_CODE = UploadQualityImplementationService.class.getCanonicalName() + ".EXTRA_OPERATION_CODE";
    public static final String EXTRA_DO_AUTHORIZATION_REQUEST = UploadQualityImplementationService.class.getCanonicalName() + ".EXTRA_DO_AUTHORIZATION_REQUEST";
    public static final String EXTRA_SKIP_OBD = UploadQualityImplementationService.class.getCanonicalName() + ".EXTRA_SKIP_OBD";
    public static final String EXTRA_QUALITY_IMPLEMENTATION_TYPE = UploadQualityImplementationService.class.getCanonicalName() + ".EXTRA_QUALITY_IMPLEMENTATION_TYPE";


    /**
     * Result codes for ResultReceiver.send: ERROR comes with the two RESULT_ keys below in its
     * bundle, SUCCESS with an empty bundle.
     */
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;

    /**
     * The server error type may be null when a failure has no mapped ServerErrorType.
     */
    public static final String RESULT_SERVER_ERROR_TYPE = UploadQualityImplementationService.class.getCanonicalName() + ".RESULT_SERVER_ERROR_TYPE";
    public static final String RESULT_WS_ERROR_MESSAGE = UploadQualityImplementationService.class.getCanonicalName() + ".RESULT_WS_ERROR_MESSAGE";

    public UploadQualityImplementationService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking DAO and
     * network calls below stay off the UI thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Uri uri = intent.getData();
        Bundle extras = intent.getExtras();

        //if user didn't select to skip OBDs, it is mandatory to provide all the information
        if (uri != null && extras != null) {
            // A missing EXTRA_SKIP_OBD counts as false, so by default all four extras below are
            // required, and a missing one throws IllegalArgumentException before any notification
            // is posted.
            boolean skipObduRequired = false;
            if (extras.containsKey(EXTRA_SKIP_OBD)) {
                skipObduRequired = extras.getBoolean(EXTRA_SKIP_OBD);
            }

            if (!skipObduRequired) {
                if (!extras.containsKey(EXTRA_RESULT_RECEIVER)) {
                    throw new IllegalArgumentException("You did not pass result receiver");
                }

                if (!extras.containsKey(EXTRA_OPERATION_CODE)) {
                    throw new IllegalArgumentException("You did not pass validation code");
                }

                if (!extras.containsKey(EXTRA_DO_AUTHORIZATION_REQUEST)) {
                    throw new IllegalArgumentException("You did not pass EXTRA_DO_AUTHORIZATION_REQUEST");
                }

                if (!extras.containsKey(EXTRA_QUALITY_IMPLEMENTATION_TYPE)) {
                    throw new IllegalArgumentException("You did not pass EXTRA_QUALITY_IMPLEMENTATION_TYPE");
                }
            }
        }


        ResultReceiver resultReceiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        long operationCode = extras.getLong(EXTRA_OPERATION_CODE);

        QualityImplementation qualityImplementation;
        String errorMessage = null;
        ServerErrorType serverErrorType = null;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Progress notification; the completion notice later uses the same
        // UPLOAD_QUALITY_IMPLEMENTATION_ID, so it replaces this one in place.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CobraApplication.context(), "main-notification-channel");
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.validation_upload_notification_text_android))
                .setSmallIcon(R.drawable.ic_notification_icon);


        Intent compilationIntent = new Intent(this, QICompilationActivity.class);
        // The operation code and type go under QICompilationActivity's keys, so tapping the
        // notification reopens compilation for this operation.
        compilationIntent.putExtra(QICompilationActivity.EXTRA_SELECTED_OPERATION_CODE, operationCode);
        compilationIntent.putExtra(QICompilationActivity.EXTRA_QUALITY_IMPLEMENTATION_TYPE, extras.getSerializable(EXTRA_QUALITY_IMPLEMENTATION_TYPE));
        // With request code 0, FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
        // pending intent, so the latest upload's operation is the one reopened.
        PendingIntent intentOnClick = PendingIntent.getActivity(this, 0, compilationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(intentOnClick);

        // Max 0 with indeterminate true shows a bar with no progress figures.
        builder.setProgress(0, 0, true);
        Notification uploadNotification = builder.build();
        notificationManager.notify(NotificationUtils.UPLOAD_QUALITY_IMPLEMENTATION_ID, uploadNotification);

        try {

            boolean doAuthorizationRequest = extras.getBoolean(EXTRA_DO_AUTHORIZATION_REQUEST);

            // Skip path: loads the record via getQualityImplementationToSkip and marks FG
            // registration as not necessary. It always sends with the authorization request on;
            // the caller's EXTRA_DO_AUTHORIZATION_REQUEST only reaches the DAO.
            if (extras.getBoolean(EXTRA_SKIP_OBD)) {
                qualityImplementation = QualityImplementationDAO.getQualityImplementationToSkip(this, operationCode, extras.getBoolean(EXTRA_DO_AUTHORIZATION_REQUEST));
                qualityImplementation.getFilledValues().setFgRegistrationNotNecessary(true);
                doAuthorizationRequest = true;
            } else {
                // Normal path: loads the record with the DAO flag set to true and keeps the
                // caller's authorization choice.
                qualityImplementation = QualityImplementationDAO.getQualityImplementation(this, operationCode, true);
            }

            // Blocking save; the exception types caught below end up as an error message, while
            // reaching the end of the try leaves errorMessage null.
            MosServices.qualityImplementationSave(
                    qualityImplementation,

                    (QualityImplementationType) extras.getSerializable(EXTRA_QUALITY_IMPLEMENTATION_TYPE),
                    doAuthorizationRequest
            );
        } catch (ContentProviderException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            errorMessage = "Quality implementation unavailable";
        } catch (ResourceRequestException rre) {

            // Force user re-login
            LogWrapper.e(TAG, rre.getLocalizedMessage());
            errorMessage = getString(R.string.error_server_android);

            // Ends the session, tells local listeners through the action_logout broadcast and
            // opens LoginActivity; the caller still gets ERROR with the generic server message.
            CobraApplication.finishSession();

            Intent logoutIntent = new Intent();
            logoutIntent.setAction(getString(R.string.action_logout));
            LocalBroadcastManager.getInstance(this).sendBroadcast(logoutIntent);

            //Go to LoginActivity
            Intent loginIntent = new Intent(this, LoginActivity.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP removes
            // screens above an existing LoginActivity.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        } catch (WrongLoginException e) {

            // The localized message is only logged; the caller receives the error code instead,
            // tagged E03.
            errorMessage = e.getLocalizedMessage();

            LogWrapper.e(TAG, errorMessage);

            errorMessage = e.getErrorCode();
            serverErrorType = ServerErrorType.E03;

        } catch (ForbiddenException e) {

            // Same pattern, tagged E05.
            errorMessage = e.getLocalizedMessage();

            LogWrapper.e(TAG, errorMessage);

            errorMessage = e.getErrorCode();
            serverErrorType = ServerErrorType.E05;

        } catch (SessionExpiredException e) {

            // Same pattern, tagged E02.
            errorMessage = e.getLocalizedMessage();

            LogWrapper.e(TAG, errorMessage);

            errorMessage = e.getErrorCode();
            serverErrorType = ServerErrorType.E02;

        } catch (WebServiceException wse) {

            errorMessage = wse.getLocalizedMessage();

            LogWrapper.e(TAG, errorMessage);

            // Only code E10 passes its description through, with type E010; any other code becomes
            // the generic server error text, a space and the code, with no error type.
            if (wse.getErrorCode().equals("E10")) {
                errorMessage = wse.getDescription();
                serverErrorType = ServerErrorType.E010;
            } else {
                errorMessage = getString(R.string.error_server_android) + " " + wse.getErrorCode();
                serverErrorType = null;
            }
        } catch (ExternalStorageException e) {
            errorMessage = "Storage unavailable";
        }

        // A fresh builder with only the icon, so the completion notice shows just its content
        // text.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(CobraApplication.context(), "main-notification-channel");
        b.setSmallIcon(R.drawable.ic_notification_icon);


        Bundle bundle = new Bundle();

        // Success is judged only by errorMessage being null, so each failure branch must leave it
        // non-null to be reported as ERROR.
        if (errorMessage == null) {
            // The caller gets SUCCESS, and the completion text replaces the progress notification
            // under the same id.
            resultReceiver.send(SUCCESS, bundle);

            b.setContentText(getString(R.string.validation_completed_notification_text_android));
            Notification notification = b.build();
            nm.notify(NotificationUtils.UPLOAD_QUALITY_IMPLEMENTATION_ID, notification);
        } else {

            bundle.putString(RESULT_WS_ERROR_MESSAGE, errorMessage);
            bundle.putSerializable(RESULT_SERVER_ERROR_TYPE, serverErrorType);

            resultReceiver.send(ERROR, bundle);
            // On error the progress notification is removed rather than replaced; the message
            // reaches the user only through the caller.
            nm.cancel(NotificationUtils.UPLOAD_QUALITY_IMPLEMENTATION_ID);
        }
    }
}
