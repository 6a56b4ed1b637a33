package com.ralroren.cobrainstallatori.model;

import java.io.Serializable;

/**
 * A picture attached to a quality implementation or to a documents collection (panoramic,
 * position without/with cover, dongle installed, vehicle sides...). The picture itself travels as
 * base64 in byteImage.
 */
public class QualityAttachedDocument implements Serializable {

	private static final long serialVersionUID = -3318462290143766175L;

	/**
	 * Boxed, so null (no id assigned) stays distinct from 0.
	 */
	private Long documentId;
	private String documentName;
	private String fileName;
	private String fileUrl;
	private String byteImage;
	private String notes;
	private String sharepointDocLibraryPath;
	/**
	 * Keys of the stored picture: the practice and the picture type (PictureType file name). Not
	 * transient, so they survive the activity state (QualityImplementation is Serializable).
	 */
	private long operationCode;
	private String name;

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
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

	public String getSharepointDocLibraryPath() {
		return sharepointDocLibraryPath;
	}

	public void setSharepointDocLibraryPath(String sharepointDocLibraryPath) {
		this.sharepointDocLibraryPath = sharepointDocLibraryPath;
	}

	public long getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(long operationCode) {
		this.operationCode = operationCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
