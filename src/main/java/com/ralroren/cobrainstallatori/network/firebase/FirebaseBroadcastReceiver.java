/*
 * Turns an incoming push message into a sync request: the raw "pushType" value is resolved to a
 * PushType, and a bundle is built carrying the push request type plus the operation fields for
 * that push type. The bundle is handed to the sync framework on the first account of the app's
 * account type. New registration tokens are stored through PFmanager, the same store
 * FirebaseManager reads.
 */
package com.ralroren.cobrainstallatori.network.firebase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.Bundle;

import com.ralroren.cobrainstallatori.model.push.PushType;
import com.ralroren.cobrainstallatori.network.sync.SyncAdapter;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Messaging service handling push messages and forwarding them to the sync adapter.
 * 
 */
public class FirebaseBroadcastReceiver extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogWrapper.w("FirebaseBroadcastReceiver", "PUSH RECEIVED!!!");
        // populate a bundle for the sync
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.ralroren.cobrainstallatori");
        Bundle settingsBundle = new Bundle();
        Map<String, String> data = remoteMessage.getData();
        String pushTypeString = data.get("pushType");
        // When the push type string resolves to null, no bundle is sent and no sync is requested.
        PushType pushType = PushType.getPushType(pushTypeString);
        settingsBundle.putInt(SyncAdapter.EXTRA_REQUEST_TYPE, SyncAdapter.PUSH_REQUEST);
        if (pushType != null) {
            // Long.parseLong throws NumberFormatException if "operationCode" is missing or not
            // numeric, which ends the callback before any sync is requested.
            long operationCode = Long.parseLong(data.get("operationCode"));
            String alertBody = data.get("alertBody");
            
            // Both accepted types carry operationCode and alertBody; only COMMAND_CHECK also
            // carries correlationId.
            switch (pushType) {
                case COMMAND_CHECK:
                    String correlationId = data.get("correlationId");
                    settingsBundle.putLong("operationCode", operationCode);
                    settingsBundle.putString("alertBody", alertBody);
                    settingsBundle.putString("correlationId", correlationId);
                    
                    break;
                case DASHBOARD_NEWS:
                    settingsBundle.putLong("operationCode", operationCode);
                    settingsBundle.putString("alertBody", alertBody);
                    
                    break;

                default:
                    // Any other resolved type aborts here, so no sync is requested for it.
                    throw new IllegalArgumentException("pushType "+pushType.name()+" not allowed");
            }
 

            // The original string, not the enum, is passed on so the sync adapter sees the same
            // value that arrived in the message.
            settingsBundle.putString("com.ralroren.cobrainstallatori.network.syncadapter.SyncAdapter.EXTRA_PUSH_TYPE", pushTypeString);

            
            // passes it to the Sync Adapter
            if (accounts.length > 0) {
                // Only the first matching account is synced; with no account the prepared bundle
                // is discarded.
                ContentResolver.requestSync(accounts[0], "com.ralroren.cobrainstallatori.provider", settingsBundle);
            }
        }
    }


    /**
     * Called when a new registration token is generated; stores it.
     */
    @Override
    public void onNewToken(String token) {
        // The saved token is what getRegistrationId later returns.
        PFmanager.getInstance().saveGCMregId(token);
    }
}
