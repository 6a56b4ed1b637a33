/*
 * Describes a shipping in full: status, confirmation and transport data, delivery state, sender,
 * recipient address, and the devices and accessories it contains. It has only getters, so its
 * fields cannot be set through this class. ShippingStatus.parse(Shipping) combines its status code
 * with its confirmation date to derive an enum state.
 */
package com.ralroren.cobrainstallatori.model.shippings;

import java.util.List;

public class Shipping {

    private long shippingId;
    /**
     * Raw status code, not an enum; pass the whole object to ShippingStatus.parse to get
     * TO_CONFIRM, READY_TO_SHIP, SHIPPED or null.
     */
    private String shippingStatus;
    private String statusDescription;

    /**
     * Kept as a long like the date fields, although it is a count.
     */
    private long minimumQuantityOfDevices;
    /**
     * Zero and non-zero matter here: with status "TOS", 0 parses to TO_CONFIRM and, for example,
     * any non-zero value parses to READY_TO_SHIP.
     */
    private long confirmationDate;
    private String externalShippingId;

    private String transportDocumentCode;
    private long shippingDate;
    private String courier;
    private String trackingCode;
    private long expectedDeliveryDate;

    private String fgDelivering;
    private long deliveryDate;
    private String sender;

    private String recipientName;
    private String recipientAddress;
    private String recipientCity;
    private String recipientDistrict;
    private String recipientZipCode;
    private String recipientCountry;

    /**
     * Nothing here creates these lists, so either getter may return null as well as an empty list;
     * callers should check before iterating.
     */
    private List<ShippingDevice> devices;
    private List<ShippingAccessory> accessories;

    public long getShippingId() {
        return shippingId;
    }

    public String getShippingStatus() {
        return shippingStatus;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public long getMinimumQuantityOfDevices() {
        return minimumQuantityOfDevices;
    }

    public long getConfirmationDate() {
        return confirmationDate;
    }

    public String getExternalShippingId() {
        return externalShippingId;
    }

    public String getTransportDocumentCode() {
        return transportDocumentCode;
    }

    public long getShippingDate() {
        return shippingDate;
    }

    public String getCourier() {
        return courier;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public long getExpectedDeliveryDate() {
        return expectedDeliveryDate;
    }

    public String getFgDelivering() {
        return fgDelivering;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public String getRecipientCity() {
        return recipientCity;
    }

    public String getRecipientDistrict() {
        return recipientDistrict;
    }

    public String getRecipientZipCode() {
        return recipientZipCode;
    }

    public String getRecipientCountry() {
        return recipientCountry;
    }

    public List<ShippingDevice> getDevices() {
        return devices;
    }

    public List<ShippingAccessory> getAccessories() {
        return accessories;
    }
}
