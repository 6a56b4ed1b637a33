/*
 * Handles Play Services availability and the messaging registration token. The token is kept in
 * PFmanager; registerInBackground fetches and stores it asynchronously. getRegistrationId returns
 * the stored value only while the app version recorded in PFmanager still matches the running
 * version.
 */
package com.ralroren.cobrainstallatori.network.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseManager {

    /**
     * Request code passed to the error dialog.
     */
    private static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static String PLAY_SERVICES_SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Returns true only when Play Services report SUCCESS. A user-resolvable error shows a
     * resolution dialog; any other error finishes the activity. Both paths return false.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {

                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("InstallerApp", "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * An empty string means a new registration is needed. For example, a stored version of 3
     * against a running version of 4 gives "".
     */
    public static String getRegistrationId(Context context) {
        PFmanager sp = PFmanager.getInstance();
        String registrationId = sp.getGCMregId();
        if (registrationId.isEmpty()) {
            Log.i("InstallerApp", "Registration not found.");
            return "";
        }
        int registeredVersion = sp.getAppVersion();
        if (registeredVersion != CobraApplication.getAppVersionNumber()) {
            Log.i("InstallerApp", "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static void registerInBackground() {
        // The token arrives asynchronously, and it is saved only if the task succeeds; on failure
        // the stored value is left unchanged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                PFmanager.getInstance().saveGCMregId(task.getResult());
            }
        });
    }
}
