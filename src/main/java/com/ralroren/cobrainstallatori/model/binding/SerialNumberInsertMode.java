/*
 * Lists the two ways a serial number is entered, by hand or by scanning; each code equals its
 * constant's name.
 */
package com.ralroren.cobrainstallatori.model.binding;

public enum SerialNumberInsertMode {

    MANUAL("MANUAL"), SCAN("SCAN");

    private String code;

    private SerialNumberInsertMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
