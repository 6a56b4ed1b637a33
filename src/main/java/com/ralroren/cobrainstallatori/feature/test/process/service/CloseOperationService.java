/*
 * Closes an operation on the server in a background IntentService, then removes it locally, and
 * reports the outcome to the caller's ResultReceiver. The intent carries the operation code and
 * the receiver as extras. The work runs in onHandleIntent, which maps each failure to an error
 * code and, for login, permission and session failures, to a ServerErrorType. The caller tells
 * outcomes apart by the SUCCESS or ERROR result code.
 */
package com.ralroren.cobrainstallatori.feature.test.process.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.OperationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

public class CloseOperationService extends IntentService {

    public static final String EXTRA_OPERATION_CODE = "com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_OPERATION_CODE";
    public static final String EXTRA_RESULT_RECEIVER = "com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_RESULT_RECEIVER";

    public static final String RESULT_WS_ERROR_TYPE = "com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_RESULT_WS_ERROR_TYPE";
    public static final String RESULT_WS_ERROR_CODE = "com.ralroren.cobrainstallatori.CloseOperationService.EXTRA_RESULT_WS_ERROR_CODE";

    /**
     * These are the result codes given to ResultReceiver.send; the caller tells outcomes apart by
     * these rather than by the bundle content.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR = 0;
    private static final String TAG = CloseOperationService.class.getName();

    public CloseOperationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        Bundle bundle = intent.getExtras();
        ResultReceiver resultReceiver = bundle.getParcelable(EXTRA_RESULT_RECEIVER);

        // A missing operation code is rejected only when the intent also has a data URI; without
        // one, the check is skipped and getLong below yields 0 for an absent key.
        if (bundle != null && uri != null) {
            if (!bundle.containsKey(EXTRA_OPERATION_CODE)) {
                LogWrapper.e(TAG, "You did not pass operation code");
                return;
            }
        }

        String errorCode = null;
        boolean failed = false;
        ServerErrorType errorType = null;
        long operationCode = bundle.getLong(EXTRA_OPERATION_CODE);
        try {
            // The local copy is deleted only after the server call returns without throwing, so a
            // server failure leaves the operation stored on the device.
            MosServices.closeOperation(operationCode);
            OperationDAO.deleteOperation(this, operationCode);
        } catch (WrongLoginException e) {
            LogWrapper.e(TAG, e.getMessage());
            errorCode = e.getErrorCode();
            // Each of the three mapped cases keeps the server's error code and adds a type; a
            // wrong login maps to E03.
            errorType = ServerErrorType.E03;
        } catch (ForbiddenException e) {
            LogWrapper.e(TAG, e.getMessage());
            errorCode = e.getErrorCode();
            errorType = ServerErrorType.E05;
        } catch (SessionExpiredException e) {
            LogWrapper.e(TAG, e.getMessage());
            errorCode = e.getErrorCode();
            errorType = ServerErrorType.E02;
        } catch (WebServiceException e) {
            LogWrapper.e(TAG, e.getMessage());
            LogWrapper.e(TAG, e.getLocalizedMessage());
            // Other web service failures report the server code with no type.
            errorCode = e.getErrorCode();
        } catch (ContentProviderException e) {
            LogWrapper.e(TAG, e.getMessage());
            // Local storage or resource failures carry no code, so failed is the flag that still
            // forces ERROR. For example, if the server close succeeds but deleteOperation throws,
            // the caller gets ERROR with a null code.
            failed = true;
        } catch (ResourceRequestException e) {
            LogWrapper.e(TAG, e.getMessage());
            failed = true;
        }

        Bundle resultData = new Bundle();
        // SUCCESS is sent with an empty bundle. ERROR carries the server code, if any, and, when
        // one was mapped, its type.
        if (errorCode == null && !failed) {
            resultReceiver.send(SUCCESS, resultData);
        } else {
            resultData.putString(RESULT_WS_ERROR_CODE, errorCode);
            if (errorType != null) {
                resultData.putSerializable(RESULT_WS_ERROR_TYPE, errorType);
            }
            resultReceiver.send(ERROR, resultData);
        }
    }
}
