package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when communication request failed due to an authentication process required
 * 
 */
public class ForbiddenException extends WebServiceException {

    /**
     * Default constructor
     */
    public ForbiddenException() {

        // Fixed default text. The message constructor below replaces it entirely rather than
        // appending to it.
        super("Forbidden : Authentication required to access this resource");
    }

    /**
     * Default constructor with message
     * 
     * @param message the exception message
     */
    public ForbiddenException(String message) {

        // The caller's message is used as is, without the default prefix.
        super(message);
    }

}
