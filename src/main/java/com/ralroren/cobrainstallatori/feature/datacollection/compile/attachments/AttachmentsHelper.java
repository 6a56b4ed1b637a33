/*
 * Static helpers for the attachments of one validation, identified by an operation code. They
 * check that every required document has its image on storage and compute the next damage number.
 * They also create and store a new optional damage document with that number, and build storage
 * paths for validation and ticket images. The damage counter is kept through ValidationDAO, so
 * creating a document both reads and advances it.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments;

import android.content.Context;
import android.database.Cursor;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationAttachedDocumentDAO;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocumentType;
import com.ralroren.cobrainstallatori.utils.ExternalStorageException;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class AttachmentsHelper {

	private final static String TAG = "AttachmentsHelper";

	/**
	 * Controlla che per tutti i documenti obbligatori del db esista il file immagine salvato
	 * 
	 * @throws ContentProviderException
	 */
	public static boolean isVehiclePhotosCompleted(Context context, long operationCode) throws ContentProviderException, ExternalStorageException {

		List<AttachedDocument> attachedDocList = ValidationAttachedDocumentDAO.getAttachedDocumentsByValidation(context, operationCode);

		// Returns false at the first required document whose image file is missing; optional
		// documents are skipped, and an empty list gives true.
		for (AttachedDocument doc : attachedDocList) {
			if (doc.isRequestedDocument()) {
				if (!StorageUtils.existValidationImageFile(operationCode, doc.getFileName()))
					return false;
			}
		}

		return true;

	}

	/**
	 * True when the named column is SQL NULL or holds the text "deleted", so both count as no
	 * image.
	 */
	private static boolean isImgPathColumnEmpty(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndex(columnName);
		return (c.isNull(columnIndex) || c.getString(columnIndex).equals("deleted"));
	}

	public static String getNextOptionalAttachedDocumentName(Context context, long operationCode) {
		// Reads the next number without storing it, unlike createOptionalAttachedDocument; a
		// stored last number of 3 yields the prefix followed by 4.
		int lastDamageNum = ValidationDAO.getLastDamageNum(context, operationCode) + 1;
		String description = CobraApplication.context().getString(R.string.damage_prefix) + lastDamageNum;
		return description;
	}

	public static AttachedDocument createOptionalAttachedDocument(Context context, long operationCode, List<AttachedDocument> currentAttachedDocuments) throws ContentProviderException {
		AttachedDocument newOptionalAttachedDoc = new AttachedDocument();
		newOptionalAttachedDoc.setOperationCode(operationCode);
		newOptionalAttachedDoc.setRequestedDocument(false);

		// inizio con l'ultimo numero di danno più 1
		int lastDamageNum = ValidationDAO.getLastDamageNum(context, operationCode) + 1;

		// cerco se ci sono danni con un numero superiore all'ultimo di db. Se
		// trovo un numero superiore al'ultimo di db, allora lo salto aggiungendo 1
		for (AttachedDocument doc : currentAttachedDocuments) {
			if (doc.getType().equals(AttachedDocumentType.DAMAGE)) {
				// Keeps only the digits of the description and, when more than six remain, only
				// the last six, so parseInt stays within int range.
				String damageNumber = doc.getRequestedDocumentDescription().replaceAll("\\D+", "");
				if (damageNumber.length() > 6) {
					damageNumber = damageNumber.substring(damageNumber.length() - 6);
				}
				int number = Integer.parseInt(damageNumber);
				// Works as max(current, number + 1), so the result is the higher of the stored
				// next number and every listed damage number plus one, whatever the list order;
				// e.g. stored 3 gives a start of 4, and listed 7 and 5 then give 8.
				lastDamageNum = (number >= lastDamageNum) ? (number + 1) : lastDamageNum;
			}
		}
		String description = CobraApplication.context().getString(R.string.damage_prefix) + lastDamageNum;
		newOptionalAttachedDoc.setRequestedDocumentDescription(description);
		newOptionalAttachedDoc.setDocumentName(description);
		// The chosen number is written back before the insert so the next call starts after it.
		ValidationDAO.updateLastDamageNum(context, operationCode, lastDamageNum);
		newOptionalAttachedDoc.setFgSurvey(true);
		newOptionalAttachedDoc.setType(AttachedDocumentType.DAMAGE);
		ValidationAttachedDocumentDAO.insert(context, newOptionalAttachedDoc);

		return newOptionalAttachedDoc;
	}

	public static String getStoredImagePath(long operationCode, String fileName) {
		// Joins the operation's image directory from StorageUtils with the file name; nothing here
		// checks that the file exists.
		return StorageUtils.getOrCreateValidationImageDir(operationCode) + File.separator + fileName;
	}

	public static String getStoredTicketImgPath(String fileName) {
		return StorageUtils.getOrCreateTicketsImageDir() + File.separator + fileName;
	}

}
