/*
 * Identifies one device in a shipping by serial number, data matrix and type. Each setter returns
 * the same instance, so a device can be built by chaining calls.
 */
package com.ralroren.cobrainstallatori.model.shippings;

public class ShippingDevice {

    private String serialNumber;
    private String dataMatrix;
    private String deviceType;

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Only assigns the field; no format or null check is made.
     */
    public ShippingDevice setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public String getDataMatrix() {
        return dataMatrix;
    }

    public ShippingDevice setDataMatrix(String dataMatrix) {
        this.dataMatrix = dataMatrix;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ShippingDevice setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }
}
