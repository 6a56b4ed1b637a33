/*
 * Stores and reads the quality-implementation rows of an operation through the content provider,
 * one logical record per operationCode. Inserts and updates take ready ContentValues and set
 * operationCode from the argument. Reads take the last matching row and build a
 * QualityImplementation with its QIFilledValues. getQualityImplementation also fetches the four
 * OBD pictures through QualityAttachedDocumentsDAO and, when an image file exists in storage,
 * loads it into the document as Base64, while getQualityImplementationToSkip reads only the device
 * type and notes.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralroren.cobrainstallatori.data.DataHelper;
import com.ralroren.cobrainstallatori.data.contract.QualityImplementationContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;
import com.ralroren.cobrainstallatori.model.VehicleModel;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.DiagnosticCheckFinalResultType;
import com.ralroren.cobrainstallatori.model.quality.QIFilledValues;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.utils.ExternalStorageException;
import com.ralroren.cobrainstallatori.utils.ImageUtils;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import java.io.File;
import java.security.ProviderException;

public class QualityImplementationDAO {

    /**
     * Inserisco un nuovo QualityImplementation
     */
    public static Uri insertQualityImplementation(Context context, long operationCode, ContentValues values) throws ContentProviderException {
        // A null values argument is accepted and replaced with an empty set, so the inserted row
        // then carries only the operation code.
        if (values == null) {
            values = new ContentValues();
        }
        // Overwrites any operationCode already in the values; when the caller passed a
        // ContentValues object, that object is changed too.
        values.put("operationCode", operationCode);
        Uri uri = context.getContentResolver().insert(QualityImplementationContract.ALL_ELEMENTS_URI, values);
        if (uri == null) {
            throw new ContentProviderException("Failed to insert QualityImplementation in Content Provider. Values : " + values.toString());
        }

        return uri;
    }

    /**
     * Metodo che restituisce l'id del qualityImplementation
     */
    public static Integer getIdFromUri(Context context, Uri uri) {
        // Queries the given row URI directly, such as one returned by insertQualityImplementation,
        // and reads _id from its first row; null means the URI matched no row, while a null cursor
        // raises the unchecked ProviderException.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            throw new ProviderException("Errore nella query per ottenere l'id del InstallationDocument");
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Metodo che restituisce l'id del qualityImplementation
     */
    public static Integer getQualityImplementationId(Context context, long operationCode) {
        // Returns the _id of the first row with this operation code, or null if there is none.
        Cursor cursor = context.getContentResolver().query(QualityImplementationContract.ALL_ELEMENTS_URI, null,
                "operationCode = ?",
                new String[]{String.valueOf(operationCode)}, null);

        if (cursor == null) {
            throw new ProviderException("Errore nella query per ottenere l'id del QualityImplementation");
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Metodo che recupera l'ultimo QualityImplementation
     */
    public static QualityImplementation getQualityImplementationToSkip(Context context, long operationCode, boolean editQuality) throws ContentProviderException {
        // The result always carries the operation code, even when no row is found; in that case
        // the device type and filled values are not set here.
        QualityImplementation qualityImplementation = new QualityImplementation();
        qualityImplementation.setOperationCode(operationCode);
        String where = "operationCode = ?";
        Cursor cursor = context.getContentResolver().query(QualityImplementationContract.ALL_ELEMENTS_URI, null, where,
                new String[]{String.valueOf(operationCode)}, null);

        String deviceType;

        if (cursor == null) {
            throw new ContentProviderException("Error while getting Validation Document with validationCode " + operationCode + " from Content Provider");
        } else {
            try {
            // moveToLast picks the final row the provider returns, so when several rows share the
            // code the last one wins.
            if (cursor.moveToLast()) {
                QIFilledValues qiFilledValues = new QIFilledValues();

                // The same code is stored as the qualityImplementationCode of the filled values
                // and, when not null, converted to the DeviceType enum; a null code leaves the
                // device type unset.
                deviceType = DataHelper.getColumnString(cursor, "obd_quality_implementation_code");

                qiFilledValues.setQualityImplementationCode(deviceType);
                if (deviceType != null) {
                    // setto il deviceType
                    qualityImplementation.setDeviceType(DeviceType.getEnumFromCode(deviceType));
                }

                qiFilledValues.setNotes(DataHelper.getColumnString(cursor, "notes"));

                qualityImplementation.setFilledValues(qiFilledValues);

            }
            } finally {
                cursor.close();
            }
        }

        return qualityImplementation;
    }

    /**
     * Metodo che recupera l'ultimo QualityImplementation
     */
    public static QualityImplementation getQualityImplementation(Context context, long operationCode, boolean editQuality) throws ContentProviderException, ExternalStorageException {
        QualityImplementation qualityImplementation = new QualityImplementation();
        qualityImplementation.setOperationCode(operationCode);
        String where = "operationCode = ?";
        Cursor cursor = context.getContentResolver().query(QualityImplementationContract.ALL_ELEMENTS_URI, null, where,
                new String[]{String.valueOf(operationCode)}, null);

        String deviceType;
        if (cursor == null) {
            throw new ContentProviderException("Error while getting Validation Document with validationCode " + operationCode + " from Content Provider");
        } else {
            try {
            // As in getQualityImplementationToSkip, the last matching row is used; when no row
            // matches, only the operation code is set on the result.
            if (cursor.moveToLast()) {


                deviceType = DataHelper.getColumnString(cursor, "obd_quality_implementation_code");
                if (deviceType != null) {
                    // setto il deviceType
                    qualityImplementation.setDeviceType(DeviceType.getEnumFromCode(deviceType));
                }

                QIFilledValues qiFilledValues = new QIFilledValues();
                // setto l'equipment presence code
                qiFilledValues.setEquipmentPresenceCode(DataHelper.getColumnString(cursor, "equipment_presence_code"));


                // setto la posizione
                String positionCode = DataHelper.getColumnString(cursor, "position_code");
                // Only the position code is stored in this row, so the Position is created with
                // null as its second argument.
                if (positionCode != null) {
                    qiFilledValues.setPosition(new Position(positionCode, null));
                }

                // setto il modello
                VehicleModel vehicleModel = new VehicleModel();
                // A VehicleModel is always attached, built from the flat model_* columns of the
                // row.
                vehicleModel.setModelId(DataHelper.getColumnInt(cursor, "model_id"));
                vehicleModel.setModelDescription(DataHelper.getColumnString(cursor, "model_description"));
                vehicleModel.setModelYear(DataHelper.getColumnInt(cursor, "model_year"));
                vehicleModel.setModelAvailableToSurvey(DataHelper.getColumnBoolean(cursor, "model_available_to_survey"));
                qiFilledValues.setVehicleModel(vehicleModel);

                qiFilledValues.setQualityImplementationCode(DataHelper.getColumnString(cursor, "obd_quality_implementation_code"));

                qiFilledValues.setFgManualModel(DataHelper.getColumnBoolean(cursor, "fgManualModel"));

                qiFilledValues.setDongleStability(DataHelper.getColumnInt(cursor, "dongleStability"));

                qiFilledValues.setAestheticResult(DataHelper.getColumnInt(cursor, "aestheticResult"));
                qiFilledValues.setEasyInstallation(DataHelper.getColumnInt(cursor, "easyInstallation"));
                qiFilledValues.setResealableCover(DataHelper.getColumnString(cursor, "resealableCover"));
                qiFilledValues.setNotes(DataHelper.getColumnString(cursor, "notes"));
                // This flag has no column here and is set to false on every read.
                qiFilledValues.setFgRegistrationNotNecessary(false);
                qiFilledValues.setInstallationShortBeep(DataHelper.getColumnString(cursor, "installationShortBeep"));

                qiFilledValues.setInstallationLongBeep(DataHelper.getColumnString(cursor, "installationLongBeep"));

                qiFilledValues.setInstallationECUErrors(DataHelper.getColumnString(cursor, "installationECUErrors"));

                qiFilledValues.setInstallation4ShortBeeps(DataHelper.getColumnString(cursor, "installation4ShortBeeps"));
                qiFilledValues.setDeviceOn(DataHelper.getColumnString(cursor, "deviceOn"));

                qiFilledValues.setActivationCompleted(DataHelper.getColumnString(cursor, "activationCompleted"));
                qiFilledValues.setCablingType(DataHelper.getColumnString(cursor, "cabling_type"));
                // The diagnostic_check code is mapped straight to its enum; how a null or unknown
                // code is mapped is decided by getEnumFromCode.
                qiFilledValues.setDiagnosticCheck(DiagnosticCheckFinalResultType.getEnumFromCode(DataHelper.getColumnString(cursor, "diagnostic_check")));
                boolean obdSupported = DataHelper.getColumnBoolean(cursor,"obd_supported");



                // The four OBD pictures are loaded only when obd_supported is true; otherwise the
                // image fields of the filled values are not set here.
                if ( obdSupported) {
                    // recupero il documento se esiste
                    QualityAttachedDocument qualityAttachedDocument = QualityAttachedDocumentsDAO.
                            getAttachedDocumentByName(context, operationCode, PictureType.OBD_PANORAMIC.getFileName());
                    // getAttachedDocumentByName returns null when no document of that type exists;
                    // the check skips the file read, and the null is still stored as the image.
                    if (qualityAttachedDocument != null) {
                        completeAttachedDocument(qualityAttachedDocument);
                    }
                    qiFilledValues.setPanoramicImage(qualityAttachedDocument);

                    // The same variable is reused for each picture type, but every lookup replaces
                    // it before it is stored, so one picture never ends up in another field.
                    qualityAttachedDocument = QualityAttachedDocumentsDAO.
                            getAttachedDocumentByName(context, operationCode, PictureType.OBD_COVERLESS.getFileName());
                    if (qualityAttachedDocument != null) {
                        completeAttachedDocument(qualityAttachedDocument);
                    }
                    qiFilledValues.setPositionCoverLessImage(qualityAttachedDocument);


                    qualityAttachedDocument = QualityAttachedDocumentsDAO.
                            getAttachedDocumentByName(context, operationCode, PictureType.OBD_WITH_COVER.getFileName());
                    if (qualityAttachedDocument != null) {
                        completeAttachedDocument(qualityAttachedDocument);
                    }
                    qiFilledValues.setPositionWithCoverImage(qualityAttachedDocument);


                    qualityAttachedDocument = QualityAttachedDocumentsDAO.
                            getAttachedDocumentByName(context, operationCode, PictureType.OBD_DONGLE_INSTALLED.getFileName());
                    if (qualityAttachedDocument != null) {
                        completeAttachedDocument(qualityAttachedDocument);
                    }
                    qiFilledValues.setDongleInstalledImage(qualityAttachedDocument);
                }

                qualityImplementation.setFilledValues(qiFilledValues);
            }
            } finally {
                cursor.close();
            }
        }

        return qualityImplementation;
    }

    /**
     * Builds the image path with StorageUtils from the document's operation code and file name,
     * and stores the file Base64-encoded on the document; a null file name or a file that is not
     * on storage leaves the byte image unchanged.
     */
    private static void completeAttachedDocument(QualityAttachedDocument qualityAttachedDocument) throws ExternalStorageException {
        if (qualityAttachedDocument.getFileName() != null) {
            String file = StorageUtils.getQualityImageFile(qualityAttachedDocument.getOperationCode(), qualityAttachedDocument.getFileName());
            File pictureFile = new File(file);
            if (pictureFile.exists()) {
                qualityAttachedDocument.setByteImage(
                        ImageUtils.base64Encode(file)
                );
            }
        }
    }


    /**
     * Updato il QualityImplementation
     */
    public static void updateQualityImplementation(Context context, long operationCode, ContentValues values) throws ContentProviderException {
        // operationCode is written into the values as well as used in the selection, so the row
        // keeps its code; the caller's values object is modified.
        values.put("operationCode", operationCode);
        String where = "operationCode = ?";
        int updated = context.getContentResolver().update(QualityImplementationContract.ALL_ELEMENTS_URI,
                values,
                where,
                new String[]{String.valueOf(operationCode)});
        // Zero updated rows means no row exists for the code; this is reported as a failure, with
        // no fallback to an insert.
        if (updated <= 0) {
            throw new ContentProviderException("Failed to update qualityImplementation in Content Provider. Values : " + values.toString());
        }
    }

    public static void deleteQualityImplementation(Context context, long operationCode) throws ContentProviderException {
        String selection = "operationCode = ?";
        String args[] = {String.valueOf(operationCode)};

        int rowDeleted = context.getContentResolver().delete(QualityImplementationContract.ALL_ELEMENTS_URI, selection, args);
        // Only -1 counts as failure; deleting for a code that has no rows returns zero and is not
        // an error.
        if (rowDeleted == -1) {
            throw new ContentProviderException("Delete failed");
        }
    }
}
