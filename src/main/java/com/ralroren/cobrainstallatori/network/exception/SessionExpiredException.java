package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when communication request failed due to expired session
 * 
 */
public class SessionExpiredException extends WebServiceException {

    /**
     * Default constructor
     */
    public SessionExpiredException() {

        // Default text used when no server description is available.
        super("Session Expired");
    }

    /**
     * Default constructor with message
     * 
     * @param message the exception message
     */
    public SessionExpiredException(String message) {

        // Replaces the default text with the caller's message.
        super(message);
    }

}
