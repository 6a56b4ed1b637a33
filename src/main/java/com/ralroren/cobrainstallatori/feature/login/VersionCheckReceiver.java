/*
 * Handles the result sent by VersionCheckService. An ERROR result shows an alert with the error
 * text. On SUCCESS with an incompatible version, a dialog is shown whose confirm button opens the
 * app's store page and finishes the activity. The optional listener is told of every SUCCESS, and
 * the loading dialog is dismissed after either result.
 */
package com.ralroren.cobrainstallatori.feature.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.FragmentActivity;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class VersionCheckReceiver extends ResultReceiver {
    private FragmentActivity activity;
    private LoadingDialog loadingDialog;
    private OnVersionCheckListener mCallbacks;

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Tries the store app's market link first, falls back to the web listing if no activity
        // handles it, then closes the activity.
        AlertDialogFragment.OnConfirmListener listener = new AlertDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralroren.cobrainstallatori")));
                }
                catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralroren.cobrainstallatori")));
                }
                activity.finish();
            }
        };

        if (resultCode == VersionCheckService.ERROR) {
            // A missing error key falls back to an empty message.
            String errorString = resultData.containsKey(VersionCheckService.RESULT_WS_ERROR) ? resultData.getString(VersionCheckService.RESULT_WS_ERROR) : "";
            ViewUtils.showAlertDialog(activity, "", errorString);
        }
        else if (resultCode == VersionCheckService.SUCCESS) {
            boolean isVersionOk = resultData.getBoolean(VersionCheckService.RESULT_IS_VERSION_OK);
            String minAppVersionReq = resultData.getString(VersionCheckService.RESULT_MIN_VERSION_REQ);

            if (!isVersionOk){
                ViewUtils.showAlertDialog(activity, "", activity.getString(R.string.check_version_msg), listener);
            }
            // mCallbacks may be null; when set it runs whether or not the version is compatible.
            if (mCallbacks != null)
                mCallbacks.onVersionCheckSucceded();

            loadingDialog.dismiss();
        }

        loadingDialog.dismiss();
    }

    public VersionCheckReceiver(FragmentActivity activity, LoadingDialog loadingDialog, OnVersionCheckListener mCallbacks) {
        // The Handler binds to the constructing thread's looper, so onReceiveResult runs on that
        // thread.
        super(new Handler());
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.mCallbacks = mCallbacks;
    }

    public interface OnVersionCheckListener {
        void onVersionCheckSucceded();
    }
}
