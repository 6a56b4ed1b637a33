/*
 * Checks a quality implementation for missing answers, saves one operation's filled values and
 * attached pictures, deletes an operation's stored data and images, and opens the
 * failed-diagnostic dialog. validate returns one localized message per missing field. The device
 * type and the equipment presence code decide which fields it checks.
 * initQualityImplementationData writes the implementation code and then replaces all of the
 * operation's attached document rows with the pictures currently set. The methods are static and
 * share no state.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.QualityAttachedDocumentsDAO;
import com.ralroren.cobrainstallatori.data.dao.QualityImplementationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.quality.compilation.dialog.CheckDiagnosticKOdialog;
import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.QIFilledValues;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.utils.StorageUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class QualityImplementationHelper {

    /**
     * Returns an empty string when nothing is missing, otherwise the messages joined by newlines.
     * qi's filled values are read without a null check, and so is the position object whenever the
     * device checks run.
     */
    public static String validate(Context ctx, QualityImplementation qi){
        QIFilledValues qiFilledValues = qi.getFilledValues();
        String result = "";

        DeviceType obdDeviceType = qi.getDeviceType();

        // A null presence code is reported here, and the device checks below still run because
        // null passes the test that follows.
        if(qiFilledValues.getEquipmentPresenceCode() == null){
            result += ctx.getString(R.string.error_equipment_presence_android) +"\n";
        }

        // The device and common checks are skipped when no device type is set or the presence code
        // is "NOT_SUPPORTED". For example, NOT_SUPPORTED with OBD_1X and nothing else filled
        // returns an empty string.
        if (obdDeviceType != null &&    (qiFilledValues.getEquipmentPresenceCode() == null || !qiFilledValues.getEquipmentPresenceCode().equals("NOT_SUPPORTED"))){
            switch (obdDeviceType){

                case OBD_1X:
                    if(qiFilledValues.getInstallationShortBeep() == null){
                        result += ctx.getString(R.string.error_short_beep_android) +"\n";
                    }
                    if(qiFilledValues.getInstallationLongBeep() == null){
                        result += ctx.getString(R.string.error_long_beep_android) +"\n";
                    }
                    if(qiFilledValues.getInstallation4ShortBeeps() == null){
                        result += ctx.getString(R.string.error_3_short_beeps_android) +"\n";
                    }
                    if(qiFilledValues.getInstallationECUErrors() == null){
                        result += ctx.getString(R.string.error_ecu_android) +"\n";
                    }
                    break;

                case OBD_EMBEDDED:
                    if(qiFilledValues.getDiagnosticCheck() == null){
                        result += ctx.getString(R.string.error_diag_check_embedded_required_android) +"\n";
                    }
                    break;

                case OBD_EASYFIT:
                    if(qiFilledValues.getCablingType() == null){
                        result += ctx.getString(R.string.error_cabling_type_android) +"\n";
                    }
                    if(qiFilledValues.getDeviceOn() == null){
                        result += ctx.getString(R.string.error_device_on_android) +"\n";
                    }
                    if(qiFilledValues.getActivationCompleted() == null){
                        result += ctx.getString(R.string.error_activation_completed_android) +"\n";
                    }
                    break;

                // DUMMY always yields the device-type error, so an implementation with this type
                // never validates while its equipment is supported.
                case DUMMY:
                    result += ctx.getString(R.string.error_obd_device_type_android) +"\n";
                    break;

                // Any DeviceType constant without a case above throws instead of returning
                // messages, so a new enum value needs a case here.
                default :
                    throw  new IllegalArgumentException("device type  "+obdDeviceType.getCode()+" unknown!");
            }
        //common mandatory fields
            if(qiFilledValues.getPosition().getPositionCode() == null){
                result += ctx.getString(R.string.error_obd_position_android) +"\n";
            }

            // Position and resealable cover are checked for every handled device type.
            // OBD_EMBEDDED with no diagnostic check and no cover gives two messages.
            if(qiFilledValues.getResealableCover() == null){
                result += ctx.getString(R.string.error_recloasable_position_android) +"\n";
            }
        }

        // Each message ends in "\n". Trimming removes the last one, so the result is empty when
        // valid and has no trailing newline otherwise.
        result = result.trim();
        return result;
    }

    /**
     * Removes the quality implementation row and the images for opCode, and throws no checked
     * exception to its callers.
     */
    public static void deleteQualityImplementationData(Context ctx, long opCode){
        //delete quality implementation data
        try {
            QualityImplementationDAO.deleteQualityImplementation(ctx,opCode);
        } catch (ContentProviderException e) {
            //ignored, the images are deleted anyway
        }
        //delete qi images
        StorageUtils.deleteQualityImplementationImages(opCode);
    }

    /**
     * Does nothing when the filled values are null. Only the update is inside the try: its failure
     * shows an alert and the method carries on, while anything thrown by the delete and inserts
     * below reaches the caller.
     */
    public static void initQualityImplementationData(final FragmentActivity ctx,QualityImplementation qualityImplToInit) throws ContentProviderException{
        QIFilledValues qiFilledValues =  qualityImplToInit.getFilledValues();
        if ( qiFilledValues != null) {

            ContentValues vals = new ContentValues();
            vals.put("obd_quality_implementation_code", qualityImplToInit.getFilledValues().getQualityImplementationCode());
            try{
                QualityImplementationDAO.updateQualityImplementation(ctx, qualityImplToInit.getOperationCode(), vals);
            }catch(ContentProviderException e){
                ViewUtils.showAlertDialog(ctx,
                        ctx.getString(R.string.error_dialog_title),
                        ctx.getString(R.string.error_datacollection_db_android));
            }
            // Existing rows are deleted first, so afterwards the operation's documents are exactly
            // the non-null pictures below. A picture left null has no row after this call.
            QualityAttachedDocumentsDAO.deleteAttachedDocumentsByOperationCode(ctx,qualityImplToInit.getOperationCode());

            QualityAttachedDocument panoramicImage = qiFilledValues.getPanoramicImage();
            if (panoramicImage != null){
                // Each picture gets the operation code and the file name of its PictureType before
                // saving, replacing whatever the object held.
                panoramicImage.setOperationCode(qualityImplToInit.getOperationCode());
                panoramicImage.setName(PictureType.OBD_PANORAMIC.getFileName());
                QualityAttachedDocumentsDAO.insertOrUpdate(ctx,panoramicImage);
            }

            QualityAttachedDocument coverLessImage = qiFilledValues.getPositionCoverLessImage();
            if (coverLessImage != null){

                coverLessImage.setOperationCode(qualityImplToInit.getOperationCode());
                coverLessImage.setName(PictureType.OBD_COVERLESS.getFileName());
                QualityAttachedDocumentsDAO.insertOrUpdate(ctx,coverLessImage);
            }

            QualityAttachedDocument positionWithCoverImage = qiFilledValues.getPositionWithCoverImage();
            if (positionWithCoverImage != null){
                positionWithCoverImage.setOperationCode(qualityImplToInit.getOperationCode());
                positionWithCoverImage.setName(PictureType.OBD_WITH_COVER.getFileName());
                QualityAttachedDocumentsDAO.insertOrUpdate(ctx,positionWithCoverImage);
            }

            QualityAttachedDocument dongleInstalledImage = qiFilledValues.getDongleInstalledImage();
            if (dongleInstalledImage != null){
                dongleInstalledImage.setOperationCode(qualityImplToInit.getOperationCode());
                dongleInstalledImage.setName(PictureType.OBD_DONGLE_INSTALLED.getFileName());
                QualityAttachedDocumentsDAO.insertOrUpdate(ctx,dongleInstalledImage);
            }
        }
    }
    /**
     * onRetry and onSetKO become the dialog's two listeners. The message comes from resources and
     * is passed in the arguments bundle under "msg".
     */
    public static void showCheckDiagnosticKOdialog(FragmentActivity activity, View.OnClickListener  onRetry, View.OnClickListener onSetKO){
        FragmentManager fm = activity.getSupportFragmentManager();
        CheckDiagnosticKOdialog checkDiagKIdialog = new CheckDiagnosticKOdialog();
        checkDiagKIdialog.setOnRetryListener(onRetry);
        checkDiagKIdialog.setOnSetKOlistener(onSetKO);

        Bundle args = new Bundle();
        args.putString("msg", activity.getString(R.string.qi_diagnostic_perform_check_ko));
        checkDiagKIdialog.setArguments(args);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, but the addition can then be lost when that state is restored.
        fm.beginTransaction().add(checkDiagKIdialog, activity.getString(R.string.tag_alert_dialog_fragment)).commitAllowingStateLoss();
    }
}
