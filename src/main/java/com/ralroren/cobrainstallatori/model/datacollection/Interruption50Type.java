/*
 * Lists two interruption points, the fuse box and the ignition switch; each code equals its
 * constant's name.
 */
package com.ralroren.cobrainstallatori.model.datacollection;

public enum Interruption50Type {
    FUSEBOX("FUSEBOX"),IGNITION_SWITCH("IGNITION_SWITCH");

    private String code;

    private Interruption50Type(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
