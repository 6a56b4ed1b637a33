/*
 * Carries one communication note string in a mutable bean with a single getter and setter.
 */
package com.ralroren.cobrainstallatori.model.maintenances;

public class MaintenanceCommunicationNote {
    private String communicationNote;

    public String getCommunicationNote() {
        return communicationNote;
    }

    public void setCommunicationNote(String communicationNote) {
        this.communicationNote = communicationNote;
    }
}
