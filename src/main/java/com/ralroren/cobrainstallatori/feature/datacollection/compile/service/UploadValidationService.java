/*
 * Uploads one locally stored validation to the MOS web service in the background and reports the
 * outcome. onHandleIntent checks the required extras and loads the record and its attached images
 * through getValidationToUpload. It then shows an ongoing progress notification and calls
 * MosServices.mosValidate with the authorization, unlock and note extras. A load or server failure
 * becomes an error message and, for some server codes, a ServerErrorType. The caller's
 * ResultReceiver then gets SUCCESS with an empty bundle, or ERROR with both values, and the
 * notification is replaced with a completion message or cancelled.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.DataHelper;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.ValidationAttachedDocumentDAO;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.DataCollectionActivity;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.ValidationFilledValues;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.ExternalStorageException;
import com.ralroren.cobrainstallatori.utils.ImageUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadValidationService extends IntentService {

    private static final String TAG = UploadValidationService.class.getCanonicalName();


    public static final String EXTRA_RESULT_RECEIVER = UploadValidationService.class.getCanonicalName() + ".EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_DO_AUTHORIZATION_REQUEST = UploadValidationService.class.getCanonicalName() + ".EXTRA_DO_AUTHORIZATION_REQUEST";
    public static final String EXTRA_UNLOCK_ENTITY_AFTER_SAVING = UploadValidationService.class.getCanonicalName() + ".EXTRA_UNLOCK_ENTITY_AFTER_SAVING";
    public static final String EXTRA_COMPLEXITY_NOTES = UploadValidationService.class.getCanonicalName() + ".EXTRA_COMPLEXITY_NOTES";
    public static final String EXTRA_CHARGED_SUBJECT_NOTES = UploadValidationService.class.getCanonicalName() + ".EXTRA_CHARGED_SUBJECT_NOTES";
    public static final String EXTRA_OPERATION_CODE = UploadValidationService.class.getCanonicalName() + ".EXTRA_OPERATION_CODE";
    public static final String EXTRA_PLATE = UploadValidationService.class.getCanonicalName() + ".EXTRA_PLATE";
    public static final String EXTRA_FACTORY_KITCODE = UploadValidationService.class.getCanonicalName() + ".EXTRA_FACTORY_KITCODE";
    public static final String EXTRA_VEHICLE_KEY = UploadValidationService.class.getCanonicalName() + ".EXTRA_VEHICLE_KEY";

    public static final String RESULT_SERVER_ERROR_TYPE = UploadValidationService.class.getCanonicalName() + ".RESULT_SERVER_ERROR_TYPE";
    public static final String RESULT_ERROR_MSG = UploadValidationService.class.getCanonicalName() + ".RESULT_ERROR_MSG";

    /**
     * Result codes passed to ResultReceiver.send. RESULT_ERROR_MSG and RESULT_SERVER_ERROR_TYPE
     * are filled in only for ERROR.
     */
    public static final int SUCCESS = 1, ERROR = 0;

    public UploadValidationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle arguments = intent.getExtras();
        // A missing mandatory extra fails fast with IllegalArgumentException, before anything is
        // loaded or shown.
        if (arguments == null) {
            throw new IllegalArgumentException("extras is null!");
        } else if (!arguments.containsKey(EXTRA_RESULT_RECEIVER)) {
            throw new IllegalArgumentException("You did not pass result receiver");
        } else if (!arguments.containsKey(EXTRA_DO_AUTHORIZATION_REQUEST)) {
            throw new IllegalArgumentException("You did not pass EXTRA_DO_AUTHORIZATION_REQUEST");
        } else if (arguments.containsKey(EXTRA_UNLOCK_ENTITY_AFTER_SAVING)
                && !arguments.getBoolean(EXTRA_UNLOCK_ENTITY_AFTER_SAVING)
                && arguments.getBoolean(EXTRA_DO_AUTHORIZATION_REQUEST)) {
            // Thrown only when unlocking is explicitly false while authorization is requested, a
            // combination where, per the message, the unlock flag would be ignored. An absent
            // unlock extra passes this check.
            throw new IllegalArgumentException("EXTRA_UNLOCK_ENTITY_AFTER_SAVING will be ignored if EXTRA_DO_AUTHORIZATION_REQUEST is TRUE");
        } else if (!arguments.containsKey(EXTRA_OPERATION_CODE)) {
            throw new IllegalArgumentException("You did not pass validation code");
        } else if (!arguments.containsKey(EXTRA_PLATE)) {
            throw new IllegalArgumentException("You did not pass plage");
        } else if (!arguments.containsKey(EXTRA_FACTORY_KITCODE)) {
            throw new IllegalArgumentException("You did not pass factory kitcode");
        } else if (!arguments.containsKey(EXTRA_VEHICLE_KEY)) {
            throw new IllegalArgumentException("You did not pass vehicle key");
        }

        // A missing unlock flag defaults to false. EXTRA_PLATE is required above but its value is
        // not read here; the plate shown later comes from the stored record.
        boolean unlockEntityAfterSaving = arguments.getBoolean(EXTRA_UNLOCK_ENTITY_AFTER_SAVING, false);
        ResultReceiver receiver = arguments.getParcelable(EXTRA_RESULT_RECEIVER);
        long validationCode = arguments.getLong(EXTRA_OPERATION_CODE);
        String factoryKitcode = arguments.getString(EXTRA_FACTORY_KITCODE);
        String vehicleKey = arguments.getString(EXTRA_VEHICLE_KEY);

        ValidationFilledValues validation = null;

        // A load failure leaves validation null and sets error. The upload call below is still
        // made, and unless a caught server exception overwrites the message, the ERROR result
        // carries this load error.
        String error = null;
        String plate = "";
        try {
            validation = getValidationToUpload(validationCode);
        } catch (ContentProviderException e) {
            LogWrapper.e(TAG, e.getMessage());
            error = getString(R.string.error_content_provider_android);
        } catch (ExternalStorageException e) {
            LogWrapper.e(TAG, e.getMessage());
            error = getString(R.string.error_storage_android);
        }

        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CobraApplication.context(), "main-notification-channel");

        if(validation != null) {
            plate = validation.getPlateNumber();
        }

        // The plate prefixes both notification texts only when it is known: a plate AB123CD gives
        // "AB123CD - " followed by the text, and a record with no plate gives the bare text.
        boolean plateIsEmpty = plate == null || plate.isEmpty();

        String notificationText = (plateIsEmpty ? "" : plate + " - ")
                + getString(R.string.validation_upload_notification_text_android);

        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setSmallIcon(R.drawable.ic_notification_icon);

        // Tapping the notification reopens DataCollectionActivity for the same operation, kit
        // code, plate and vehicle key.
        Intent dataCollectionIntent = new Intent(this, DataCollectionActivity.class);
        dataCollectionIntent.putExtra(DataCollectionActivity.EXTRA_OPERATION_CODE, validationCode);
        dataCollectionIntent.putExtra(DataCollectionActivity.EXTRA_FACTORY_KIT_CODE, factoryKitcode);
        dataCollectionIntent.putExtra(DataCollectionActivity.EXTRA_PLATE, plate);
        dataCollectionIntent.putExtra(DataCollectionActivity.EXTRA_VEHICLE_KEY, vehicleKey);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later upload's notification replaces the
        // extras of any matching pending intent still outstanding.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, dataCollectionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(notificationPendingIntent);

        // Shows an indeterminate progress bar. The same notification ID is reused below, so the
        // completion notice replaces this one or the cancel removes it.
        builder.setProgress(0, 0, true);
        Notification notification = builder.build();
        notifyManager.notify(NotificationUtils.UPLOAD_QUALITY_IMPLEMENTATION_ID, notification);

        // Stays null unless a recognized server error applies. A ResourceRequestException or a
        // service error other than E10 leaves it null.
        ServerErrorType serverErrorType = null;
        try {

            // The note extras are optional and are passed as is; Bundle.getString returns null for
            // absent keys.
            MosServices.mosValidate(validation,
                    arguments.getBoolean(EXTRA_DO_AUTHORIZATION_REQUEST),
                    unlockEntityAfterSaving,
                    arguments.getString(EXTRA_COMPLEXITY_NOTES),
                    arguments.getString(EXTRA_CHARGED_SUBJECT_NOTES)
            );

        } catch (WrongLoginException e) {
            LogWrapper.e(TAG, e.getMessage());
            error = e.getErrorCode();
            serverErrorType = ServerErrorType.E03;
        } catch (ForbiddenException e) {
            LogWrapper.e(TAG, e.getMessage());
            error = e.getErrorCode();
            serverErrorType = ServerErrorType.E05;
        } catch (SessionExpiredException e) {
            LogWrapper.e(TAG, e.getMessage());
            error = e.getErrorCode();
            serverErrorType = ServerErrorType.E02;
        } catch (ResourceRequestException e) {
            // Reported with the generic server message and no server error type.
            LogWrapper.e(TAG, e.getMessage());
            error = getString(R.string.error_server_android);
        } catch (WebServiceException e) {
            LogWrapper.e(TAG, e.getMessage());
            // E10 is the only service code whose server description is shown as is. Any other code
            // becomes the generic server message, a space and then the code.
            if (e.getErrorCode().equals("E10")) {
                error = e.getDescription();
                serverErrorType = ServerErrorType.E010;
            } else {
                error = getString(R.string.error_server_android) + " " + e.getErrorCode();
            }
        }

        // Retrieve notification manager and builder to update the existing notification
        NotificationManager completionNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fresh builder sets only text and icon, so the completion notice has no title, progress
        // bar or tap action.
        NotificationCompat.Builder completionBuilder = new NotificationCompat.Builder(CobraApplication.context(), "main-notification-channel");

        Bundle results = new Bundle();
        // Success means no load error and no caught server exception; the receiver then gets an
        // empty bundle.
        if (error == null) {
            // Success: send the result to the activity and update the notification
            receiver.send(SUCCESS, results);

            // Show the completion notification
            notification = completionBuilder
                    .setContentText((plateIsEmpty ? "" : plate + " - ")
                            + getString(R.string.validation_completed_notification_text_android))
                    .setSmallIcon(R.drawable.logo_head)
                    .build();
            completionNotifyManager.notify(NotificationUtils.UPLOAD_QUALITY_IMPLEMENTATION_ID, notification);

        } else {
            // Failure: send the error to the activity and cancel the notification
            results.putString(RESULT_ERROR_MSG, error);
            // serverErrorType can be null here, for example after a load failure or a
            // ResourceRequestException, so receivers must allow a null type.
            results.putSerializable(RESULT_SERVER_ERROR_TYPE, serverErrorType);
            receiver.send(ERROR, results);

            // Cancel the notification
            completionNotifyManager.cancel(NotificationUtils.UPLOAD_QUALITY_IMPLEMENTATION_ID);
        }
    }

    /**
     * Builds the upload payload from the local validation record and its attached documents. With
     * no rows it returns an empty ValidationFilledValues, not null, and with several rows only the
     * last one is used. The cursor is closed in the finally block even when reading attachments or
     * encoding images throws.
     */
    private ValidationFilledValues getValidationToUpload(long validationCode) throws ContentProviderException, ExternalStorageException {
        ValidationFilledValues validationFilledValues = new ValidationFilledValues();

        Cursor cursor = ValidationDAO.getValidationDocument(this, validationCode);
        try {

        if (cursor.moveToLast()) {
            // Populate validationInfo
            validationFilledValues.setOperationCode(DataHelper.getColumnLong(cursor, "documentCode"));
            validationFilledValues.setVin(DataHelper.getColumnString(cursor, "vin"));
            validationFilledValues.setPlateNumber(DataHelper.getColumnString(cursor, "plateNumber"));
            validationFilledValues.setVehicleFuel(DataHelper.getColumnString(cursor, "vehicleFuel"));
            validationFilledValues.setKm(DataHelper.getColumnInt(cursor, "km"));
            validationFilledValues.setVehicleColor(DataHelper.getColumnString(cursor, "vehicleColor"));
            // The single stored position code fills both the device and sensor positions; a null
            // code leaves both null.
            String devicePostionCode = DataHelper.getColumnString(cursor, "devicePosition");
            if (devicePostionCode != null) {
                validationFilledValues.setDevicePosition(new Position(devicePostionCode, null));
                validationFilledValues.setSensorPosition(new Position(devicePostionCode, null));
            } else {
                validationFilledValues.setDevicePosition(null);
                validationFilledValues.setSensorPosition(null);
            }
            validationFilledValues.setPositiveBattery(DataHelper.getColumnBoolean(cursor, "positiveBattery"));
            validationFilledValues.setPositiveCablePrimaryColor(DataHelper.getColumnString(cursor, "positiveCablePrimaryColor"));
            validationFilledValues.setPositiveCableSecondaryColor(DataHelper.getColumnString(cursor, "positiveCableSecondaryColor"));
            validationFilledValues.setPositiveConnector(DataHelper.getColumnString(cursor, "positiveConnector"));
            validationFilledValues.setPositivePin(DataHelper.getColumnString(cursor, "positivePin"));
            validationFilledValues.setConsoleCablePrimaryColor(DataHelper.getColumnString(cursor, "consoleCablePrimaryColor"));
            validationFilledValues.setConsoleCableSecondaryColor(DataHelper.getColumnString(cursor, "consoleCableSecondaryColor"));
            validationFilledValues.setConsoleConnector(DataHelper.getColumnString(cursor, "consoleConnector"));
            validationFilledValues.setConsolePin(DataHelper.getColumnString(cursor, "consolePin"));
            validationFilledValues.setNegativeBattery(DataHelper.getColumnBoolean(cursor, "negativeBattery"));
            validationFilledValues.setStarterBlockInstalled(DataHelper.getColumnBoolean(cursor, "starterBlockInstalled"));

            // Load the attached documents and their images
            List<AttachedDocument> attachedDocuments = ValidationAttachedDocumentDAO.getAttachedDocumentsByValidation(this, validationCode);

            List<AttachedDocument> validationAttachedDocuments = new ArrayList<AttachedDocument>();
            List<AttachedDocument> surveyAttachedDocuments = new ArrayList<AttachedDocument>();
            for (AttachedDocument attachedDocument : attachedDocuments) {
                // Documents without a file name are skipped and end up in neither list.
                if (attachedDocument.getFileName() != null) {
                    String filePath;

                    // Check if the file name is local or remote
                    if (attachedDocument.getFileName().startsWith("LOCAL:")) {
                        filePath = attachedDocument.getFileName().substring(6, attachedDocument.getFileName().length());
                        attachedDocument.setFileName(new File(filePath).getName());
                    } else {
                        filePath = StorageUtils.getValidationImageFile(validationCode, attachedDocument.getFileName());
                    }

                    // Check if the file exist: it's possible that there is no file related to the current document
                    if (new File(filePath).exists()) {
                        attachedDocument.setByteImage(ImageUtils.base64Encode(filePath));
                    }

                    // Keep the survey attached documents separate
                    if (attachedDocument.isFgSurvey()) {
                        if (attachedDocument.getSharepointDocLibraryPath() == null) {
                            attachedDocument.setSharepointDocLibraryPath("tbm_vehicle_damage");
                        }

                        surveyAttachedDocuments.add(attachedDocument);
                    } else {
                        validationAttachedDocuments.add(attachedDocument);
                    }
                }
            }

            // Both lists are set even when empty, so a found record never carries null lists from
            // this branch.
            validationFilledValues.setAttachedDocuments(validationAttachedDocuments);
            validationFilledValues.setSurveyAttachedDocuments(surveyAttachedDocuments);
        }
        } finally {
            cursor.close();
        }
        return validationFilledValues;
    }
}
