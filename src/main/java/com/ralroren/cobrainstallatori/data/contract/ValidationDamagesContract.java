/*
 * Uses the same pattern for image rows tied to a validation code: a "validation_damages" path,
 * collection and per-id URIs, four column names, and helpers that build qualified, aliased select
 * terms from Fields.ALL_COLUMNS.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class ValidationDamagesContract {
	//Ensures that this class cannot be instantiated
	private ValidationDamagesContract() {
		// Throwing also blocks creation through reflection.
		throw new AssertionError();
	}

	public final static String PATH = "validation_damages";
	public final static Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public final static Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon().appendPath(PATH).build();

	public final static String DELETED_IMAGE_VALUE = "deleted";

	//INNER CLASS
	public static final class Fields {

		public static final String ID = "_id";
		public static final String IMAGE_NAME = "name";
		public static final String IMAGE_PATH = "path";
		public static final String VALIDATION_CODE = "validationCode";

		/**
		 * The order here sets the order of terms in getAllFields, with the validation code before
		 * the image name and path.
		 */
		public final static String[] ALL_COLUMNS = new String[]{ID, VALIDATION_CODE, IMAGE_NAME, IMAGE_PATH};
	}

	public static Uri getSingleItemUri(int id) {
		return ALL_ELEMENTS_URI.buildUpon().appendPath(String.valueOf(id)).build();
	}

	public static Map<String, String> getEntityColumnMap() {
		Map<String, String> tableValues = new HashMap<>();
		for (String value : Fields.ALL_COLUMNS) {
			tableValues.put(value, PATH + "." + value + " as " + value);
		}
		return tableValues;
	}

	/**
	 * For these four columns the result starts "validation_damages._id as
	 * _id,validation_damages.validationCode as validationCode" and has no trailing comma.
	 */
	public static String getAllFields() {
		String result = "";
		for (String value : Fields.ALL_COLUMNS) {
			result += PATH + "." + value + " as " + value + ",";
		}
		return result.substring(0, result.length() - 1);
	}
}
