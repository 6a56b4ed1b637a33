/*
 * Carries an electrical check response: an obdCode string, a correlation id, and a nested result
 * holding a response type and a result message. The nested ElectricalCheckResponse is a non-static
 * inner class. Creating one therefore needs an existing QIelectricalCheckResponse, as in outer.new
 * ElectricalCheckResponse().
 */
package com.ralroren.cobrainstallatori.model.quality;

/**
 * Questo modello manda una risposta non ancora definitiva riguardo la
 * check del funzionamento della diagnostica (se è possibile comunicare con
 * l'obd o meno).
 */
public class QIelectricalCheckResponse {

    private String obdCode;
    private String correlationId;
    /**
     * Null until setElectricalCheckResponse runs, so callers must check it before reading the type
     * or message.
     */
    private ElectricalCheckResponse electricalCheckResponse;


    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public ElectricalCheckResponse getElectricalCheckResponse() {
        return electricalCheckResponse;
    }

    public void setElectricalCheckResponse(ElectricalCheckResponse electricalCheckResponse) {
        this.electricalCheckResponse = electricalCheckResponse;
    }

    public void setObdCode(String obdCode) { this.obdCode = obdCode; }

    public String getObdCode() { return this.obdCode; }


    public class ElectricalCheckResponse {
        /**
         * Holds OK, KO or WAIT. Both this field and message stay null until their setters run, and
         * nothing ties the type to the message.
         */
        private ElectricalCheckResponseType electricalCheckResponseType;
        private CheckDiagnosticResultMessageType message;

        public void setElectricalCheckResponseType(ElectricalCheckResponseType electricalCheckResponseType) {
            this.electricalCheckResponseType = electricalCheckResponseType;
        }

        public ElectricalCheckResponseType getElectricalCheckResponseType() {
            return electricalCheckResponseType;
        }

        public void setMessage(CheckDiagnosticResultMessageType message) { this.message = message; }

        public CheckDiagnosticResultMessageType getMessage() { return message; }
    }

}
