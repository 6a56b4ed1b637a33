/*
 * Static helpers for the logout flow, started from any FragmentActivity. startLogout shows a
 * confirmation dialog, and its confirm listener calls doLogout. doLogout runs the remote logout on
 * a background AsyncTask while a loading dialog is shown. When the task ends, the local session is
 * closed, a local broadcast announces the logout and LoginActivity is started, whether or not the
 * remote call succeeded.
 */
package com.ralroren.cobrainstallatori.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.ConfirmDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

public class ViewHelper {
    /**
     * Nothing happens unless the user confirms. The dialog reads its title, message and button
     * texts from the argument keys set below.
     */
    public static void startLogout(final FragmentActivity context) {
        AlertDialogFragment.OnConfirmListener alertDialogFragmentOnConfirmListener = new AlertDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                doLogout(context);
            }
        };

        FragmentManager fragmentManager = context.getSupportFragmentManager();
        ConfirmDialogFragment confirmDialogFragment =
                new ConfirmDialogFragment();
        confirmDialogFragment.setOnConfirmListener(alertDialogFragmentOnConfirmListener);
        Bundle arguments = new Bundle();
        arguments.putString("title", "Logout");
        arguments.putString("msg",
                context.getResources().getString(R.string.confirm_logout));
        arguments.putString("FIELD_CONFIRM_BUTTON_TEXT", context.getResources().
                getString(R.string.logout_confirm_button));
        arguments.putString("FIELD_CANCEL_BUTTON_TEXT",
                context.getResources().getString(R.string.no));
        confirmDialogFragment.setArguments(arguments);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost that the dialog may not be restored afterwards.
        fragmentManager.beginTransaction()
                .add(confirmDialogFragment,
                        context.getResources().getString(R.string.tag_alert_dialog_fragment))
                .commitAllowingStateLoss();
    }

    /**
     * The task keeps a reference to the activity for its whole run. As AsyncTask requires, execute
     * must be called from the main thread.
     */
    private static void doLogout(FragmentActivity context) {
        AsyncTask<Void, Void, Boolean> doLogoutAsync = new AsyncTask<Void, Void, Boolean>() {
            LoadingDialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new LoadingDialog();
                loadingDialog.show(context);
            }

            // Runs off the main thread. Either network exception becomes false instead of
            // propagating, so onPostExecute still runs the local cleanup.
            @Override
            protected Boolean doInBackground(Void... params) {
                String accessToken = PFmanager.getInstance().getSessionCode();
                try {
                    MosServices.doLogout(accessToken);
                } catch (WebServiceException e) {
                    return false;
                } catch (ResourceRequestException e) {
                    return false;
                }

                return true;
            }


            @Override
            protected void onPostExecute(Boolean result) {
                // A failed remote logout is only logged. The steps below run either way, so the
                // user is logged out locally even when the server call fails.
                loadingDialog.dismiss();
                if (!result) {
                    LogWrapper.e("Cobra Installatori", "Errore nel logout");
                }
                CobraApplication.finishSession();
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(context.getString(R.string.action_logout));
                // Only receivers registered with LocalBroadcastManager for the action_logout
                // string get this broadcast, and only within this app.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                Intent intent = new Intent(context, LoginActivity.class);
                // If a LoginActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        };
        doLogoutAsync.execute();
    }
}
