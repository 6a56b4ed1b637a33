/*
 * Names the validation record: a "validation" path under the shared content root, collection and
 * per-id URIs, and columns for vehicle data, device and sensor positions, battery, console and
 * wiring details, notes and a damage counter. Fields.ALL_COLUMNS feeds both getEntityColumnMap and
 * getAllFields, which qualify each column with PATH and alias it back to its bare name. Only
 * columns listed in that array reach the generated select terms.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class ValidationDocumentContract {
	private ValidationDocumentContract() {
		throw new AssertionError();
	}

	public final static String PATH = "validation";
	public final static Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public final static Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon().appendPath(PATH).build();

	public final static String DELETED_IMAGE_VALUE = "deleted";

	//INNER CLASS
	public static final class Fields {

		public static final String ID = "_id";
		/**
		 * The constant OPERATION_CODE holds the column name "documentCode", so map keys and
		 * aliases use "documentCode", not the constant's name.
		 */
		public static final String OPERATION_CODE = "documentCode";
		public static final String VIN = "vin";
		public static final String VEHICLE_FUEL = "vehicleFuel";
		public static final String KM = "km";
		public static final String VEHICLE_COLOR = "vehicleColor";

		public static final String DEVICE_POSITION = "devicePosition";
		public static final String SENSOR_POSITION = "sensorPosition";

		public static final String POSITIVE_BATTERY = "positiveBattery";
		public static final String POSITIVE_CABLE_PRIMARY_COLOR = "positiveCablePrimaryColor";
		public static final String POSITIVE_CABLE_SECONDARY_COLOR = "positiveCableSecondaryColor";
		public static final String POSITIVE_CONNECTOR = "positiveConnector";
		public static final String POSITIVE_PIN = "positivePin";

		public static final String CONSOLE_CABLE_PRIMARY_COLOR = "consoleCablePrimaryColor";
		public static final String CONSOLE_CABLE_SECONDARY_COLOR = "consoleCableSecondaryColor";
		public static final String CONSOLE_CONNECTOR = "consoleConnector";
		public static final String CONSOLE_PIN = "consolePin";

		public static final String NEGATIVE_BATTERY = "negativeBattery";

		public static final String STARTER_BLOCK_INSTALLED = "starterBlockInstalled";
		public static final String NOTES = "notes";
		public static final String LAST_DAMAGE_NUM = "lastDamageNum";
		public static final String PLATE_NUMBER = "plateNumber";
		/**
		 * The order of this array sets the order of terms in getAllFields. It holds 21 names.
		 */
		public final static String[] ALL_COLUMNS = new String[]{ID,
				OPERATION_CODE,
				VIN,
				VEHICLE_FUEL,
				KM,
				VEHICLE_COLOR,
				DEVICE_POSITION,
				SENSOR_POSITION,

				POSITIVE_BATTERY,
				POSITIVE_CABLE_PRIMARY_COLOR,
				POSITIVE_CABLE_SECONDARY_COLOR,
				POSITIVE_CONNECTOR,
				POSITIVE_PIN,

				CONSOLE_CABLE_PRIMARY_COLOR,
				CONSOLE_CABLE_SECONDARY_COLOR,
				CONSOLE_CONNECTOR,
				CONSOLE_PIN,

				NEGATIVE_BATTERY,
				STARTER_BLOCK_INSTALLED,
				NOTES,
				LAST_DAMAGE_NUM
		};
	}

	/**
	 * An id of 12 yields the collection URI with the segment "12" appended. The id goes through
	 * String.valueOf, so a negative id keeps its sign.
	 */
	public static Uri getSingleItemUri(int id) {
		return ALL_ELEMENTS_URI.buildUpon().appendPath(String.valueOf(id)).build();
	}

	/**
	 * Returns a new HashMap on each call, keyed by bare column name, e.g. "km" maps to
	 * "validation.km as km".
	 */
	public static Map<String, String> getEntityColumnMap() {
		Map<String, String> tableValues = new HashMap<>();
		for (String value : Fields.ALL_COLUMNS) {
			tableValues.put(value, PATH + "." + value + " as " + value);
		}
		return tableValues;
	}

	/**
	 * Builds the string by repeated concatenation, then drops the final comma with substring. The
	 * result begins "validation._id as _id,validation.documentCode as documentCode" and ends with
	 * the lastDamageNum term.
	 */
	public static String getAllFields() {
		String result = "";
		for (String value : Fields.ALL_COLUMNS) {
			result += PATH + "." + value + " as " + value + ",";
		}
		return result.substring(0, result.length() - 1);
	}
}
