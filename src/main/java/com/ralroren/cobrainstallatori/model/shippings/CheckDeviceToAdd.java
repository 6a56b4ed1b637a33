/*
 * Holds the outcome of a check as a yes/no flag plus a message; both setters return the same
 * instance, so a result can be built in one chained expression.
 */
package com.ralroren.cobrainstallatori.model.shippings;

public class CheckDeviceToAdd {

    private boolean outcome;
    private String message;

    public boolean isOutcome() {
        return outcome;
    }

    public CheckDeviceToAdd setOutcome(boolean outcome) {
        this.outcome = outcome;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CheckDeviceToAdd setMessage(String message) {
        this.message = message;
        return this;
    }

}
