package com.ralroren.cobrainstallatori;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.data.dao.DashboardNewsDao;
import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.network.rest.RestClient;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The application: gives static access to its context, starts and ends the session, and keeps
 * the correlation ids of the command notifications received while the app runs.
 */
public class CobraApplication extends Application {

    private static final String TAG = "CobraApplication";

    /** Launcher activity, opened again when the session ends */
    private static final String LOGIN_ACTIVITY = "com.ralroren.cobrainstallatori.feature.login.LoginActivity";

    private static final String KEY_DEVICE_UUID = "device_uuid";

    /** Identifier of this installation of the app, sent at login */
    public static String DEVICE_UUID;

    private static CobraApplication instance;

    /** Whether the data collection activity is alive, for the upload results that arrive late */
    private static volatile boolean activityAlive = false;

    /** Correlation ids of the command results notified and not yet seen */
    private final Set<String> notificationsCorrelationIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DEVICE_UUID = readDeviceUUID();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.registerChannels(this);
        }
    }

    public static Context context() {
        return instance.getApplicationContext();
    }

    /**
     * Stores the session code that login returned.
     */
    public static void initSession(String sessionCode) {
        PFmanager.getInstance().initSession(sessionCode);
    }

    /**
     * Ends the session locally: session code, installer, enabled functions and cookies are
     * dropped. The server is not called.
     */
    public static void finishSession() {
        PFmanager pfManager = PFmanager.getInstance();
        pfManager.clearSession();
        pfManager.disableAllFunctions();
        RestClient.clearCookies();
        LogWrapper.d(TAG, "Sessione terminata");
    }

    /**
     * Ends the session, tells the open screens to close (logout action) and goes back to the
     * login screen.
     */
    public static void resetApp(Context context) {
        finishSession();

        Intent logoutIntent = new Intent();
        logoutIntent.setAction(context.getString(R.string.action_logout));
        LocalBroadcastManager.getInstance(context).sendBroadcast(logoutIntent);

        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Releases on the server, in background, the last operation locked by this app, if any.
     * Failures are only logged: the lock stays stored and expires on the server.
     */
    public static void unlockLastLockedOperation() {
        Lock lock = PFmanager.getInstance().getOperationLock();
        if (lock.getLockId() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MosServices.unlockLastOperationLocked();
                } catch (Exception e) {
                    LogWrapper.e(TAG, "Unlock non riuscito: " + e.getMessage());
                }
            }
        }, "unlock-operation").start();
    }

    /**
     * True when the installed version is at least the minimum required: versions are compared
     * number by number, e.g. "1.10" is newer than "1.9". No minimum means compatible.
     */
    public static boolean isVersionCompatible(String minAppVersionRequired) {
        if (minAppVersionRequired == null || minAppVersionRequired.trim().isEmpty()) {
            return true;
        }
        String[] current = getAppVersionName().split("\\.");
        String[] required = minAppVersionRequired.trim().split("\\.");
        for (int i = 0; i < Math.max(current.length, required.length); i++) {
            int c = i < current.length ? versionPart(current[i]) : 0;
            int r = i < required.length ? versionPart(required[i]) : 0;
            if (c != r) {
                return c > r;
            }
        }
        return true;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return (info != null && info.versionName != null) ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionNumber() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * The phone number of the device's SIM, when the system gives it; "" otherwise.
     */
    public static String getPhoneNumber(Context context) {
        if (context == null) {
            return "";
        }
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager != null ? telephonyManager.getLine1Number() : null;
            return number != null ? number : "";
        } catch (SecurityException e) {
            LogWrapper.w(TAG, e.getMessage());
            return "";
        }
    }

    public static boolean isActivityDestroyed() {
        return !activityAlive;
    }

    public static void setActivityAlive(boolean alive) {
        activityAlive = alive;
    }

    public Set<String> getNotificationsCorrelationIds() {
        return notificationsCorrelationIds;
    }

    /** Command results not yet seen plus the stored dashboard news, as the widget lists them. */
    public int getInternalNotificationsCount() {
        return notificationsCorrelationIds.size() + DashboardNewsDao.getNewsCount(this);
    }

    private static PackageInfo getPackageInfo() {
        try {
            Context context = context();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogWrapper.e(TAG, e.getMessage());
            return null;
        }
    }

    private static int versionPart(String part) {
        // keeps the leading digits only, e.g. "3-beta" counts as 3
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /**
     * A random id made on first start and kept in the private "default" preferences.
     */
    private String readDeviceUUID() {
        SharedPreferences pref = getSharedPreferences("default", Context.MODE_PRIVATE);
        String uuid = pref.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }
}
