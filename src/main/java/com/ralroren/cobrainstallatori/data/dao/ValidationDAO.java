/*
 * Reads and writes the validation document rows, one per operation, stored under documentCode in
 * the content provider. A Validation and its filled values are flattened into ContentValues by one
 * converter that insert and full update share. Partial updates reuse the same documentCode-keyed
 * update. Lookups resolve an operation code to the row's _id, which the single-item URI then uses
 * to fetch only the columns a form section needs. Cleanup deletes the rows outside a list of
 * codes, or the row for a single code.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;

import com.ralroren.cobrainstallatori.data.DataHelper;
import com.ralroren.cobrainstallatori.data.DatabaseHelper;
import com.ralroren.cobrainstallatori.data.contract.ValidationDocumentContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.datacollection.validate.ValidationFilledValues;

import java.security.ProviderException;
import java.util.ArrayList;
import java.util.List;

public class ValidationDAO {

    /**
     * Wraps a query over every row and column in a CursorLoader, so the query runs when the loader
     * loads on its background thread rather than at this call.
     */
    public static CursorLoader getAllInstallationDocuments(@NonNull Context ctx) {

        return new CursorLoader(ctx, ValidationDocumentContract.ALL_ELEMENTS_URI, null, null, null, null);
    }

    /**
     * Queries one row by its _id through the single-item URI with all columns; the returned
     * cursor, which may be null, is the caller's to close.
     */
    public static Cursor getFullInstallationDocument(Context ctx, int mDocumentId) {
        return ctx.getContentResolver().query(
                ValidationDocumentContract.getSingleItemUri(mDocumentId),
                null, //Trasformo celle da mettere in USCITA
                null, //Specifico le righe da prendere
                null,
                null
        );
    }

    /**
     * getDocumentId returns null when no row matches; then there is no cursor either, and null is
     * returned.
     */
    public static Cursor getDocumentDataForSectionByOperationCode(@NonNull Context ctx, long operationCode, SectionType sectionType) {

        Integer documentId = getDocumentId(ctx, operationCode);
        return documentId != null ? getDocumentDataForSection(ctx, documentId, sectionType) : null;
    }

    /**
     * Fetches only the columns that the given form section edits. NOTES and INSTALLATION_POSITION
     * both read devicePosition, and ATTACHMENTS is rejected with IllegalArgumentException. Any
     * other section leaves the projection empty, and it is passed as a zero-length array.
     */
    public static Cursor getDocumentDataForSection(@NonNull Context context, int documentId, SectionType sectionType) {

        List<String> projection = new ArrayList<>();
        switch (sectionType) {
            case ANTI_START:
                projection.add("starterBlockInstalled");
                break;
            case NOTES:
                projection.add("devicePosition");
                break;
            case INSTALLATION_POSITION:
                projection.add("devicePosition");
                break;
            case GENERIC_DATA:
                projection.add("vin");
                projection.add("plateNumber");
                projection.add("vehicleFuel");
                projection.add("km");
                break;
            case CAR_COLOR:
                projection.add("vehicleColor");
                break;
            case SUPPLY_AND_SWITCHBOARD:
                projection.add("positiveBattery");
                projection.add("positiveCablePrimaryColor");
                projection.add("positiveCableSecondaryColor");
                projection.add("positiveConnector");
                projection.add("positivePin");
                projection.add("negativeBattery");
                projection.add("consoleCablePrimaryColor");
                projection.add("consoleCableSecondaryColor");
                projection.add("consoleConnector");
                projection.add("consolePin");
                break;
            case ATTACHMENTS:
                throw new IllegalArgumentException();
            default:
                break;
        }

        return context.getContentResolver().query(
                ValidationDocumentContract.getSingleItemUri(documentId),
                projection.toArray(new String[projection.size()]), //Trasformo celle da mettere in USCITA
                null, //Specifico le righe da prendere
                null,
                null
        );
    }

    /**
     * Returns lastDamageNum from the first row with this documentCode, or 0 when the operation has
     * no row yet. A null cursor throws the unchecked java.security.ProviderException, unlike the
     * checked ContentProviderException used elsewhere.
     */
    public static int getLastDamageNum(@NonNull Context ctx, long operationCode) {
        final String selection = "documentCode = ?";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        Cursor cursor = ctx.getContentResolver().query(
                ValidationDocumentContract.ALL_ELEMENTS_URI, null, selection, selectionArgs, null);

        if (cursor == null) {
            throw new ProviderException("Errore nella query per ottenere l'id del InstallationDocument");
        }

        try {
            if (cursor.moveToFirst()) {
                return DataHelper.getColumnInt(cursor, "lastDamageNum");
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes only lastDamageNum; updateValidation adds documentCode itself and throws when the
     * operation has no row.
     */
    public static void updateLastDamageNum(Context context, long operationCode, int lastDamageNum) throws ContentProviderException {

        ContentValues cv = new ContentValues();
        cv.put("lastDamageNum", lastDamageNum);

        updateValidation(context, operationCode, cv);
    }

    public static Uri insertValidation(@NonNull Context context, @NonNull Validation validation) throws ContentProviderException {

        if (validation == null) {
            throw new IllegalArgumentException("validation can't be null");
        }


        Uri returnUri = context.getContentResolver().insert(
                ValidationDocumentContract.ALL_ELEMENTS_URI,
                validationToContentValues(validation));

        if (returnUri == null) {

            throw new ContentProviderException(
                    "Failed to insert installationDocument in Content Provider. Values : " + validation.toString());
        }

        return returnUri;
    }

    /**
     * Overwrites every column the converter writes for this operation, lastDamageNum included, so
     * the values in the passed Validation replace all stored ones.
     */
    public static void updateValidation(@NonNull Context context, @NonNull Validation validation) throws ContentProviderException {

        updateValidation(context, validation.getOperationCode(), validationToContentValues(validation));
    }

    /**
     * Flattens a validation into one row. Missing filled values are replaced by a fresh
     * ValidationFilledValues, so every column is still written, with that object's defaults,
     * rather than left out.
     */
    private static ContentValues validationToContentValues(Validation validation) {

        ValidationFilledValues fValues = validation.getFilledValues();
        if (fValues == null) {
            fValues = new ValidationFilledValues();
        }

        ContentValues cv = new ContentValues();
        cv.put("documentCode", validation.getOperationCode());
        cv.put("vin", fValues.getVin());
        cv.put("plateNumber", fValues.getPlateNumber());
        cv.put("vehicleFuel", fValues.getVehicleFuel());
        cv.put("km", fValues.getKm());
        cv.put("vehicleColor", fValues.getVehicleColor());
        // The device position code goes into both devicePosition and sensorPosition; with no
        // position, both become null.
        if (fValues.getDevicePosition() != null) {
            cv.put("devicePosition", fValues.getDevicePosition().getPositionCode());
            cv.put("sensorPosition", fValues.getDevicePosition().getPositionCode());
        } else {
            cv.putNull("devicePosition");
            cv.putNull("sensorPosition");
        }
        cv.put("positiveBattery", fValues.isPositiveBattery());
        cv.put("positiveCablePrimaryColor", fValues.getPositiveCablePrimaryColor());
        cv.put("positiveCableSecondaryColor", fValues.getPositiveCableSecondaryColor());
        cv.put("positiveConnector", fValues.getPositiveConnector());
        cv.put("positivePin", fValues.getPositivePin());
        cv.put("consoleCablePrimaryColor", fValues.getConsoleCablePrimaryColor());
        cv.put("consoleCableSecondaryColor", fValues.getConsoleCableSecondaryColor());
        cv.put("consoleConnector", fValues.getConsoleConnector());
        cv.put("consolePin", fValues.getConsolePin());
        cv.put("negativeBattery", fValues.isNegativeBattery());
        cv.put("starterBlockInstalled", fValues.isStarterBlockInstalled());
        cv.put("lastDamageNum", validation.getLastDamageNum());
        return cv;
    }

    /**
     * Updates the rows with this documentCode. The passed ContentValues is modified by adding
     * documentCode, so the caller's object gains that key. Zero matched rows throws
     * ContentProviderException.
     */
    public static void updateValidation(@NonNull Context context, long operationCode, @NonNull ContentValues cv) throws ContentProviderException {

        cv.put("documentCode", operationCode);

        final String selection = "documentCode = ?";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        int updatedRec = context.getContentResolver().update(
                ValidationDocumentContract.ALL_ELEMENTS_URI, cv, selection, selectionArgs);

        if (updatedRec <= 0) {

            throw new ContentProviderException(
                    "Failed to update installationDocument in Content Provider. Values : " + cv.toString());
        }
    }

    /**
     * Resolves an operation code to the _id of its first row, or null when none exists; this is
     * the id that getDocumentDataForSection and getFullInstallationDocument take.
     */
    public static Integer getDocumentId(@NonNull Context context, long operationCode) {
        final String selection = "documentCode = ?";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        Cursor cursor = context.getContentResolver().query(
                ValidationDocumentContract.ALL_ELEMENTS_URI, null, selection, selectionArgs, null);

        if (cursor == null) {
            throw new ProviderException("Errore nella query per ottenere l'id del InstallationDocument");
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads _id from the first row the given Uri returns, such as the Uri from insertValidation;
     * returns null when the Uri yields no row.
     */
    public static Integer getIdFromUri(@NonNull Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(
                uri, null, null, null, null);

        if (cursor == null) {
            throw new ProviderException("Errore nella query per ottenere l'id del InstallationDocument");
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes every validation whose documentCode is not in the list. The placeholders come from
     * DatabaseHelper.addWhereInClause for the list size, and the codes are bound in order. Only a
     * -1 count counts as failure.
     */
    public static void cleanValidations(Context context,
                                        List<String> operationCodes) throws ContentProviderException {

        final String selection = "validation.documentCode NOT IN (" + DatabaseHelper.addWhereInClause(operationCodes.size()) + ")";
        int affected = context.getContentResolver().delete(ValidationDocumentContract.ALL_ELEMENTS_URI, selection, operationCodes.toArray(new String[operationCodes.size()]));

        if (affected == -1) {
            throw new ContentProviderException("Delete failed");
        }
    }

    /**
     * Deletes the operation's row; deleting zero rows returns normally, since only -1 is treated
     * as failure.
     */
    public static void deleteValidation(Context context, long operationCode) throws ContentProviderException {

        final String selection = "documentCode = ?";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        int affected = context.getContentResolver().delete(ValidationDocumentContract.ALL_ELEMENTS_URI, selection, selectionArgs);

        if (affected == -1) {
            throw new ContentProviderException("Delete failed");
        }
    }

    /**
     * Sets the named column of the operation's row to the text "deleted" rather than null. The
     * updated count is not checked, so an operation with no row passes silently.
     */
    public static void deleteImagePath(@NonNull Context context, long operationCode, @NonNull String imageColumnName) {
        final String selection = "documentCode = ? ";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        final ContentValues cv = new ContentValues();
        cv.put(imageColumnName, "deleted");
        context.getContentResolver().update(ValidationDocumentContract.ALL_ELEMENTS_URI, cv, selection, selectionArgs);
    }

    /**
     * Returns an open cursor over the operation's rows with all columns, and the caller must close
     * it. A null cursor becomes a ContentProviderException.
     */
    public static Cursor getValidationDocument(Context context,
                                               long operationCode) throws ContentProviderException {

        final String selection = "documentCode = ?";
        final String[] selectionArgs = {String.valueOf(operationCode)};
        final Cursor cursor = context.getContentResolver().query(
                ValidationDocumentContract.ALL_ELEMENTS_URI, null, selection, selectionArgs, null);

        if (cursor == null) {
            throw new ContentProviderException("Error while getting Validation Document with validationCode " + operationCode + " from Content Provider");
        }

        return cursor;
    }
}
