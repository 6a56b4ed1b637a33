/*
 * Sends one phase command for an operation to the server in a background IntentService, records it
 * locally, and reports back through the ResultReceiver passed in the extras. onHandleIntent checks
 * the required extras, calls MosServices.doCommand to obtain a correlation id, then builds an
 * Operation from the extras and stores the command with CommandDAO. Call-back-office commands are
 * also marked auto-validated OK at once. The caller receives SUCCESS with the phase id, sequence,
 * correlation id and command type, or ERROR with the server error code and, when mapped, its
 * ServerErrorType.
 */
package com.ralroren.cobrainstallatori.feature.test.process.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.PhaseType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.Date;

public class DoCommandService extends IntentService {

    public static final String EXTRA_NUMBER = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_NUMBER";
    public static final String EXTRA_OPERATION_CODE = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_OPERATION_CODE";
    public static final String EXTRA_VERIFICATION_MODEL_ID = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_VERIFICATION_MODEL_ID";
    public static final String EXTRA_DO_COMMAND_TYPE = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_DO_COMMAND_TYPE";
    public static final String EXTRA_PHASE_ID = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_PHASE_ID";
    public static final String EXTRA_PHASE_SEQUENCE = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_PHASE_SEQUENCE";
    /**
     * This value is read with getLong and turned into a Date, so the caller puts milliseconds
     * since the epoch.
     */
    public static final String EXTRA_OPERATION_DATE = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_OPERATION_DATE";
    public static final String EXTRA_MODEL = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_MODEL";
    public static final String EXTRA_PLATE_NUMBER = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_PLATE_NUMBER";
    public static final String EXTRA_FACTORY_KIT_CODE = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_FACTORY_KIT_CODE";
    public static final String EXTRA_RESULT_RECEIVER = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_RECEIVER";

    /**
     * These result keys are filled only on SUCCESS.
     */
    public static final String RESULT_COMMAND_TYPE = "com.ralroren.cobrainstallatori.DoCommandService.RESULT_COMMAND_TYPE";
    public static final String RESULT_PHASE_ID = "com.ralroren.cobrainstallatori.DoCommandService.RESULT_PHASE_ID";
    public static final String RESULT_PHASE_SEQUENCE = "com.ralroren.cobrainstallatori.DoCommandService.RESULT_PHASE_SEQUENCE";
    public static final String RESULT_CORRELATION_ID = "com.ralroren.cobrainstallatori.DoCommandService.RESULT_CORRELATION_ID";

    /**
     * These error keys are filled only on ERROR; the code may be null when the failure was local.
     */
    public static final String RESULT_WS_ERROR_TYPE = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_TYPE";
    public static final String RESULT_WS_ERROR_CODE = "com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_CODE";
    public static final int SUCCESS = 1;
    public static final int ERROR = 0;
    private static final String TAG = DoCommandService.class.getName();

    public DoCommandService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        Bundle bundle = intent.getExtras();
        ResultReceiver resultReceiver = bundle.getParcelable(EXTRA_RESULT_RECEIVER);

        // Every required extra is checked only when the intent also has a data URI; each missing
        // one is logged and the request is dropped without any reply to the receiver.
        if (bundle != null && uri != null) {
            if (!bundle.containsKey(EXTRA_OPERATION_CODE)) {
                LogWrapper.e(TAG, "You did not pass operation code");
                return;
            }
            if (!bundle.containsKey(EXTRA_VERIFICATION_MODEL_ID)) {
                LogWrapper.e(TAG, "You did not pass verification model id");
                return;
            }
            if (!bundle.containsKey(EXTRA_NUMBER)) {
                LogWrapper.e(TAG, "You did not pass phase number");
                return;
            }
            if (!bundle.containsKey(EXTRA_PHASE_ID)) {
                LogWrapper.e(TAG, "You did not pass phase id");
                return;
            }
            if (!bundle.containsKey(EXTRA_PHASE_SEQUENCE)) {
                LogWrapper.e(TAG, "You did not pass phase sequence");
                return;
            }
            if(!bundle.containsKey(EXTRA_OPERATION_DATE)){
                LogWrapper.e(TAG, "You did not pass operation date");
                return;
            }
            if(!bundle.containsKey(EXTRA_MODEL)){
                LogWrapper.e(TAG, "You did not pass operation model");
                return;
            }
            if(!bundle.containsKey(EXTRA_PLATE_NUMBER)){
                LogWrapper.e(TAG, "You did not pass operation plate number");
                return;
            }
            if(!bundle.containsKey(EXTRA_FACTORY_KIT_CODE)){
                LogWrapper.e(TAG, "You did not pass operation factory kit code");
                return;
            }
            if (!bundle.containsKey(EXTRA_DO_COMMAND_TYPE)) {
                LogWrapper.e(TAG, "You did not pass command type");
                return;
            }
        }

        String errorCode = null;
        ServerErrorType errorType = null;
        String correlationId = null;
        // Bundle getters return 0 or null for absent keys, which can be reached when the checks
        // above were skipped for lack of a URI.
        int number = bundle.getInt(EXTRA_NUMBER);
        long operationCode = bundle.getLong(EXTRA_OPERATION_CODE);
        String verificationModelId = bundle.getString(EXTRA_VERIFICATION_MODEL_ID);
        // The command type travels as a serialized PhaseType; it is sent to the server, checked
        // for CALL_BACK_OFFICE and echoed back in the result.
        PhaseType type = (PhaseType) bundle.getSerializable(EXTRA_DO_COMMAND_TYPE);
        String phaseId = bundle.getString(EXTRA_PHASE_ID);
        int phaseSequence = bundle.getInt(EXTRA_PHASE_SEQUENCE);
        Date operationDate = new Date(bundle.getLong(EXTRA_OPERATION_DATE));
        String operationModel = bundle.getString(EXTRA_MODEL);
        String operationPlateNumber = bundle.getString(EXTRA_PLATE_NUMBER);
        String factoryKitCode = bundle.getString(EXTRA_FACTORY_KIT_CODE);

        try {

            // The server returns a correlation id that is stored with the command and returned to
            // the caller.
            correlationId = MosServices.doCommand(type, operationCode, verificationModelId, phaseId, phaseSequence);
        } catch (WrongLoginException e) {
            LogWrapper.e(TAG, e.getMessage());
            errorCode = e.getErrorCode();
            // Login, permission and session failures keep the server code and add a type: E03, E05
            // and E02 respectively. Other web service failures keep only the code.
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
            // A resource request failure replies at once with an empty ERROR bundle, with no code
            // and no type, and skips local storage.
            LogWrapper.e(TAG, e.getMessage());
            resultReceiver.send(ERROR, new Bundle());
            return;
        }

        Bundle resultData = new Bundle();
        // A command is stored locally only after the server accepted it without an error code.
        if (errorCode == null) {
            try {
                // The Operation is rebuilt from the extras rather than loaded, and is passed to
                // insertCommand together with the phase key and correlation id.
                Operation operation = new Operation();
                operation.setOperationCode(operationCode);
                operation.setDate(operationDate);
                operation.setModel(operationModel);
                operation.setFactoryKitCode(factoryKitCode);
                operation.setPlateNumber(operationPlateNumber);
                LogWrapper.i("Inserting command of type = " + type.name() + " for operation " + operationCode + " phaseId = " + phaseId + ", phaseSequence = " + phaseSequence);
                CommandDAO.insertCommand(this, operation, phaseId, phaseSequence, correlationId);
                Log.i(TAG, "command with phaseId = " + phaseId + " and phase sequence " + phaseSequence + " successfully inserted for operation " + operationCode);
                // Marking the phase OK here makes DynamicVerificationModelPolicy treat it as
                // completed: refreshConditions no longer offers it and canCloseOperation counts
                // it.
                if(type.equals(PhaseType.CALL_BACK_OFFICE)) {
                    CommandDAO.markPhaseAsAutoValidated(this, operationCode, phaseId, phaseSequence, Command.Status.OK);
                }
                resultData.putString(RESULT_PHASE_ID, phaseId);
                resultData.putInt(RESULT_PHASE_SEQUENCE, phaseSequence);
                resultData.putString(RESULT_CORRELATION_ID, correlationId);
                resultData.putSerializable(RESULT_COMMAND_TYPE, type);
                resultReceiver.send(SUCCESS, resultData);
                // Returning here keeps the ERROR reply below from being sent after SUCCESS.
                return;
            } catch (ContentProviderException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            }
        }
        resultData.putString(RESULT_WS_ERROR_CODE, errorCode);
        if (errorType != null) {
            resultData.putSerializable(RESULT_WS_ERROR_TYPE, errorType);
        }
        resultReceiver.send(ERROR, resultData);
    }
}
