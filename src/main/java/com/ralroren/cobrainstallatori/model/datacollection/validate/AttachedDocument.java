/*
 * Stores one attached document: its file name, document name, file URL, storage library path,
 * notes, image content as a string, damage type and whether it answers a requested document. Five
 * transient fields also keep in-memory state: a display flag, a checked flag, the operation code,
 * the attachment type and whether the document came from the server. Every method is a plain
 * accessor with no checks, so calls can come in any order and nulls are stored as given.
 */
package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.model.datacollection.attachment.DamageType;

public class AttachedDocument {

    private DamageType damageType;

    public DamageType getDamageType() {
        return damageType;
    }

    public void setDamageType(DamageType damageType) {
        this.damageType = damageType;
    }

    private String requestedDocumentDescription;

    public String getRequestedDocumentDescription() {
        return requestedDocumentDescription;
    }

    public void setRequestedDocumentDescription(String requestedDocumentDescription) {
        this.requestedDocumentDescription = requestedDocumentDescription;
    }

    private boolean requestedDocument;

    public boolean isRequestedDocument() {
        return requestedDocument;
    }

    public void setRequestedDocument(boolean requestedDocument) {
        this.requestedDocument = requestedDocument;
    }

    private boolean fgSurvey;

    private String fileName;

    /**
     * The image content is held as a String rather than as a byte array.
     */
    private String byteImage;

    private String notes;

    private String documentName;

    private String fileUrl;
    
    private String sharepointDocLibraryPath;

    /**
     * This field and the other transient ones are left out by serializers that honor the keyword,
     * so they are not sent with the document and hold defaults after such a load.
     */
    private transient boolean displayImage;

    private transient boolean checked;

    private transient long operationCode;

    /**
     * Defaults to NORMAL, so a new document is not a damage attachment until setType(DAMAGE) is
     * called; setType(null) is accepted.
     */
    private transient AttachedDocumentType type = AttachedDocumentType.NORMAL;

    public AttachedDocument(){
    	
    }
    
    /**
     * Sets only the description; requestedDocument stays false and requestedDocumentId stays null
     * until they are set.
     */
    public AttachedDocument(String requestedDocumentDescription){
    	this.requestedDocumentDescription = requestedDocumentDescription;
    }

    public boolean isFgSurvey() {
        return fgSurvey;
    }

    public void setFgSurvey(boolean fgSurvey) {
        this.fgSurvey = fgSurvey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getByteImage() {
        return byteImage;
    }

    public void setByteImage(String byteImage) {
        this.byteImage = byteImage;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(long operationCode) {
        this.operationCode = operationCode;
    }

    public AttachedDocumentType getType() {
        return type;
    }

    public void setType(AttachedDocumentType type) {
        this.type = type;
    }

    /**
     * A boxed Long, so it can be null, unlike the primitive operationCode, which defaults to 0.
     */
    private Long documentId;

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    /**
     * Declared among the persisted fields but transient, so it is not carried in serialized data.
     */
    private transient boolean fromServer;

    private Long requestedDocumentId;

    public Long getRequestedDocumentId() {
        return requestedDocumentId;
    }

    public void setRequestedDocumentId(Long requestedDocumentId) {
        this.requestedDocumentId = requestedDocumentId;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public void setDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
    }

    public boolean isDisplayImage() {
        return displayImage;
    }

    public String getSharepointDocLibraryPath() {
        return sharepointDocLibraryPath;
    }

    public void setSharepointDocLibraryPath(String sharepointDocLibraryPath) {
        this.sharepointDocLibraryPath = sharepointDocLibraryPath;
    }
}
