/*
 * Lists whether a submitted serial number is checked or saved; each code equals its constant's
 * name.
 */
package com.ralroren.cobrainstallatori.model.binding;

public enum SerialNumberSubmitType {

    CHECK("CHECK"), SAVE("SAVE");

    private String code;

    private SerialNumberSubmitType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
