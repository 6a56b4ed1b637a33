package com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.exception.DBFilesystemException;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocumentType;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServicesHelper;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.ExternalStorageException;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StorageUtils;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stores attached documents on the internal filesystem.
 * 
 * path: context.getFilesDir() + "/" + installerLocalId + "/" + operationCode
 * + "/" + type + "/" + documentId <br>
 * 
 * Mandatory documents are kept in one sub-directory per documentId. Damage
 * (not mandatory) documents are kept directly in the type directory, each
 * image together with a "DOCUMENT_" + documentName file holding the
 * AttachedDocument as JSON.
 */
public class DBFilesystemUtility {

	private final static String TAG = DBFilesystemUtility.class
			.getSimpleName();
	public final static String LOCAL_PREFIX_DB = "LOCAL:";
	/**
	 * Prefix of the JSON sidecar files written next to damage images;
	 * getNotMandatoryDocumentsIdByOperationCode reads only plain files whose names start with it,
	 * which keeps the images themselves out of its result.
	 */
	public final static String LOCAL_PREFIX_FILE_DOCUMENT = "DOCUMENT_";


	/***
	 * recupera url immagine da gestire con lo standard del sistema
	 * @param documentId
	 * @return
	 * @throws DBFilesystemException
	 */
	public static String getUrlByOperationCodeAndDocumentId(Context context,
			long operationCodeMasterId, long documentId, DB_DOCUMENT_TYPE type)
			throws DBFilesystemException {
		checkContext(context);
		if (type == null) {
			throw new DBFilesystemException("invalid Data");
		}

		// Stays empty when the document directory is missing or holds nothing, so callers get ""
		// rather than null when there is no image.
		String fileUrl = "";
		String basePath = createDBFSFileBasePath(context,
				operationCodeMasterId, documentId, type);
		try {
			File outputDirectory = new File(basePath);
			if (outputDirectory.exists() == true) {
				if (outputDirectory.listFiles().length > 0) {
					// NOTE you can choose what image if there are more file
					// for the document documentId
					int i = 0;
					// File.listFiles gives no guaranteed order, so with several files the one
					// returned is whichever the platform lists first; addImageToDBFS clears a
					// mandatory document's directory before copying, so there the first file is
					// normally the only one.
					fileUrl = outputDirectory.listFiles()[i].getAbsolutePath();
				}
			}

		} catch (Exception e) {
			// A path that exists but is not a directory makes listFiles return null; the resulting
			// exception lands here and the method returns the empty string.
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return fileUrl;
	}

	/**
	 * Returns the path of the file sourceFilename inside the directory of the
	 * given document, or an empty string on error.
	 * 
	 * @param context
	 * @param operationCodeMasterId
	 * @param documentId
	 * @param sourceFilename
	 * @param type
	 * @return
	 * @throws DBFilesystemException
	 */
	private static String createDBFSFilePath(Context context,
			long operationCodeMasterId, long documentId,
			String sourceFilename, DB_DOCUMENT_TYPE type)
			throws DBFilesystemException {
		String filePath = "";

		try {
			long installatorID = PFmanager.getInstance()
					.getInstallerLocalId();
			Log.i(TAG, "createDBFSFilePath called");
			Log.i(TAG, "installatorID: " + installatorID);
			Log.i(TAG, "operationCode: " + operationCodeMasterId);
			Log.i(TAG, "documentId: " + documentId);
			Log.i(TAG, "filename: " + sourceFilename);
			Log.i(TAG, "type: " + type);

			checkContext(context);
			// These checks throw inside the try, so a null context, an empty filename or a null
			// type ends in the catch below and the method returns "" instead of passing the
			// exception on.
			if (TextUtils.isEmpty(sourceFilename) || type == null) {
				throw new DBFilesystemException("invalid Data");
			}

			String filesDir = createDBFSFileBasePath(context,
					operationCodeMasterId, documentId, type);
			// Example: base path <filesDir>/7/100/MANDATORY_FILE_FS_TAG/5 and sourceFilename
			// photo.jpg give <filesDir>/7/100/MANDATORY_FILE_FS_TAG/5/photo.jpg.
			filePath = filesDir + File.separator + sourceFilename;

		} catch (Exception e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return filePath;
	}

	/**
	 * Answers only for the mandatory category, by looking for documentId among the operation's
	 * numeric directory names; for NOT_MANDATORY_FILE_FS_TAG or a null type it returns false
	 * without touching the disk.
	 */
	public static boolean isDocumentPresent(Context context,
			long operationCodeMasterId, long documentId, DB_DOCUMENT_TYPE type)
			throws DBFilesystemException {
		boolean present = false;

		Log.i(TAG, "isDocumentPresent called");
		Log.i(TAG, "operationCode: " + operationCodeMasterId);
		Log.i(TAG, "documentId: " + documentId);
		Log.i(TAG, "type: " + type);

		checkContext(context);

		if (type == DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG) {
			List<Long> mandatoryList = getMandatoryDocumentsIdByOperationCode(
					context, operationCodeMasterId);

			for (Long longi : mandatoryList) {
				// documentId is a primitive long, so longi is unboxed and compared by value, and
				// once a match sets present it stays true for the rest of the loop. Example:
				// directories 12 and 15 with documentId 15 give true.
				if (present == true || documentId == longi) {
					present = true;
				}
			}
		}

		return present;

	}

	/**
	 * Collects the ids of the operation's mandatory documents by parsing the names of numeric
	 * sub-directories of the mandatory category directory; plain files and non-numeric names are
	 * skipped, and a missing directory gives an empty list.
	 */
	public static List<Long> getMandatoryDocumentsIdByOperationCode(
			Context context, long operationCode) throws DBFilesystemException {
		Log.i(TAG, "getMandatoryDocumentsIdByOperationCode called");
		Log.i(TAG, "operationCode: " + operationCode);
		List<Long> documentIdBufferMandatory = new ArrayList<Long>();
		checkContext(context);

		try {
			String basePath = createDBFSFileBasePath(context, operationCode,
					DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG);
			File outputDirectory = new File(basePath);
			if (outputDirectory.exists() == true) {
				if (outputDirectory.listFiles().length > 0) {
					for (File file : outputDirectory.listFiles()) {
						if (file.isDirectory() == true
								&& TextUtils.isDigitsOnly(file.getName())) {
							// A digits-only name too long for a long makes parseLong throw
							// NumberFormatException, which the catch below does not handle, so it
							// reaches the caller.
							Long documentId = Long.parseLong(file.getName());
							documentIdBufferMandatory.add(documentId);
						}
					}
				}
			}

		} catch (DBFilesystemException e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return documentIdBufferMandatory;
	}

	/***
	 * 
	 * @param context
	 * @param operationCode
	 * @return
	 * @throws DBFilesystemException
	 */
	public static List<AttachedDocument> getNotMandatoryDocumentsIdByOperationCode(
			Context context, long operationCode) throws DBFilesystemException {
		Log.i(TAG, "getNotMandatoryDocumentsIdByOperationCode called");
		Log.i(TAG, "operationCode: " + operationCode);
		// Holds AttachedDocument objects rebuilt from the DOCUMENT_ sidecars in the operation's
		// damage directory rather than bare ids; a missing or empty directory gives an empty list.
		List<AttachedDocument> attachements = new ArrayList<AttachedDocument>();
		checkContext(context);

		try {
			String basePath = createDBFSFileBasePath(context, operationCode,
					DB_DOCUMENT_TYPE.NOT_MANDATORY_FILE_FS_TAG);
			File outputDirectory = new File(basePath);
			if (outputDirectory.exists() == true) {
				if (outputDirectory.listFiles().length > 0) {
					for (File file : outputDirectory.listFiles()) {
						// ELIMINO FILE CHE NON SONO DOMUENTI
						if (file.isDirectory() == false
								&& file.getName().startsWith(
										LOCAL_PREFIX_FILE_DOCUMENT)) {
							// A metadata file that fails to read is logged and skipped, so the
							// other documents are still returned.
							try {
								AttachedDocument attachedDocument = readAttachmentDocument(file
										.getAbsolutePath());
								attachements.add(attachedDocument);
							} catch (DBFilesystemException e) {
								LogWrapper.e(TAG, e.getLocalizedMessage());
							}
						}
					}
				}
			}

		} catch (DBFilesystemException e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return attachements;
	}

	/**
	 * returns the base path of the resource, for the current installer,
	 * for this operation, the given category (MANDATORY or NOTMANDATORY)
	 * and document. The path is not created.
	 * 
	 * @param context
	 * @param operationCodeMasterId
	 * @param documentId
	 * @param type
	 * @return
	 */
	public static String createDBFSFileBasePath(Context context,
			long operationCodeMasterId, Long documentId, DB_DOCUMENT_TYPE type)
			throws DBFilesystemException {
		// Stays empty if anything in the try fails, including a null context, because the check
		// below throws inside the try and is caught here rather than reaching the caller.
		String filesDir = "";
		try {

			long installatorID = PFmanager.getInstance()
					.getInstallerLocalId();
			Log.i(TAG, "createDBFSFilePath called");
			Log.i(TAG, "installatorID: " + installatorID);
			Log.i(TAG, "operationCode: " + operationCodeMasterId);
			Log.i(TAG, "documentId: " + documentId);
			Log.i(TAG, "type: " + type);

			checkContext(context);

			String documentIdStr = "";
			// A null documentId gives a path ending in the separator after the type, which is the
			// category directory itself; damage images stored with a null id live there, and
			// writeAttachmentDamageFile looks for them there.
			if (documentId == null) {
				documentIdStr = "";
			} else {
				documentIdStr = documentId.toString();
			}

			// NOTE creo il path
			File publicRoot = context.getFilesDir();
			// Example: installer 7, operation 100, MANDATORY_FILE_FS_TAG and documentId 5 give
			// <filesDir>/7/100/MANDATORY_FILE_FS_TAG/5. The enum constant's name becomes the
			// directory name, so renaming a constant changes where files are looked up.
			filesDir = publicRoot.getAbsolutePath() + File.separator
					+ installatorID + File.separator + operationCodeMasterId
					+ File.separator + type + File.separator + documentIdStr;
		} catch (Exception e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return filesDir;
	}

	/**
	 * returns the base path of the resource, for the current installer,
	 * for this operation and the given category (MANDATORY or NOTMANDATORY).
	 * The path is not created.
	 * 
	 * @param context
	 * @param operationCode
	 * @param type
	 * @return
	 */
	private static String createDBFSFileBasePath(Context context,
			long operationCode, DB_DOCUMENT_TYPE type)
			throws DBFilesystemException {

		String filesDir = "";
		try {

			long installatorID = PFmanager.getInstance()
					.getInstallerLocalId();
			Log.i(TAG, "createDBFSFilePath called");
			Log.i(TAG, "installatorID: " + installatorID);
			Log.i(TAG, "operationCode: " + operationCode);
			Log.i(TAG, "type: " + type);

			checkContext(context);

			File publicRoot = context.getFilesDir();
			// Ends with a separator, e.g. <filesDir>/7/100/NOT_MANDATORY_FILE_FS_TAG/, naming the
			// same directory as the four-argument overload given a null documentId.
			filesDir = publicRoot.getAbsolutePath() + File.separator
					+ installatorID + File.separator + operationCode
					+ File.separator + type + File.separator;
		} catch (Exception e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

		return filesDir;
	}

	/***
	 * restituisce true se esistono immagini salvate per tale l'operationCode
	 * 
	 * @param context
	 * @param operationCodeMasterId
	 * @return
	 * @throws DBFilesystemException
	 */
	public static boolean isImagesPresentByOperationCode(Context context,
			long operationCodeMasterId) throws DBFilesystemException {
		boolean hasImages = true;
		Log.i(TAG, "isImagesPresentByOperationCode called");
		Log.i(TAG, "operationCode: " + operationCodeMasterId);

		checkContext(context);
		String filesDir = "";
		DB_DOCUMENT_TYPE type = DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG;
		filesDir = createDBFSFileBasePath(context, operationCodeMasterId, type);
		File outputDirectory = new File(filesDir);
		hasImages = outputDirectory.exists();
		// isDirectory is tested before listFiles, so a missing path or a plain file gives false
		// instead of a null array; any entry counts, including an empty sub-directory or a sidecar
		// file.
		hasImages = (hasImages && outputDirectory.isDirectory() && (outputDirectory
				.listFiles().length > 0));

		// The damage category is examined only when the mandatory one has no entries, so the
		// result is true if either category directory holds anything.
		if (hasImages == false) {
			type = DB_DOCUMENT_TYPE.NOT_MANDATORY_FILE_FS_TAG;
			filesDir = createDBFSFileBasePath(context, operationCodeMasterId,
					type);
			outputDirectory = new File(filesDir);
			hasImages = hasImages
					|| ((outputDirectory.exists())
							&& (outputDirectory.isDirectory()) && (outputDirectory
							.listFiles().length > 0));
		}

		return hasImages;
	}

	/***
	 * returns true if there are files for this operation and of this type
	 * 
	 * @param context
	 * @param operationCodeMasterId
	 * @param type
	 * @return
	 * @throws DBFilesystemException
	 */
	public static boolean isImagesPresentByOperationCode(Context context,
			long operationCodeMasterId, DB_DOCUMENT_TYPE type)
			throws DBFilesystemException {
		boolean hasImages = true;

		Log.i(TAG, "isImagesPresentByOperationCode called");
		Log.i(TAG, "operationCode: " + operationCodeMasterId);
		Log.i(TAG, "type: " + type);

		checkContext(context);

		String filesDir = "";

		filesDir = createDBFSFileBasePath(context, operationCodeMasterId, type);
		File outputDirectory = new File(filesDir);
		hasImages = outputDirectory.exists();
		hasImages = (hasImages && outputDirectory.isDirectory() && (outputDirectory
				.listFiles().length > 0));

		return hasImages;
	}

	public static boolean isImagePresentByOperationCodeAndDocumentId(
			Context context, long operationCodeMasterId, Long documentId,
			DB_DOCUMENT_TYPE type) throws DBFilesystemException {
		Log.i(TAG, "isImagePresentByOperationCodeAndDocumentId called");
		Log.i(TAG, "operationCode: " + operationCodeMasterId);
		Log.i(TAG, "documentId: " + documentId);
		Log.i(TAG, "Type: " + type);

		checkContext(context);

		String filesDir = createDBFSFileBasePath(context,
				operationCodeMasterId, documentId, type);
		File outputDirectory = new File(filesDir);

		// Only the document directory's existence is tested, not its contents, so a directory
		// emptied by deleteAllImagesByOperationCodeAndDocumentId still reports true; with a null
		// documentId it tests the category directory.
		return outputDirectory.exists() && outputDirectory.isDirectory();
	}

	/**
	 * NOTE prima di cancellare si dovrebbe aggiornare il db
	 */

	public static void deleteAllLocalImages(Context context)
			throws DBFilesystemException {
		Log.i(TAG, "deleteAllLocalImagesByOperationCode called");

		checkContext(context);
		try {
			long installatorID = PFmanager.getInstance()
					.getInstallerLocalId();
			// Targets the current installer's whole tree, covering every operation and both
			// categories; unlike the per-operation deletes, any error here surfaces as
			// DBFilesystemException instead of being logged.
			String path = context.getFilesDir().getAbsolutePath()
					+ File.separator + installatorID;
			File outputDirectory = new File(path);
			if (outputDirectory.exists() == true) {
				StorageUtils.deleteRecursive(outputDirectory);
			}

		} catch (Exception e) {
			throw new DBFilesystemException(e);
		}

	}

	/**
	 * NOTE prima di cancellare si dovrebbe aggiornare il db
	 */
	public static void deleteAllLocalImagesByOperationCode(Context context,
			long operationCodeMasterId, DB_DOCUMENT_TYPE type)
			throws DBFilesystemException {
		Log.i(TAG, "deleteAllLocalImagesByOperationCode called");
		Log.i(TAG, "operationCode: " + operationCodeMasterId);
		Log.i(TAG, "type: " + type);

		checkContext(context);

		String filesDir = "";

		filesDir = createDBFSFileBasePath(context, operationCodeMasterId, type);
		File outputDirectory = new File(filesDir);
		if (outputDirectory.exists() == true
				&& outputDirectory.isDirectory()) {
			if (outputDirectory.listFiles().length > 0) {
				// Deletes each entry of the category directory separately, logging a failure and
				// going on with the rest; the category directory itself is kept.
				for (File file : outputDirectory.listFiles()) {
					Log.i(TAG, "deleting file:" + file.getAbsolutePath());
					try {
						StorageUtils.deleteRecursive(file);
						Log.i(TAG, "file deleted");
					} catch (Exception e) {
						LogWrapper.e(TAG, e.getLocalizedMessage());
					}
				}
			}
		}

	}

	/**
	 * NOTE prima di cancellare si dovrebbe aggiornare il db
	 * 
	 * @param context
	 * @param operationCodeMasterId
	 * @param documentId
	 * @param type
	 * @throws DBFilesystemException
	 */
	public static void deleteAllImagesByOperationCodeAndDocumentId(
			Context context, long operationCodeMasterId, Long documentId,
			DB_DOCUMENT_TYPE type) throws DBFilesystemException {
		Log.i(TAG, "deleteAllLocalImagesByOperationCode called");
		Log.i(TAG, "operationCode: " + operationCodeMasterId);
		Log.i(TAG, "documentId: " + documentId);

		checkContext(context);

		String filesDir = "";

		// With a null documentId this is the category directory, so every image and sidecar of
		// that category for the operation is removed.
		filesDir = createDBFSFileBasePath(context, operationCodeMasterId,
				documentId, type);
		File outputDirectory = new File(filesDir);
		if (outputDirectory.exists() == true
				&& outputDirectory.isDirectory()) {
			if (outputDirectory.listFiles().length > 0) {
				// Only the contents go; the document directory stays in place.
				for (File file : outputDirectory.listFiles()) {

					Log.i(TAG, "deleting file:" + file.getAbsolutePath());
					try {
						StorageUtils.deleteRecursive(file);
						Log.i(TAG, "file deleted");
					} catch (Exception e) {
						LogWrapper.e(TAG, e.getLocalizedMessage());
					}
				}
			}
		}

	}

	/**
	 * 
	 * aggiunge una nuova immagine al file system.
	 * 
	 * @param context
	 * @param operationCodeMasterId
	 * @param documentId
	 * @param sourceFilename
	 * @param document
	 * @throws DBFilesystemException
	 */
	static void addImageToDBFS(Context context, long operationCodeMasterId,
			Long documentId, String sourceFilename, AttachedDocument document)
			throws DBFilesystemException {

		Log.i(TAG, "addImageToDBFS called");
		Log.i(TAG, "installatorID: "
				+ PFmanager.getInstance().getInstallerLocalId());
		Log.i(TAG, "operationCode: " + operationCodeMasterId);
		Log.i(TAG, "documentId: " + documentId);
		Log.i(TAG, "sourceFilename: " + sourceFilename);
		Log.i(TAG,
				"type: "
						+ ((document != null) ? (document.getType()) : "null"));
		checkContext(context);
		if (TextUtils.isEmpty(sourceFilename)) {
			throw new DBFilesystemException("invalid Data");
		}

		// Mandatory images keep the source file's own name; a null document is treated as
		// mandatory.
		String file_name = new File(sourceFilename).getName();
		// Set filename to save the document
		// if media click
		DB_DOCUMENT_TYPE type = DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG;
		if (document != null) {
			// if damage click
			if (document.getType() == AttachedDocumentType.DAMAGE) {
				// for damage, file name is same ad document name
				file_name = document.getDocumentName();
				// Damage images take the document name, which is also the name
				// writeAttachmentDamageFile checks for before writing the DOCUMENT_ sidecar.
				type = DB_DOCUMENT_TYPE.NOT_MANDATORY_FILE_FS_TAG;
			}
		}

		// NOTE cancello la directory dove salvare l'immagine mandatory
		String basePath = createDBFSFileBasePath(context,
				operationCodeMasterId, documentId, type);
		File outputFileDir = new File(basePath);
		// Only a mandatory document's directory is wiped, so a new mandatory image replaces the
		// old one while damage images accumulate in their directory.
		if (outputFileDir.exists() == true
				&& type == DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG) {
			StorageUtils.deleteRecursive(outputFileDir);
		}

		// NOTE creo la directory dove salvare l'immagine
		try {
			// The directory is recreated for both categories; a failure here is wrapped in
			// DBFilesystemException before anything is copied.
			StorageUtils
					.getOrCreateInternalDirRecurring(outputFileDir
							.getAbsolutePath());
		} catch (ExternalStorageException e) {
			throw new DBFilesystemException(e);
		}

		// NOTE copio l'istanza del file sul path del file system
		File sourceFile = new File(sourceFilename);
		File destFile = new File(outputFileDir.getAbsolutePath() + File.separator + file_name);
		Log.i(TAG, "destFilename: " + destFile.getAbsolutePath());

		try {

			if (type == DB_DOCUMENT_TYPE.MANDATORY_FILE_FS_TAG) {
				Log.i(TAG, "deleting previous files for documentId: "
						+ documentId);
				// Empties the recreated directory again before the copy, so only the new file
				// remains for this documentId.
				deleteAllImagesByOperationCodeAndDocumentId(context,
						operationCodeMasterId, documentId, type);
				Log.i(TAG, "copuying from: " + sourceFile.getAbsolutePath()
						+ " to: " + destFile.getAbsolutePath());
				StorageUtils.copy(sourceFile, destFile);
			} else {
				StorageUtils.copy(sourceFile, destFile);
				// The sidecar is written after the copy because writeAttachmentDamageFile writes
				// it only when the image already exists at <category dir>/documentName; with a
				// non-null documentId the image sits one level deeper and no sidecar is written.
				// That method logs its own errors, so the copy counts as success even without a
				// sidecar.
				writeAttachmentDamageFile(context, document);
			}
		} catch (Exception e) {
			throw new DBFilesystemException(e);
		}
	}

	/**
	 * Writes the DOCUMENT_ sidecar for a damage document; null documents and other types are
	 * ignored, and every error is logged rather than thrown.
	 */
	public static void writeAttachmentDamageFile(Context context,
			AttachedDocument document) throws DBFilesystemException {
		Log.i(TAG, "writeAttchmerntFile called");
		try {
			if (document != null) {
				if (document.getType() == AttachedDocumentType.DAMAGE) {
					String jsonAttachmentDocument = null;
					jsonAttachmentDocument = MosServicesHelper
							.getGsonInstance().toJson(document,
									AttachedDocument.class);
					// The Gson output is parsed into a JSONObject and serialized again by toString
					// before saving; a JSONException from parsing ends in the outer catch.
					JSONObject attachmentDocumentJson = new JSONObject(
							jsonAttachmentDocument);
					// The directory comes from the operation code stored in the document, not from
					// a caller argument, and a null documentId, so it is the damage category
					// directory.
					File outputFileDir = new File(createDBFSFileBasePath(
							context, document.getOperationCode(), null,
							DB_DOCUMENT_TYPE.NOT_MANDATORY_FILE_FS_TAG));
					// NOTE save file name for read
					String attachedDocumentName = outputFileDir
							.getAbsolutePath()
							+ "/"
							+ document.getDocumentName();
					File file = new File(attachedDocumentName);
					// Without the image at this exact path no sidecar is written, so a document is
					// listed by getNotMandatoryDocumentsIdByOperationCode only if its image was
					// stored in the category directory first.
					if (file.exists()) {
						// DOCUMENT_*/ save file name for read
						String attachedDocumentPath = outputFileDir
								.getAbsolutePath()
								+ "/"
								+ LOCAL_PREFIX_FILE_DOCUMENT
								+ document.getDocumentName();
						saveAttachmentDocument(
								attachmentDocumentJson.toString(),
								attachedDocumentPath);
					}
				}
			}
		} catch (Exception e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}
	}

	private static void saveAttachmentDocument(String jsonString,
			String filePath) throws DBFilesystemException {
		File file = null;
		BufferedWriter output = null;

		try {
			file = new File(filePath);
			if (file.exists()) {
				// An existing sidecar is deleted and rewritten, so the latest AttachedDocument
				// replaces the previous one.
				file.delete();
			}
			output = new BufferedWriter(new FileWriter(file));
			output.write(jsonString);
		} catch (Exception e) {
			throw new DBFilesystemException(e);
		} finally {
			if (output != null) {
				try {
					// Closing flushes the buffered JSON to disk; a failure here is rethrown as
					// DBFilesystemException.
					output.close();
				} catch (Exception e) {
					throw new DBFilesystemException(e);
				}

			}
		}
	}

	private static AttachedDocument readAttachmentDocument(String filePath)
			throws DBFilesystemException {
		AttachedDocument monitoringDataListContainerVO = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			// dump it to the byte array for reading
			int size = fis.available();
			byte[] buffer = new byte[size];
			fis.read(buffer);
			fis.close();
			String jsonString = new String(buffer, "UTF-8");
			monitoringDataListContainerVO = new Gson().fromJson(jsonString, AttachedDocument.class);
			
		} catch (Exception e) {
			throw new DBFilesystemException(e);
		} finally {
			if (fis != null) {
				try {
					// The stream may already be closed by the try; closing a FileInputStream again
					// has no effect.
					fis.close();
				} catch (Exception e) {
					throw new DBFilesystemException(e);
				}

			}

		}
		return monitoringDataListContainerVO;
	}

	private static void checkContext(Context context)
			throws DBFilesystemException {
		if (context == null) {
			throw new DBFilesystemException("invalid context");
		}
	}

	/**
	 * The constant names are concatenated verbatim into every path as directory names.
	 */
	public static enum DB_DOCUMENT_TYPE {
		MANDATORY_FILE_FS_TAG, NOT_MANDATORY_FILE_FS_TAG
	}

	/********************************************
	 * DEBUGGING
	 ********************************************/
	/**
	 * parse folder to check what's it is in to device filesystem
	 * 
	 * @param context
	 * @param path
	 * @param indentLev
	 */
	public static void logFileSystem(Context context, String path, int indentLev) {
		try {
			long installatorID = PFmanager.getInstance()
					.getInstallerLocalId();
			if (context != null) {
				// A null path starts the walk at the current installer's directory and resets the
				// indent, so passing null dumps the whole tree.
				if (path == null) {
					path = context.getFilesDir().getAbsolutePath()
							+ File.separator + installatorID;
					indentLev = 0;
				}
				if (indentLev == 0) {
					Log.i(TAG, "logFileSystem called for path: " + path);
				}

				File f = new File(path);
				if (f.exists()) {
					// listFiles returns null when path is a plain file; the exception this causes
					// in the loop is caught and logged below.
					File[] files = f.listFiles();
					for (File i : files) {
						// Two spaces per level: depth 3 gives six leading spaces.
						String space = createSpaces(indentLev * 2);
						if (i.isDirectory()) {
							Log.i(TAG, space + i.getName() + " [D]");
							// recursive call!
							logFileSystem(context, i.getAbsolutePath(),
									indentLev + 1);
						} else {
							Log.i(TAG, space + i.getName() + " ["
									+ i.length() + " bytes]");
						}
					}
				}

			} else {
				Log.i(TAG, "conetxt is null");
			}
		} catch (Exception e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}

	}

	private static String createSpaces(int size) {
		StringBuffer space = new StringBuffer(size);
		for (int i = 0; i < size; i++) {
			space.append(" ");
		}
		return space.toString();
	}
}
