package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when a response parsing phase fails
 * 
 */
public class ResponseValidationException extends Exception {

    /**
     * Default constructor
     * 
     * @param message the exception message
     */
    public ResponseValidationException(String message) {

        // Extends Exception directly, so a catch of ResourceRequestException does not catch it.
        super(message);
    }

}
