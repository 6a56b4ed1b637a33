/*
 * Holds the outcome of a binding check: a response code, a serial number, a data matrix string and
 * a list of attributes, set through the constructor or the setters. Equality and hashing look only
 * at the serial number and the data matrix, so two results with different response codes or
 * attribute lists still count as equal.
 */
package com.ralroren.cobrainstallatori.model.binding;

import java.util.List;

public class BindingCheckResult {

    private String serialNumber;
    private String responseCode;
    private String dataMatrix;
    private List<Attribute> listAttributes;

    // costruttori
    public BindingCheckResult() {
    }

    /**
     * The arguments come in a different order from the field declarations, with responseCode first
     * and serialNumber second.
     */
    public BindingCheckResult(String responseCode, String serialNumber, String dataMatrix, List<Attribute> listAttributes) {
        this.responseCode = responseCode;
        this.serialNumber = serialNumber;
        this.dataMatrix = dataMatrix;
        this.listAttributes = listAttributes;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getDataMatrix() {
        return dataMatrix;
    }

    public void setDataMatrix(String dataMatrix) {
        this.dataMatrix = dataMatrix;
    }

    public List<Attribute> getListAttributes() {
        return listAttributes;
    }

    public void setListAttributes(List<Attribute> listAttributes) {
        this.listAttributes = listAttributes;
    }

    /**
     * Two results are equal when serialNumber and dataMatrix both match, a null field matching
     * only null; responseCode and listAttributes play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BindingCheckResult that = (BindingCheckResult) o;

        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
            return false;
        return dataMatrix != null ? dataMatrix.equals(that.dataMatrix) : that.dataMatrix == null;

    }

    /**
     * Combines the same two fields as equals, a null field counting as 0: serial "a" with a null
     * data matrix gives 97 * 31 + 0 = 3007. Changing either field while the object is a hash set
     * member or map key changes this value.
     */
    @Override
    public int hashCode() {
        int result = serialNumber != null ? serialNumber.hashCode() : 0;
        result = 31 * result + (dataMatrix != null ? dataMatrix.hashCode() : 0);
        return result;
    }
}
