package com.ralroren.cobrainstallatori.network.exception;

/**
 * Exception fired when login credential check fails
 * 
 */
public class WrongLoginException extends WebServiceException {

    /**
     * Default constructor with message
     *
     * @param message the exception message
     */
    public WrongLoginException(String message) {

        // Only constructor, so every throw must supply its own message.
        super(message);
    }

}
