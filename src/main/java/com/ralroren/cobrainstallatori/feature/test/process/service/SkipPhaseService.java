/*
 * Runs one skip request per intent on the IntentService worker thread. It checks the extras, then
 * calls MosServices.putUnavailableServiceOnCheck with the operation code, the verification model
 * id and the phase id. It then reports SUCCESS or ERROR on the ResultReceiver taken from the
 * intent. Login, permission and session failures carry a ServerErrorType and the server error
 * code, so the caller can tell them apart from a request failure.
 */
package com.ralroren.cobrainstallatori.feature.test.process.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

/**
 * Asks the server to skip a phase (service unavailable on check) and reports the outcome through
 * the caller's ResultReceiver.
 */
public class SkipPhaseService extends IntentService {

    /**
     * Keys of the request extras; EXTRA_PHASE_TYPE carries the phase id that is sent to the
     * server.
     */
    public static final String EXTRA_OPERATION_CODE = "com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_OPERATION_CODE";
    public static final String EXTRA_PHASE_TYPE = "com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_PHASE_TYPE";
    public static final String EXTRA_PHASE_SEQUENCE = "com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_PHASE_SEQUENCE";
    public static final String EXTRA_RESULT_RECEIVER = "com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_RESULT_RECEIVER";

    /**
     * Keys of the SUCCESS bundle, which echoes the phase id and sequence so the caller can match
     * the answer to its request.
     */
    public static final String RESULT_PHASE_ID = "com.ralroren.cobrainstallatori.SkipPhaseService.RESULT_PHASE_ID";
    public static final String RESULT_PHASE_SEQUENCE = "com.ralroren.cobrainstallatori.SkipPhaseService.RESULT_PHASE_SEQUENCE";

    public static final String RESULT_WS_ERROR_TYPE = "com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_RESULT_WS_ERROR_TYPE";
    public static final String RESULT_WS_ERROR_CODE = "com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_RESULT_WS_ERROR_CODE";

    public static final int SUCCESS = 1;
    public static final int ERROR = 0;
    private static final String TAG = SkipPhaseService.class.getName();

    public SkipPhaseService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        ResultReceiver resultReceiver = bundle.getParcelable(EXTRA_RESULT_RECEIVER);

        // Without an operation code or a phase id the request is dropped with only a log line, and
        // the receiver gets no result at all.
        if (!bundle.containsKey(EXTRA_OPERATION_CODE)) {
            LogWrapper.e(TAG, "You did not pass operation code");
            return;
        }
        if (!bundle.containsKey(EXTRA_PHASE_TYPE)) {
            LogWrapper.e(TAG, "You did not pass phase id");
            return;
        }

        String errorCode = null;
        ServerErrorType errorType = null;
        boolean failed = false;
        long operationCode = bundle.getLong(EXTRA_OPERATION_CODE);
        String phaseId = bundle.getString(EXTRA_PHASE_TYPE);
        // getInt gives 0 when the sequence extra is missing; the value is only echoed back on
        // success.
        int phaseSequence = bundle.getInt(EXTRA_PHASE_SEQUENCE);
        // Read with DoCommandService's key, so callers fill this extra under that name; a missing
        // extra gives null.
        String verificationModelId = bundle.getString(DoCommandService.EXTRA_VERIFICATION_MODEL_ID);

        try {
            MosServices.putUnavailableServiceOnCheck(operationCode, verificationModelId, phaseId);
        } catch (WrongLoginException e) {
            LogWrapper.e(TAG, e.getMessage());
            errorCode = e.getErrorCode();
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
            errorCode = e.getErrorCode();
        } catch (ResourceRequestException e) {
            LogWrapper.e(TAG, e.getMessage());
            failed = true;
        }

        Bundle resultData = new Bundle();
        // Success only when no catch above ran. For example, a WrongLoginException gives ERROR
        // with its code and E03, while a ResourceRequestException gives ERROR with an empty
        // bundle.
        if (errorCode == null && !failed) {
            resultData.putString(RESULT_PHASE_ID, phaseId);
            resultData.putInt(RESULT_PHASE_SEQUENCE, phaseSequence);
            resultReceiver.send(SUCCESS, resultData);
        } else {
            if (errorCode != null) {
                resultData.putString(RESULT_WS_ERROR_CODE, errorCode);
            }
            if (errorType != null) {
                resultData.putSerializable(RESULT_WS_ERROR_TYPE, errorType);
            }
            resultReceiver.send(ERROR, resultData);
        }
    }
}
