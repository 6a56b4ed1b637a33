/*
 * Runs one binding check-or-save request per intent on the IntentService worker thread, which
 * handles queued intents one at a time. It reads the operation code, the input code, the submit
 * type and the insert mode from the extras, and passes them to MosServices.bindingCheckOrSave. The
 * outcome goes back through the caller's ResultReceiver as ERROR, INCOMPLETE or SUCCESS. Every
 * result bundle echoes the submit type, and each outcome adds its own keys to it.
 */
package com.ralroren.cobrainstallatori.feature.binding.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.model.binding.BindingCheckResult;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberInsertMode;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberSubmitType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.google.gson.Gson;

public class UploadBindingService extends IntentService {

    private static final String TAG = UploadBindingService.class.getCanonicalName();

    /**
     * These are the result codes passed to ResultReceiver.send, and the receiver switches on them.
     */
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;
    public static final int INCOMPLETE = 2;

    /**
     * Every extra and result key is prefixed with the class's canonical name, so the keys cannot
     * clash with keys from other components.
     */
    public static final String EXTRA_RESULT_RECEIVER = TAG + ".EXTRA_RESULT_RECEIVER";

    public static final String EXTRA_OPERATION_CODE = TAG + ".EXTRA_OPERATION_CODE";
    public static final String EXTRA_INPUT_CODE = TAG + ".EXTRA_INPUT_CODE";
    public static final String EXTRA_DATA_MATRIX = TAG + ".EXTRA_DATA_MATRIX";

    public static final String EXTRA_SERIAL_NUMBER_SUBMIT_TYPE = TAG + ".EXTRA_SERIAL_NUMBER_SUBMIT_TYPE";
    public static final String EXTRA_SERIAL_NUMBER_INSERT_MODE = TAG + ".EXTRA_SERIAL_NUMBER_INSERT_MODE";


    public static final String RESULT_SERIAL_NUMBER = TAG + ".RESULT_SERIAL_NUMBER";
    public static final String RESULT_DATA_MATRIX = TAG + ".RESULT_DATA_MATRIX";
    public static final String RESULT_LIST_ATTRIBUTES = TAG + ".RESULT_LIST_ATTRIBUTES";

    public static final String RESULT_SERIAL_NUMBER_SUBMIT_TYPE = TAG + ".RESULT_SERIAL_NUMBER_SUBMIT_TYPE";

    public static final String RESULT_SERVER_ERROR_TYPE = TAG + ".RESULT_SERVER_ERROR_TYPE";
    public static final String RESULT_ERROR_MSG = TAG + ".RESULT_ERROR_MSG";

    public UploadBindingService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri commandUri = intent.getData();
        Bundle extras = intent.getExtras();

        if (commandUri == null || extras == null) {
            // not valid params
        } else {
            // The keys are checked in a fixed order, so only the first missing one is named in the
            // exception.
            if (!extras.containsKey(EXTRA_RESULT_RECEIVER)) {
                throw new IllegalArgumentException("EXTRA_RESULT_RECEIVER is mandatory");
            } else if (!extras.containsKey(EXTRA_OPERATION_CODE)) {
                throw new IllegalArgumentException("EXTRA_OPERATION_CODE is mandatory");
            } else if (!extras.containsKey(EXTRA_INPUT_CODE)) {
                throw new IllegalArgumentException("EXTRA_INPUT_CODE is mandatory");
            } else if (!extras.containsKey(EXTRA_SERIAL_NUMBER_SUBMIT_TYPE)) {
                throw new IllegalArgumentException("EXTRA_SERIAL_NUMBER_SUBMIT_TYPE is mandatory");
            } else if (!extras.containsKey(EXTRA_SERIAL_NUMBER_INSERT_MODE)) {
                throw new IllegalArgumentException("EXTRA_SERIAL_NUMBER_INSERT_MODE is mandatory");
            }
        }

        ResultReceiver resultReceiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        long operationCode = extras.getLong(EXTRA_OPERATION_CODE);
        String inputCode = extras.getString(EXTRA_INPUT_CODE);
        // The submit type and the insert mode travel as Serializable extras and are cast back to
        // their enums.
        SerialNumberSubmitType serialNumberSubmitType = (SerialNumberSubmitType) extras.getSerializable(EXTRA_SERIAL_NUMBER_SUBMIT_TYPE);
        SerialNumberInsertMode serialNumberInsertMode = (SerialNumberInsertMode) extras.getSerializable(EXTRA_SERIAL_NUMBER_INSERT_MODE);

        // This stays null if the call throws. A non-null errorMsg, not this value, is what marks a
        // failure.
        BindingCheckResult bindingCheckResult = null;

        String errorMsg = null;
        ServerErrorType serverErrorType = null;
        try {
            bindingCheckResult = MosServices.bindingCheckOrSave(operationCode, inputCode, serialNumberSubmitType, serialNumberInsertMode);
        } catch (ResourceRequestException e) {
            /* Log */
            LogWrapper.e(TAG, e.getLocalizedMessage());
            // A resource request failure gets a generic localized message and no error type.
            errorMsg = getString(R.string.error_server_android);
        }  catch (WrongLoginException e) {
            /* Log */
            LogWrapper.e(TAG, e.getMessage());
            // For login, forbidden and session-expired failures, errorMsg carries the server error
            // code, and the error type (E03, E05 or E02) tells the receiver which case occurred.
            errorMsg = e.getErrorCode();
            serverErrorType = ServerErrorType.E03;
        }  catch (ForbiddenException e) {
            /* Log */
            LogWrapper.e(TAG, e.getMessage());
            errorMsg = e.getErrorCode();
            serverErrorType = ServerErrorType.E05;
        } catch (SessionExpiredException e) {
            /* Log */
            LogWrapper.e(TAG, e.getMessage());
            errorMsg = e.getErrorCode();
            serverErrorType = ServerErrorType.E02;
        } catch (WebServiceException e) {
            /* Log */
            LogWrapper.e(TAG, e.getMessage());
            // Only code "E10" passes the server's description through, typed as E010. Any other
            // code gets the generic message with the code appended, for example "<generic message>
            // E07", with no type.
            if(!e.getErrorCode().equals ("E10"))
                errorMsg = getString(R.string.error_server_android) + " " + e.getErrorCode();
            else {
                errorMsg = e.getDescription();
                serverErrorType = ServerErrorType.E010;
            }
        }

        Bundle resultData = new Bundle();
        // The submit type is put in before branching, so the ERROR, INCOMPLETE and SUCCESS bundles
        // all carry it.
        resultData.putSerializable(RESULT_SERIAL_NUMBER_SUBMIT_TYPE, serialNumberSubmitType);

        // The ERROR bundle holds the message and an error type that may be null.
        if(errorMsg != null) {
            resultData.putString(RESULT_ERROR_MSG, errorMsg);
            resultData.putSerializable(RESULT_SERVER_ERROR_TYPE, serverErrorType);
            resultReceiver.send(ERROR, resultData);
        } else {
            if(bindingCheckResult != null){

                if(bindingCheckResult.getResponseCode() != null){
                    if(bindingCheckResult.getResponseCode().equals("INCOMPLETE")){
                        // For an INCOMPLETE response, the attribute list is serialized to a JSON
                        // string with Gson so that it fits in the Bundle. The return then skips
                        // the SUCCESS send.
                        Gson gson = new Gson();
                        String listAttributesString = gson.toJson(bindingCheckResult.getListAttributes());

                        resultData.putString(RESULT_LIST_ATTRIBUTES, listAttributesString);
                        resultReceiver.send(INCOMPLETE, resultData);

                        return;
                    }
                }
                // A non-incomplete result, including one with a null response code, is sent as
                // SUCCESS with the serial number and the data matrix.
                resultData.putString(RESULT_SERIAL_NUMBER, bindingCheckResult.getSerialNumber());
                resultData.putString(RESULT_DATA_MATRIX, bindingCheckResult.getDataMatrix());
                resultReceiver.send(SUCCESS, resultData);
            }else{
                // A null result with no error is still reported as SUCCESS, but the bundle holds
                // only the submit type.
                resultReceiver.send(SUCCESS, resultData);
            }
        }
    }
}
