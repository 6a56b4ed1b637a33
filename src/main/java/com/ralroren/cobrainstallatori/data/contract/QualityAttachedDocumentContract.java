/*
 * Describes the quality_attached_document table: its ten column names, content URIs built on
 * Contract.ROOT_CONTENT_URI, and helpers that render Fields.ALL_COLUMNS as an aliased select list
 * or a name-to-term map.
 */
package com.ralroren.cobrainstallatori.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is not final, yet the throwing private constructor still prevents any instance.
 */
public class QualityAttachedDocumentContract {
    public static final class Fields {

        public static final String ID = BaseColumns._ID;
        public static final String NAME = "name";
        public static final String FILE_NAME = "fileName";
        public static final String OPERATION_CODE = "operationCode";
        public static final String NOTES = "notes";
        public static final String DOCUMENT_ID = "documentId";
        public static final String DOCUMENT_NAME = "documentName";
        public static final String FILE_URL = "fileUrl";
        public static final String FG_SURVEY = "fgSurvey";
        public static final String SHAREPOINT_DOC_LIBRARY_PATH = "sharepointDocLibraryPath";

        /**
         * This order fixes the order of getAllFields' output; the map built later keeps none.
         */
        public static final String[] ALL_COLUMNS = new String[]{
            ID,
            NAME,
            FILE_NAME,
            OPERATION_CODE,
            NOTES,
            DOCUMENT_ID,
            DOCUMENT_NAME,
            FILE_URL,
            FG_SURVEY,
            SHAREPOINT_DOC_LIBRARY_PATH
        };
    }

    public static final String PATH = "quality_attached_document";

    public static final Uri ALL_ELEMENTS_URI = Contract.ROOT_CONTENT_URI.buildUpon()
            .appendPath(PATH)
            .build();

    /**
     * Gives .../quality_attached_document/quality_attached_document, distinct from
     * getSingleItemUri's numeric item path.
     */
    public static final Uri ONE_ELEMENT_URI = ALL_ELEMENTS_URI.buildUpon()
            .appendPath(PATH)
            .build();


    private QualityAttachedDocumentContract() {
        throw new AssertionError();
    }




    public static Uri getSingleItemUri(int itemId) {
        return ALL_ELEMENTS_URI.buildUpon()
                .appendPath(String.valueOf(itemId))
                .build();
    }

    /**
     * Each term reads like quality_attached_document.fileUrl as fileUrl, so result column names
     * lose the long prefix; the final substring cuts the trailing comma.
     */
    public static String getAllFields() {
        String fields = "";
        for (String column : Fields.ALL_COLUMNS) {
            fields = fields + "quality_attached_document." + column + " as " + column + ",";
        }
        fields = fields.substring(0, fields.length() - 1); // drop last comma
        return fields;
    }

    /**
     * Builds ten entries, each bare column name mapped to its aliased term, matching getAllFields
     * term for term.
     */
    public static Map<String, String> getEntityColumnMap() {
        Map<String, String> columnMap = new HashMap<>();

        for (String column : Fields.ALL_COLUMNS) {
            columnMap.put(column, "quality_attached_document." + column + " as " + column);
        }

        return columnMap;
    }
}
