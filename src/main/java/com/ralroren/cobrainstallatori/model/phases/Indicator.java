package com.ralroren.cobrainstallatori.model.phases;

/**
 * A reading sent back with a command result (ignition key, satellites, battery voltage).
 */
public class Indicator {

    private IndicatorType indicatorType;
    private String value;

    public IndicatorType getIndicatorType() {
        return indicatorType;
    }

    public void setIndicatorType(IndicatorType indicatorType) {
        this.indicatorType = indicatorType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
