/*
 * Runs the minimum-version check on the IntentService worker thread and reports to the
 * ResultReceiver passed in the intent extras. A web service or resource exception sends ERROR with
 * its message, and an IO failure sends ERROR with a connection error string. On success it sends
 * SUCCESS with the required version and whether CobraApplication considers it compatible. The key
 * and code constants are shared with VersionCheckReceiver.
 */
package com.ralroren.cobrainstallatori.feature.login;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.io.IOException;

public class VersionCheckService extends IntentService {
    public static final String EXTRA_RESULT_RECEIVER = "com.ralroren.cobrainstallatori.VersionCheckService.EXTRA_RESULT_RECEIVER";

    public static final String RESULT_WS_ERROR = "com.ralroren.cobrainstallatori.VersionCheckService.RESULT_WS_ERROR";
    public static final String RESULT_MIN_VERSION_REQ = "com.ralroren.cobrainstallatori.VersionCheckService.RESULT_MIN_VERSION_REQ";
    public static final String RESULT_IS_VERSION_OK = "com.ralroren.cobrainstallatori.VersionCheckService.RESULT_IS_VERSION_OK";

    /** Constant for an error result. */
    public static final int ERROR = 0;
    /** Constant for a success result. */
    public static final int SUCCESS = 1;

    private static final String TAG = VersionCheckService.class.getName();

    /**
     * Overwritten with the fetched value on success and read only on the success path.
     */
    private String minAppVersionRequired = "0";


    public VersionCheckService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getData();
        Bundle extras = intent.getExtras();

        // Get the receiver.
        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);

        int action;
        String strWsError = null;
        try {
            minAppVersionRequired = MosServices.getMinOSversionRequired();
            Log.i("Cobra Installatori", "Min app version required : " + minAppVersionRequired);
            action = SUCCESS;
        }
        catch (WebServiceException wsEx) {
            LogWrapper.e(TAG, wsEx.getMessage());
            LogWrapper.e(TAG, wsEx.getLocalizedMessage());
            strWsError = wsEx.getMessage();
            action = ERROR;
        }
        catch (IOException ioEx) {
            LogWrapper.e(TAG, ioEx.getLocalizedMessage());
            // Connection failures report a localized resource string instead of the exception
            // text.
            strWsError = getResources().getString(R.string.error_connection);
            action = ERROR;
        }
        catch (ResourceRequestException resEx) {
            LogWrapper.e(TAG, resEx.getMessage());
            strWsError = resEx.getMessage();
            action = ERROR;
        }

        // Return a result to the receiver.
        Bundle resultData = new Bundle();
        // Each run sends one result: ERROR carries only RESULT_WS_ERROR, while SUCCESS carries the
        // required version and the compatibility flag.
        if (action == ERROR) {
            resultData.putString(RESULT_WS_ERROR, strWsError);
            receiver.send(ERROR, resultData);
        }
        else if (action == SUCCESS) {
            // The flag is sent even when it is false; the receiver decides what to show.
            boolean versionOK = CobraApplication.isVersionCompatible(minAppVersionRequired);

            Log.i("Cobra Installatori", "OK. Version is compatible!");
            resultData.putString(RESULT_MIN_VERSION_REQ, minAppVersionRequired);
            resultData.putBoolean(RESULT_IS_VERSION_OK, versionOK);
            receiver.send(SUCCESS, resultData);
        }
    }
}
