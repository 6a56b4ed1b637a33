/*
 * Lists three indicator kinds, each carrying a field name identical to its constant name.
 */
package com.ralroren.cobrainstallatori.model.phases;

public enum IndicatorType {

    IGNITION_KEY_STATUS("IGNITION_KEY_STATUS"),
    SATELLITES("SATELLITES"),
    VEHICLE_BATTERY_VOLTAGE("VEHICLE_BATTERY_VOLTAGE");

    private String fieldName;

    IndicatorType(String s) {
        this.fieldName = s;
    }

    public String getFieldName() {
        return fieldName;
    }
}
