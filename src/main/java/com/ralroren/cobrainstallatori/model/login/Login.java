/*
 * Collects the credentials, device details, chosen organization and language of one login attempt.
 * The class has setters and no getters, so its values leave it only through serialization of the
 * private fields.
 */
package com.ralroren.cobrainstallatori.model.login;

/**
 * Body of the mosLogin request, serialized with Gson.
 */
public class Login {

	/**
	 * The field names are the JSON keys of the request body, so renaming one changes what the
	 * server receives; a field never set stays null, and Gson leaves null fields out of its output
	 * by default.
	 */
	private String username;
	private String password;
	private String deviceUUID;
	private String deviceAppVersion;
	private String organizationCode;
	private String languageCode;
	private String deviceToken;
	private String deviceOSType;
	private String deviceOSVersion;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public void setDeviceAppVersion(String deviceAppVersion) {
		this.deviceAppVersion = deviceAppVersion;
	}

	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setDeviceOSType(String deviceOSType) {
		this.deviceOSType = deviceOSType;
	}

	public void setDeviceOSVersion(String deviceOSVersion) {
		this.deviceOSVersion = deviceOSVersion;
	}
}
