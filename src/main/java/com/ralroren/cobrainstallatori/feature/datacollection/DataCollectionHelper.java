/*
 * Static helpers for the data-collection flow. The validation requirements live as a JSON string
 * in preferences; getPersistedValidationRequirements parses it on each call, and isTabRequired and
 * getFirstTabRequired use it to decide which section tabs must be filled. initValidationData and
 * deleteValidation keep the validation row, its attached-document rows, stored images and
 * preference state in step, keyed by operation code. showLocalOrRemoteDialog lets the user choose
 * between local and server data.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationAttachedDocumentDAO;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.datacollection.dialog.DataCollectionAskLocalServerOptionDialog;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocumentType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.DocumentsCollectionRequirements;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.model.datacollection.validate.ValidationFilledValues;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Visibility;
import com.ralroren.cobrainstallatori.network.rest.mos.JSONDeserializer;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DataCollectionHelper {

	private static final String TAG = DataCollectionHelper.class.getSimpleName();

	/**
	 * Return the (zero-based) first tab required
	 *
	 * @return (zero-based) first tab required
	 */
	public static int getFirstTabRequired() {

		// Index into SectionType.values(); it stays at 6 when none of the first six sections is
		// required, for example when no requirements are stored.
		int firstTabRequired = 0;

		try {
			// The result is discarded; malformed JSON throws here, the catch logs it and the
			// method returns 0.
			getPersistedValidationRequirements();
			boolean found = false;
			while (firstTabRequired < 6 && !found) {

				// isTabRequired re-reads and re-parses the preferences for each index, so one scan
				// parses the JSON up to seven times.
				if (isTabRequired(SectionType.values()[firstTabRequired])) {
					found = true;
				} else {
					firstTabRequired++;
				}
			}
		} catch (Exception e) {
			// Any exception ends the scan and returns the index reached so far.
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return firstTabRequired;
	}

	/**
	 * Return true if the tab is required, false otherwise
	 *
	 * @return true if the tab is required, false otherwise
	 */
	public static boolean isTabRequired(final SectionType sectionType) {
		boolean tabRequired = false;
		LogWrapper.d(TAG, "isTabRequired called with: " + sectionType);
		try {
			// Parsed fresh from preferences; null when nothing is stored, which leaves every tab
			// not required.
			final DocumentsCollectionRequirements requirements = getPersistedValidationRequirements();

			if (requirements != null) {

				switch (sectionType) {

					case GENERIC_DATA:
						// Required unless VIN and plate visibility are both Visibility.NO and
						// neither km nor fuel is asked; e.g. plate visibility other than NO alone
						// makes it required.
						tabRequired = !(requirements.getFgVin().equals(Visibility.NO) &&
								requirements.getFgPlateNumber().equals(Visibility.NO) &&
								!requirements.isFgKm() &&
								!requirements.isFgVehicleFuel());
						break;
					case INSTALLATION_POSITION:
						tabRequired = requirements.isFgDevicePosition() || requirements.isFgSensorPosition();

						break;
					case CAR_COLOR:
						tabRequired = requirements.isFgColor();

						break;
					case SUPPLY_AND_SWITCHBOARD:
						// Any one of the six power and switchboard flags makes the tab required.
						tabRequired = requirements.isFgPositiveBattery() ||
								requirements.isFgConsolePrimaryColor() ||
								requirements.isFgConsoleSecondaryColor() ||
								requirements.isFgConsoleConnector() ||
								requirements.isFgConsolePin() ||
								requirements.isFgNegativeBattery();

						break;
					case ANTI_START:
						tabRequired = requirements.isFgStarterBlockInstalled();
						break;
					case ATTACHMENTS:
						// Required when at least one mandatory document is listed or at least one
						// damage image is allowed; a null list counts as empty.
						tabRequired = (requirements.getMandatoryAttachedDocuments() != null && !requirements.getMandatoryAttachedDocuments().isEmpty())
								|| (requirements.getMaxDamageImages() > 0);
						break;
					default:
						break;
				}
			}

		} catch (JSONException e) {
			// A parse error is logged and the tab is treated as not required.
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return tabRequired;
	}


	/**
	 * Removes in order the validation row, its attached-document rows, its images on storage and
	 * the cached validation preferences; if a DAO call throws ContentProviderException, the later
	 * steps do not run.
	 */
	public static void deleteValidation(final Context context, final long operationCode) throws ContentProviderException {
		ValidationDAO.deleteValidation(context, operationCode);
		ValidationAttachedDocumentDAO.deleteAttachedDocumentsByOperationCode(context, operationCode);
		StorageUtils.deleteValidationImages(operationCode);
		PFmanager.getInstance().clearValidation();
	}

	/**
	 * Initialize Validation data. Save data in DB.
	 *
	 * @param activity {@link FragmentActivity}
	 * @param validation {@link Validation}
	 * @return the stored document id
	 * @throws ContentProviderException
	 */
	public static int initValidationData(final FragmentActivity activity, final Validation validation) throws ContentProviderException {

		// Upsert by operation code: when no row exists it inserts and takes the new id from the
		// returned URI, otherwise it updates and keeps the existing id.
		Integer storedDocumentId = ValidationDAO.getDocumentId(activity, validation.getOperationCode());

		if (storedDocumentId == null) {
			Uri uri = ValidationDAO.insertValidation(activity, validation);
			storedDocumentId = ValidationDAO.getIdFromUri(activity, uri);
		} else {
			ValidationDAO.updateValidation(activity, validation);

		}
		// All attached documents for the operation are deleted before reinsertion, so repeated
		// calls do not leave duplicate rows.
		ValidationAttachedDocumentDAO.deleteAttachedDocumentsByOperationCode(activity, validation.getOperationCode());
		for (AttachedDocument attachedDocument : validation.getRequirements().getMandatoryAttachedDocuments()) {
			attachedDocument.setOperationCode(validation.getOperationCode());
			attachedDocument.setDocumentName(attachedDocument.getRequestedDocumentDescription());
			ValidationAttachedDocumentDAO.insert(activity, attachedDocument);
		}

		final ValidationFilledValues filledValues = validation.getFilledValues();
		if (validation.getFilledValues() != null) {
			// Attached and survey documents are stored together; documents with a damage type
			// become DAMAGE entries whose description is their name, and others get their name as
			// description only when none is set.
			final List<AttachedDocument> list2insert = new ArrayList<>();
			list2insert.addAll(filledValues.getAttachedDocuments());
			list2insert.addAll(filledValues.getSurveyAttachedDocuments());
			for (final AttachedDocument attachedDocument : list2insert) {
				attachedDocument.setOperationCode(validation.getOperationCode());
				if (attachedDocument.getDamageType() != null) {
					attachedDocument.setType(AttachedDocumentType.DAMAGE);
					attachedDocument.setRequestedDocumentDescription(attachedDocument.getDocumentName());
				} else if (attachedDocument.getRequestedDocumentDescription() == null) {
					attachedDocument.setRequestedDocumentDescription(attachedDocument.getDocumentName());
				}
				ValidationAttachedDocumentDAO.insert(activity, attachedDocument);
			}
		}

		return storedDocumentId;
	}

	public static DocumentsCollectionRequirements getPersistedValidationRequirements() throws JSONException {

		final String validationRequirementsAsJSONString = PFmanager.getInstance().getValidationRequirements();

		// TextUtils.isEmpty treats null and empty alike, so both yield null; a JSONException from
		// parsing reaches the caller.
		if (!TextUtils.isEmpty(validationRequirementsAsJSONString)) {
			return JSONDeserializer.parseValidationRequirements(validationRequirementsAsJSONString);
		}

		return null;
	}


	/**
	 * Asks the user whether to use the local or the server data.
	 *
	 * @param activity                       {@link FragmentActivity} invoking the method
	 * @param onUseLocalDataListener         {@link DataCollectionAskLocalServerOptionDialog.OnUseLocalDataListener} listener for local data choice
	 * @param onUseServerDataListener        {@link DataCollectionAskLocalServerOptionDialog.OnUseRemoteDataListener} listener for server data choice
	 */
	public static void showLocalOrRemoteDialog(final FragmentActivity activity, DataCollectionAskLocalServerOptionDialog.OnUseLocalDataListener onUseLocalDataListener, DataCollectionAskLocalServerOptionDialog.OnUseRemoteDataListener onUseServerDataListener) {

		final FragmentManager fm = activity.getSupportFragmentManager();
		final DataCollectionAskLocalServerOptionDialog alertDialog = new DataCollectionAskLocalServerOptionDialog();
		alertDialog.setOnUseLocalDataListener(onUseLocalDataListener);
		alertDialog.setOnUseRemoteDataListener(onUseServerDataListener);
		final FragmentTransaction ft = fm.beginTransaction();
		ft.add(alertDialog, activity.getString(R.string.tag_alert_dialog_fragment));
		// commitAllowingStateLoss avoids an IllegalStateException when called after the activity
		// saved its state, but the dialog may then be lost if the activity is recreated.
		ft.commitAllowingStateLoss();

	}


}
