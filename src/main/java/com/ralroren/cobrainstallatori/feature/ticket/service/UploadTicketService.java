/*
 * Creates a ticket on the server from an IntentService worker thread, reading the Ticket, a
 * ResultReceiver and a ticket type code from the intent extras. It shows an indeterminate upload
 * notification, embeds the attached images that exist on disk and sends the ticket with
 * MosServices.mosTicketCreate. Each caught failure becomes an error message and, for some, a
 * ServerErrorType. The outcome goes two ways: as an ERROR or SUCCESS bundle to the receiver, which
 * UploadTicketReceiver reads, and as a replacement of the same notification, whose tap opens
 * TicketActivity with the result in its extras.
 */
package com.ralroren.cobrainstallatori.feature.ticket.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.feature.ticket.view.TicketActivity;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.model.ticket.TicketAttachedDocument;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.ImageUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTicketService extends IntentService {

    private static final String TAG = UploadTicketService.class.getCanonicalName();

    public static final String ACTION = UploadTicketService.class.getCanonicalName() + ".ACTION";

    public static final String EXTRA_RESULT_RECEIVER = UploadTicketService.class.getCanonicalName() + ".EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_TICKET = UploadTicketService.class.getCanonicalName() + ".EXTRA_TICKET";

    /**
     * Unlike the other keys, this one has no class-name prefix, so callers must put the type code
     * under exactly this string.
     */
    public static final String EXTRA_TICKET_SELECTED_TICKET_TYPE = "EXTRA_TICKET_SELECTED_TICKET_TYPE";

    public static final String RESULT_SERVER_ERROR_TYPE = UploadTicketService.class.getCanonicalName() + ".RESULT_SERVER_ERROR_TYPE";
    public static final String RESULT_ERROR_MSG = UploadTicketService.class.getCanonicalName() + ".RESULT_ERROR_MSG";
    public static final String RESULT_PHONE_NUMBER = UploadTicketService.class.getCanonicalName() + ".RESULT_PHONE_NUMBER";

    /**
     * Result codes passed to ResultReceiver.send, which UploadTicketReceiver compares against
     * these same constants.
     */
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;

    public UploadTicketService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A missing receiver or ticket stops handling with IllegalArgumentException before any
        // notification is shown.
        Bundle extras = intent.getExtras();
        if (extras == null)
            throw new IllegalArgumentException("extras is null!");

        if (!extras.containsKey(EXTRA_RESULT_RECEIVER))
            throw new IllegalArgumentException("You did not pass result receiver");

        if (!extras.containsKey(EXTRA_TICKET))
            throw new IllegalArgumentException("You did not pass EXTRA_TICKET");

        ResultReceiver resultReceiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // One builder serves both the progress and the final notification, so the title, icon and
        // auto-cancel set here carry over to the result.
        NotificationCompat.Builder builderProgress = new NotificationCompat.Builder(CobraApplication.context(), "main-notification-channel");
        builderProgress.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.ticket_upload_notification_text_android))
                .setSmallIcon(R.drawable.ic_notification_icon);
        Intent notificationIntent = new Intent(this, TicketActivity.class);
        notificationIntent.putExtra("EXTRA_UPLOAD_FINISHED", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes this and the later PendingIntents for
        // TicketActivity share one slot, each replacing the extras of the one before.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builderProgress.setContentIntent(pendingIntent);
        // Max and progress 0 with indeterminate true shows a running bar instead of a percentage.
        builderProgress.setProgress(0, 0, true);
        builderProgress.setAutoCancel(true);

        Notification uploadingNotification = builderProgress.build();
        // The final notify calls reuse this id, so the result replaces this progress notification
        // instead of adding a second one.
        nm.notify(NotificationUtils.UPLOAD_TICKET_ID, uploadingNotification);

        Ticket ticket = extras.getParcelable(EXTRA_TICKET);
        // Bundle.getString gives null when the key is absent, and that null is then set as the
        // ticket type code.
        ticket.setTicketTypeCode(extras.getString(EXTRA_TICKET_SELECTED_TICKET_TYPE));
        // errorMsg also serves as the outcome flag: it stays null only when mosTicketCreate
        // returns without one of the exceptions caught below.
        String errorMsg = null;
        ServerErrorType serverErrorType = null;

        try {
            List<TicketAttachedDocument> attachedDocumentList = new ArrayList<>();
            String pathFile;

            // Documents are filtered: the description is cleared from each, and only those with a
            // file name whose image exists under the ticket image path are kept, carrying the file
            // as base64. For example, three documents with one missing file leave a list of two,
            // and a null list stays null.
            if (ticket.getAttachedDocuments() != null) {
                for (int i = 0; i < ticket.getAttachedDocuments().size(); i++) {
                    TicketAttachedDocument ad = ticket.getAttachedDocuments().get(i);
                    ad.setRequestedDocumentDescription(null);
                    if (ad.getFileName() != null) {
                        pathFile = StorageUtils.getTicketImgPath(ad.getFileName());
                        boolean fileExists = new File(pathFile).exists();
                        if (fileExists) {
                            ad.setByteImage(ImageUtils.base64Encode(pathFile));
                            attachedDocumentList.add(ad);
                        }
                    }
                }
                ticket.setAttachedDocuments(attachedDocumentList);
            }

            // An exception not caught below leaves onHandleIntent, and then neither the receiver
            // nor the notification gets a result.
            MosServices.mosTicketCreate(ticket);
        } catch (WrongLoginException wle) {
            LogWrapper.e(TAG, wle.getMessage());
            errorMsg = wle.getErrorCode();
            // These three ServerErrorTypes make UploadTicketReceiver ask for a logout, and the
            // exception's error code becomes the message.
            serverErrorType = ServerErrorType.E03;
        } catch (ForbiddenException fe) {
            LogWrapper.e(TAG, fe.getMessage());
            errorMsg = fe.getErrorCode();
            serverErrorType = ServerErrorType.E05;
        } catch (SessionExpiredException e) {
            LogWrapper.e(TAG, e.getMessage());
            errorMsg = e.getErrorCode();
            serverErrorType = ServerErrorType.E02;
        } catch (ResourceRequestException e) {
            LogWrapper.e(TAG, e.getMessage());
            // No ServerErrorType is set here, so the receiver reports the generic server error
            // without logging out.
            errorMsg = getString(R.string.error_server_android);
        } catch (WebServiceException e) {
            LogWrapper.e(TAG, e.getMessage());
            // Only code "E10" passes the server's own description through and marks a logout; any
            // other code, say "E07", gives the generic server error text followed by " E07".
            if (e.getErrorCode().equals("E10")) {
                errorMsg = e.getDescription();
                serverErrorType = ServerErrorType.E010;
            } else {
                errorMsg = getString(R.string.error_server_android) + " " + e.getErrorCode();
            }
        }
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentClick = new Intent(this, TicketActivity.class);
        intentClick.putExtra("EXTRA_UPLOAD_FINISHED", true);
        // NEW_TASK with CLEAR_TASK starts TicketActivity in a fresh task, clearing any activities
        // already in it, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
        intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle args = new Bundle();
        if (errorMsg == null) {
            if (resultReceiver != null) {
                // The phone number goes both to the receiver and, as an extra, to the notification
                // tap, so TicketActivity gets it by either route.
                args.putString(RESULT_PHONE_NUMBER, ticket.getPhoneBackNumber());
                resultReceiver.send(SUCCESS, args);
            }
            intentClick.putExtra("EXTRA_UPLOAD_SUCCESS", true);
            intentClick.putExtra("EXTRA_PHONE_NUMBER_UPLOADED", ticket.getPhoneBackNumber());
            PendingIntent pendingIntentClick = PendingIntent.getActivity(this, 0, intentClick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builderProgress.setContentIntent(pendingIntentClick);
            builderProgress.setContentText(getString(R.string.ticket_completed_notification_text_android));
            // Indeterminate false with max 0 removes the progress bar from the notification.
            builderProgress.setProgress(0, 0, false);
            Notification successNotification = builderProgress.build();
            nm.notify(NotificationUtils.UPLOAD_TICKET_ID, successNotification);
        }
        else {
            args.putString(RESULT_ERROR_MSG, errorMsg);
            // serverErrorType may still be null here, for example after a
            // ResourceRequestException, and is stored as is.
            args.putSerializable(RESULT_SERVER_ERROR_TYPE, serverErrorType);
            if (resultReceiver != null) {
                resultReceiver.send(ERROR, args);
            }
            intentClick.putExtra("EXTRA_UPLOAD_SUCCESS", false);
            PendingIntent pendingIntentClick = PendingIntent.getActivity(this, 0, intentClick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builderProgress.setContentIntent(pendingIntentClick);
            builderProgress.setContentText(getString(R.string.ticket_upload_fail_notification_text_android));
            builderProgress.setProgress(0, 0, false);
            Notification failNotification = builderProgress.build();
            nm.notify(NotificationUtils.UPLOAD_TICKET_ID, failNotification);
        }
    }
}
