package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when resource requests attempt fails.
 * 
 */
public class ResourceRequestException extends Exception {

    /**
     * Default constructor
     * 
     * @param message the exception message
     */
    public ResourceRequestException(String message) {

        // Checked exception: callers must catch it or declare it.
        super(message);
    }

}
