/*
 * Two phase kinds, each with an integer code. getFromCode scans the values in order and throws
 * IllegalArgumentException for any code other than 0 or 1.
 */
package com.ralroren.cobrainstallatori.model.phases;

public enum PhaseType {

    NORMAL(0), CALL_BACK_OFFICE(1);

    private int code;

    PhaseType(int i) {
        this.code = i;
    }

    public static PhaseType getFromCode(int code) {
        for (PhaseType status : values()
                ) {
            if (status.code == code) {
                return status;
            }
        }

        throw new IllegalArgumentException("PhaseType with code " + code + " does not exist");
    }

    public boolean isCallBackoffice() {
        return this == CALL_BACK_OFFICE;
    }
}
