/*
 * Immutable result of a login attempt: whether a password change is required and an error message,
 * both fixed at construction and read back only through getters.
 */
package com.ralroren.cobrainstallatori.feature.login;

public class LoginTaskModel {
    private final boolean fgPasswordChangeRequired;
    private final String errorMessage;

    public LoginTaskModel(boolean fgPasswordChangeRequired, String errorMessage) {
        this.fgPasswordChangeRequired = fgPasswordChangeRequired;
        this.errorMessage = errorMessage;
    }

    public boolean isFgPasswordChangeRequired() {
        return fgPasswordChangeRequired;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
