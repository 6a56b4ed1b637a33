/*
 * Models a command's state: a Status, a correlation id and a list of Indicator values. Status
 * converts between enum constants and their strings, and getStatus reports a status that was never
 * set as INACTIVE, so callers need no null check.
 */
package com.ralroren.cobrainstallatori.model.phases;

import java.util.List;

public class Command {
    public enum Status {
        INACTIVE("INACTIVE"),
        IN_PROGRESS("IN_PROGRESS"),
        KO("KO"),
        OK("OK"),
        TIMEOUT_EXCEEDED("TIMEOUT_EXCEEDED");

        private String fieldName;

        Status(String s) {
            this.fieldName = s;
        }

        public String getFieldName() {
            return fieldName;
        }

        /**
         * Scans the constants in order and compares each field name exactly, case included. Null
         * or unknown text throws IllegalArgumentException instead of returning null; e.g. "ok"
         * throws while "OK" returns OK.
         */
        public static Status getFromString(String s) {
            for (Status status : values()
                    ) {
                if (status.getFieldName().equals(s)) {
                    return status;
                }
            }

            throw new IllegalArgumentException("Valore " + s + " non permesso per l'enum Command.Status");
        }

        public boolean isOK() {
            return this == OK;
        }

        public boolean isKO() {
            return this == KO;
        }
    }

    private Status status;
    private String correlationId;
    private List<Indicator> indicators;

    public Status getStatus() {
        // A null field reads back as INACTIVE, even right after setStatus(null).
        return status == null ? Status.INACTIVE : status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public List<Indicator> getIndicators() {
        return indicators;
    }

    public void setIndicators(List<Indicator> indicators) {
        this.indicators = indicators;
    }
}
