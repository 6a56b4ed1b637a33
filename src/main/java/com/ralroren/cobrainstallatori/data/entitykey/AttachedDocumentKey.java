package com.ralroren.cobrainstallatori.data.entitykey;

/**
 * Two-part key: a long operation code and a text document name. equals and hashCode are not
 * overridden, so keys compare by reference.
 */
public class AttachedDocumentKey {

	public AttachedDocumentKey() {
	}

	public AttachedDocumentKey(long operationCode, String attachedDocumentName) {

		this.operationCode = operationCode;
		this.attachedDocumentName = attachedDocumentName;
	}

	/**
	 * Denominatore per la chiave nella colonna di tipo long
	 */
	private long operationCode;
	/**
	 * Denominatore per la chiave nella colonna di tipo text
	 */
	private String attachedDocumentName;

	public long getOperationCode() {

		return this.operationCode;

	}

	public void setOperationCode(long operationCode) {

		this.operationCode = operationCode;
	}

	public String getAttachedDocumentName() {

		return this.attachedDocumentName;

	}

	public void setAttachedDocumentName(String attachedDocumentName) {

		this.attachedDocumentName = attachedDocumentName;
	}

}
