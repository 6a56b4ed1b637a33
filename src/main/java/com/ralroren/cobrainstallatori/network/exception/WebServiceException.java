package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when a web service call ends with an application error, or when its
 * request or response cannot be handled.
 * 
 */
public class WebServiceException extends Exception {

    /** The error code (the server's error type, or the message itself when no type is given) */
    private final String errorCode;
    /** The description as returned by the server */
    private final String description;

    /**
     * Default constructor with message
     * 
     * @param message the exception message, also used as error code and description
     */
    public WebServiceException(String message) {

        super(message);
        this.errorCode = message;
        this.description = message;
    }

    /**
     * Constructor for an error reported by the server
     * 
     * @param errorCode the error type as returned by the server (e.g. E10)
     * @param description the description as returned by the server
     */
    public WebServiceException(String errorCode, String description) {

        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    /**
     * Get the error code
     * 
     * @return the error code
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Get the description as returned by the server
     * 
     * @return the description
     */
    public String getDescription() {
        return description;
    }

}
