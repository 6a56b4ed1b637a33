package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when communication with Apigee fails.
 * 
 */
public class ApigeeException extends ResourceRequestException {

    /**
     * Default constructor
     * 
     * @param message the exception message
     */
    public ApigeeException(String message) {

        // Checked through ResourceRequestException, so callers must catch or declare it.
        super(message);
    }

}
