/*
 * Posts and removes the app's status-bar notifications and tracks which command correlation ids
 * currently have one. Command notifications take an id that CommandDAO gives for a correlation id
 * and open ProcessOperationActivity with the operation code. Their correlation ids are recorded in
 * the set held by CobraApplication, and the remove and clear methods undo both the notification
 * and the record. Dashboard news notifications carry the DASHBOARD_NEWS tag, take ids from a
 * counter persisted through PFmanager, open NewsDetailActivity and are saved through
 * DashboardNewsDao. Both kinds post to MAIN_NOTIFICATION_CHANNEL, which registerChannels creates.
 */
package com.ralroren.cobrainstallatori.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.dao.DashboardNewsDao;
import com.ralroren.cobrainstallatori.feature.news.NewsDetailActivity;
import com.ralroren.cobrainstallatori.feature.test.process.ProcessOperationActivity;
import com.ralroren.cobrainstallatori.model.DashboardNews;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

public class NotificationUtils {

    private static final String DASHBOARD_NOTIFICATIONS_ID_TAG = "DASHBOARD_NEWS";

    public static final String MAIN_NOTIFICATION_CHANNEL = "main-notification-channel";

    public static int UPLOAD_QUALITY_IMPLEMENTATION_ID = 100;
    public static int UPLOAD_BINDING_ID = 200;
    public static int UPLOAD_TICKET_ID = 300;
    public static int UPLOAD_PLANNED_ACTION_ID = 400;

    public static int getCommandNotificationId(Context context, String correlationId) {

        return CommandDAO.getCommandId(context, correlationId);

    }

    public static void removeCommandNotification(Context context, String correlationId) {

        if (correlationId == null) {

            return;

        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationId = getCommandNotificationId(context, correlationId);
        // sendNotification posts only ids that are zero or more, so a negative id means nothing is
        // cancelled and the tracked set is left unchanged.
        if (notificationId >= 0) {

            notificationManager.cancel(notificationId);
            ((CobraApplication) context.getApplicationContext()).getNotificationsCorrelationIds().remove(correlationId);

        }

    }

    public static void clearCommandNotifications(Context context) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has shown, dashboard news included. Only
        // the correlation-id set is cleared here; stored DashboardNews rows are not touched.
        notificationManager.cancelAll();
        ((CobraApplication) context.getApplicationContext()).getNotificationsCorrelationIds().clear();

    }

    public static void sendNotification(Context context, String operationName, long operationCode, String correlationId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MAIN_NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle("Installatori")
                .setContentText(operationName);
        builder.setAutoCancel(true);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 400 ms before the id is checked, so the device vibrates even when the id is
        // negative and nothing is posted.
        v.vibrate(400);

        Intent intent = new Intent(context, ProcessOperationActivity.class);
        intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", operationCode);

        int notificationId = getCommandNotificationId(context, correlationId);
        // The notification id is the request code, so each command notification keeps its own
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting and recording the correlation id happen together. The set therefore holds the
        // ids of posted command notifications plus those added by addGlobalNotification.
        if (notificationId >= 0) {

            notificationManager.notify(notificationId, builder.build());
            ((CobraApplication) context.getApplicationContext()).getNotificationsCorrelationIds().add(correlationId);

        }

    }

    /**
     * Posts nothing to the status bar. The id joins the same set that sendNotification fills, so
     * clearCommandNotifications also drops it.
     */
    public static void addGlobalNotification(Context context, String correlationId) {

        // Add the correlation id only if it wasn't in the set and vibrate only the first time
        if (((CobraApplication) context.getApplicationContext()).getNotificationsCorrelationIds().add(correlationId)) {

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(400);

        }

    }

    public static void addDashboardNotification(Context context, String newsTitle) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MAIN_NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle("Mobile Installer")
                .setContentText(newsTitle);
        builder.setAutoCancel(true);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(400);

        // The id is taken and persisted before posting. The same number serves as request code,
        // extra, notification id and stored news id, so the detail screen, the tagged notification
        // and the database row all refer to one value.
        int newsId = increaseDashboardNotificationId();
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("EXTRA_NOTIFICATION_ID", newsId);
        intent.putExtra("EXTRA_NEWS_BODY", newsTitle);
        // A distinct request code per news keeps each notification's extras
        PendingIntent pendingIntent = PendingIntent.getActivity(context, newsId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag keeps these ids apart from command ids: DASHBOARD_NEWS with id 5 and an untagged
        // command notification with id 5 are two separate notifications.
        notificationManager.notify(DASHBOARD_NOTIFICATIONS_ID_TAG, newsId, builder.build());

        DashboardNewsDao.insertDashboardNews(context, new DashboardNews(newsId, newsTitle));

    }

    /**
     * Reads the last id from PFmanager, adds one and saves the result back. Example: a last id of
     * 41 gives 42. A last id of Integer.MAX_VALUE - 1 gives Integer.MAX_VALUE, which the check
     * turns into 0, so the call after that returns 1.
     */
    private static int increaseDashboardNotificationId() {

        PFmanager pfManager = PFmanager.getInstance();

        int notificationId = pfManager.getLastDashboardNotificationId() + 1;
        if (notificationId >= Integer.MAX_VALUE) {

            notificationId = 0;

        }

        pfManager.setLastDashboardNotificationId(notificationId);

        return notificationId;

    }

    public static void removeDashboardNotification(Context context, int newsId) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same tag as addDashboardNotification; a cancel by newsId alone would not match
        // the tagged notification.
        notificationManager.cancel(DASHBOARD_NOTIFICATIONS_ID_TAG, newsId);

    }

    public static void registerChannels(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_LOW makes the channel silent, so the vibration in the send methods comes only
        // from their Vibrator calls. Creating a channel whose id already exists does not add a
        // second one.
        NotificationChannel notificationChannel = new NotificationChannel(MAIN_NOTIFICATION_CHANNEL, "Notifications", NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(notificationChannel);

    }

}
