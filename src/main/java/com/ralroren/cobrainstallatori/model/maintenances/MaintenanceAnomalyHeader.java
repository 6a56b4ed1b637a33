package com.ralroren.cobrainstallatori.model.maintenances;

/**
 * Holds the title of a section (anomalies, errors) in a detail list, which is null until set.
 */
public class MaintenanceAnomalyHeader {
    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
