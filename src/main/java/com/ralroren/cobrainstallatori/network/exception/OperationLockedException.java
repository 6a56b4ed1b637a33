package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when an operation is locked
 * 
 */
public class OperationLockedException extends WebServiceException {

    /**
     * Default constructor
     */
    public OperationLockedException() {

        // Default text used when the server gives no description to pass along.
        super("Operation locked");
    }

    /**
     * Default constructor with message
     * 
     * @param message the exception message
     */
    public OperationLockedException(String message) {

        // Lets the server's own description replace the fixed default text.
        super(message);
    }

}
