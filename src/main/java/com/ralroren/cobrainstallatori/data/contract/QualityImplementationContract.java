/*
 * Describes the quality table for SQL and content-URI access. It holds column names that mix
 * camelCase and snake_case strings, content URIs built on Contract.ROOT_CONTENT_URI, a string
 * marker value, and helpers that render Fields.ALL_COLUMNS as a qualified select list or a
 * name-to-term map. Both helpers walk the same array, so it alone sets which columns they cover
 * and the order of the select list.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class QualityImplementationContract {
    public static final class Fields {

        public static final String ID = BaseColumns._ID;
        public static final String OPERATION_CODE = "operationCode";
        /**
         * Column strings go into the SQL verbatim, so equipment_presence_code keeps its
         * underscores while deviceOn or notes do not; changing a string changes the column
         * queried.
         */
        public static final String EQUIPMENT_PRESENCE_CODE = "equipment_presence_code";
        public static final String POSITION_CODE = "position_code";
        public static final String MODEL_ID = "model_id";
        public static final String MODEL_DESCRIPTION = "model_description";
        public static final String MODEL_YEAR = "model_year";
        public static final String MODEL_AVAILABLE_TO_SURVEY = "model_available_to_survey";
        public static final String FG_MANUAL_MODEL = "fgManualModel";
        public static final String DONGLE_STABILITY = "dongleStability";
        public static final String AESTHETIC_RESULT = "aestheticResult";
        public static final String EASY_INSTALLATION = "easyInstallation";
        public static final String RESEALABLE_COVER = "resealableCover";
        public static final String DEVICE_ON = "deviceOn";
        public static final String NOTES = "notes";
        public static final String FG_REGISTRATION_NOT_NECESSARY = "fgRegistrationNotNecessary";
        /**
         * The constant says SHORTS but the column string is installation4ShortBeeps; refer to the
         * constant rather than retyping the text.
         */
        public static final String INSTALLATION_4_SHORTS_BEEPS = "installation4ShortBeeps";
        public static final String INSTALLATION_ECU_ERRORS = "installationECUErrors";
        public static final String INSTALLATION_LONG_BEEP = "installationLongBeep";
        public static final String INSTALLATION_SHORT_BEEP = "installationShortBeep";
        public static final String OBD_QUALITY_IMPLEMENTATION_CODE = "obd_quality_implementation_code";
        public static final String ACTIVATION_COMPLETED = "activationCompleted";
        public static final String CABLING_TYPE = "cabling_type";
        public static final String OBD_SUPPORTED = "obd_supported";
        public static final String DIAGNOSTIC_CHECK = "diagnostic_check";

        /**
         * The order differs from the declarations above: DEVICE_ON follows
         * OBD_QUALITY_IMPLEMENTATION_CODE here, and getAllFields emits this array order.
         */
        public static final String[] ALL_COLUMNS = new String[]{
            ID,
            OPERATION_CODE,
            EQUIPMENT_PRESENCE_CODE,
            POSITION_CODE,
            MODEL_ID,
            MODEL_DESCRIPTION,
            MODEL_YEAR,
            MODEL_AVAILABLE_TO_SURVEY,
            FG_MANUAL_MODEL,
            DONGLE_STABILITY,
            AESTHETIC_RESULT,
            EASY_INSTALLATION,
            RESEALABLE_COVER,
            NOTES,
            FG_REGISTRATION_NOT_NECESSARY,
            INSTALLATION_4_SHORTS_BEEPS,
            INSTALLATION_ECU_ERRORS,
            INSTALLATION_LONG_BEEP,
            INSTALLATION_SHORT_BEEP,
            OBD_QUALITY_IMPLEMENTATION_CODE,
            DEVICE_ON,
            ACTIVATION_COMPLETED,
            CABLING_TYPE,
            OBD_SUPPORTED,
            DIAGNOSTIC_CHECK
        };
    }

    /**
     * The path and the SQL prefix are both quality, not the class name.
     */
    public static final String PATH = "quality";

    public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Resolves to .../quality/quality; getSingleItemUri(9) instead gives .../quality/9.
     */
    public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath(PATH)
            .build();

    private QualityImplementationContract() {
        throw new AssertionError();
    }

    /**
     * Holds the text deleted; compare through this constant so the marker is defined in one place.
     */
    public static final String DELETED_IMAGE_VALUE = "deleted";

    public static Uri getSingleItemUri(int itemId) {
        return ALL_ELEMENTS_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }

    /**
     * With 25 columns this builds 25 terms, from quality._id as _id to quality.diagnostic_check as
     * diagnostic_check, by repeated concatenation, then cuts the final comma.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "quality." + column + " as " + column + ",";
        }
        fields = fields.substring(0, fields.length() - 1); // drop last comma
        return fields;
    }

    /**
     * Holds the same 25 aliased terms keyed by bare name; as a HashMap it drops the array order.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "quality." + column + " as " + column);
        }

        return columnMap;
    }
}
