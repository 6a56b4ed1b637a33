package com.ralroren.cobrainstallatori.model;

/**
 * Result of a login: tells whether the password has to be changed.
 */
public class LoginResponse {

	/**
	 * Final, so it is set once at construction and never changes.
	 */
	private final boolean fgPasswordChangeRequired;

	public LoginResponse(boolean fgPasswordChangeRequired) {
		this.fgPasswordChangeRequired = fgPasswordChangeRequired;
	}

	
	public boolean isFgPasswordChangeRequired() {
		return fgPasswordChangeRequired;
	}
}
