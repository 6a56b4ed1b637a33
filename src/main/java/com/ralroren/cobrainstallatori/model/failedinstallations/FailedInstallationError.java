package com.ralroren.cobrainstallatori.model.failedinstallations;

/**
 * An error of a failed activation. The server sends the code; the descriptions shown come from
 * FailedInstallationDetailActivity.KEY_ERRORS, built from the string resources.
 */
public class FailedInstallationError {

	private String errorCode;
	private String shortDescription;
	private String longDescription;

	public FailedInstallationError() {
		super();
	}

	public FailedInstallationError(String errorCode, String shortDescription, String longDescription) {
		super();
		this.errorCode = errorCode;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
}
