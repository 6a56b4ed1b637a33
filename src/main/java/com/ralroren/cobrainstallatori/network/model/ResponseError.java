package com.ralroren.cobrainstallatori.network.model;

/**
 * Model a Error response
 * 
 */
public class ResponseError {

    /** Code identifying a login attempt error */
    private final static String CODE_LOGIN_ERROR = "E03";
    /** Code identifying an authentication needed error */
    private final static String CODE_AUTHENTICATION_REQUIRED_ERROR = "E05";
    /** Code identifying a session expired error */
    private final static String CODE_SESSION_EXPIRED_ERROR = "E02";
    /** Code identifying an operation locked error */
    private final static String CODE_OPERATION_LOCKED_ERROR = "E08";
    /** The type as returned by the server */
    private String type;
    /** The description as returned by the server */
    private String description;

    /**
     * Get The type as returned by the server
     * 
     * @return the type The type as returned by the server
     */
    public String getType() {
        return type;
    }

    /**
     * Set The type as returned by the server
     * 
     * @param assignedType the type to set The type as returned by the server
     */
    public void setType(String assignedType) {
        this.type = assignedType;
    }

    /**
     * Get The description as returned by the server
     * 
     * @return the description The description as returned by the server
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set The description as returned by the server
     * 
     * @param assignedDescription the description to set The description as returned by the server
     */
    public void setDescription(String assignedDescription) {
        this.description = assignedDescription;
    }

    /**
     * Return true if the error is a login error.
     * 
     * @return true if the error is a login error
     */
    public boolean isLoginError() {

        // Case-sensitive exact match. A null type never matches any of the error checks.
        return ((type != null) && type.equals(CODE_LOGIN_ERROR));
    }

    /**
     * Return true if the error is an authentication required error
     * 
     * @return true if the error is an authentication required error
     */
    public boolean isAuthenticationRequiredError() {

        return ((type != null) && type.equals(CODE_AUTHENTICATION_REQUIRED_ERROR));
    }

    /**
     * Return true if the error is a session expired error
     * 
     * @return true if the error is a session expired error
     */
    public boolean isSessionExpiredError() {

        return ((type != null) && type.equals(CODE_SESSION_EXPIRED_ERROR));
    }

    /**
     * Return true if the error is an operation locked error
     * 
     * @return true if the error is an operation locked error
     */
    public boolean isOperationLockedError() {

        return ((type != null) && type.equals(CODE_OPERATION_LOCKED_ERROR));
    }

    @Override
    public String toString() {

        // Missing fields print as "null", e.g. a response with only type E02 gives "null (E02)".
        return (description + " (" + type + ")");
    }

}
