/*
 * Stand-in for Play services' GoogleApiAvailability (play-services-base), a device service that Robolectric, the
 * app's host here, does not have: the real check also verifies the Play services package against Google's signing
 * certificates, which no package on the host carries. Here Play services are available when the
 * com.google.android.gms package is installed on the device (the tests' host installs it), and otherwise missing,
 * with the library's own "install" dialog. The other members come from the real GoogleApiAvailabilityLight.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.base.R;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** The dialog offering to install Play services; its outcome comes back to the activity with requestCode. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Intent resolution = getErrorResolutionIntent(activity, errorCode, "d");
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.common_google_play_services_install_title)
                .setMessage(activity.getString(R.string.common_google_play_services_install_text, appName));
        if (resolution != null) {
            builder.setPositiveButton(R.string.common_google_play_services_install_button,
                    (dialog, which) -> activity.startActivityForResult(resolution, requestCode));
        }
        return builder.create();
    }
}
