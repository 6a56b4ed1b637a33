/*
 * Groups a vehicle registration document, a loan-for-user contract document and a Vehicle under
 * one type label, using plain accessors with no checks.
 */
package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;

public class AttachedImages {

    private QualityAttachedDocument vehicleRegistration;
    private QualityAttachedDocument loanForUserContract;
    private Vehicle vehicle;
    /**
     * Starts as the literal "non definito" rather than null, so getType returns that text until
     * setType is called; setType(null) is accepted.
     */
    private String type = "non definito";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public QualityAttachedDocument getVehicleRegistration() {
        return vehicleRegistration;
    }

    public void setVehicleRegistration(QualityAttachedDocument vehicleRegistration) {
        this.vehicleRegistration = vehicleRegistration;
    }

    public QualityAttachedDocument getLoanForUserContract() {
        return loanForUserContract;
    }

    public void setLoanForUserContract(QualityAttachedDocument loanForUserContract) {
        this.loanForUserContract = loanForUserContract;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
