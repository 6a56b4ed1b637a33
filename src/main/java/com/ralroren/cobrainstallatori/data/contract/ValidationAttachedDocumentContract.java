/*
 * Names the validation attached-document rows: a path under the shared content root, collection
 * and per-id URIs, column names, and helpers that turn Fields.ALL_COLUMNS into table-qualified,
 * aliased SQL select terms. A column left out of that array is left out of both helpers.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class ValidationAttachedDocumentContract {
	private ValidationAttachedDocumentContract() {
		throw new AssertionError();
	}

	public static final String PATH = "validation_attached_document";

	public final static Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public final static Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon().appendPath(PATH).build();
	public static final String DELETED_IMAGE_VALUE = "deleted";

	public static final class Fields {
		public static final String ID = "_id";
		public static final String TYPE = "type";
		public static final String FILE_NAME = "fileName";
		public static final String OPERATION_CODE = "operationCode";
		public static final String NOTES = "notes";
		public static final String DOCUMENT_ID = "documentId";
		public static final String DOCUMENT_NAME = "documentName";
		public static final String FILE_URL = "fileUrl";
		public static final String FG_SURVEY = "fgSurvey";

		public static final String REQUESTED_DOCUMENT_ID = "requestedDocumentId";
		public static final String REQUESTED_DOCUMENT_DESCRIPTION = "requestedDocumentDescription";
		public static final String REQUESTED_DOCUMENT = "requestedDocument";
		public static final String DAMAGE_TYPE = "damageType";
		public static final String SHAREPOINT_DOC_LIBRARY_PATH = "sharepointDocLibraryPath";

		public final static String[] ALL_COLUMNS = new String[]{ID, TYPE, FILE_NAME, OPERATION_CODE, NOTES, DOCUMENT_ID, DOCUMENT_NAME, FILE_URL, FG_SURVEY, REQUESTED_DOCUMENT_ID, REQUESTED_DOCUMENT_DESCRIPTION, REQUESTED_DOCUMENT, DAMAGE_TYPE, SHAREPOINT_DOC_LIBRARY_PATH};

	}

	/**
	 * An id of 7 gives the collection URI with the segment "7" appended.
	 */
	public static Uri getSingleItemUri(int id) {
		return ALL_ELEMENTS_URI.buildUpon().appendPath(String.valueOf(id)).build();
	}

	/**
	 * Maps each bare column name to a PATH-qualified term aliased back to that name, e.g. "notes"
	 * to "validation_attached_document.notes as notes".
	 */
	public static Map<String, String> getEntityColumnMap() {
		Map<String, String> tableValues = new HashMap<>();
		for (String value : Fields.ALL_COLUMNS) {
			tableValues.put(value, PATH + "." + value + " as " + value);
		}
		return tableValues;
	}

	/**
	 * Joins the same terms with commas and cuts the trailing one, so 14 columns give 14 terms and
	 * 13 commas. An empty column array would make substring throw.
	 */
	public static String getAllFields() {
		String result = "";
		for (String value : Fields.ALL_COLUMNS) {
			result += PATH + "." + value + " as " + value + ",";
		}
		return result.substring(0, result.length() - 1);
	}
}
