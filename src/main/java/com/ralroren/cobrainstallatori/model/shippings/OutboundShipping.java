/*
 * Summarises a shipping with its status, recipient, courier and tracking data. It has only
 * getters, so its values cannot be changed through this class. ShippingStatus.parse reads its
 * status code and confirmation date to derive an enum state.
 */
package com.ralroren.cobrainstallatori.model.shippings;

public class OutboundShipping {

    private long shippingId;
    /**
     * Raw status code. ShippingStatus.parse matches "SNT" and "TOS" ignoring case and yields null
     * for any other value, including null.
     */
    private String shippingStatus;
    private String statusDescription;
    private String recipientName;
    /**
     * Date kept as a long number; ShippingStatus.parse treats 0 as unconfirmed, so a "TOS"
     * shipping with 0 here becomes TO_CONFIRM, and with any other value becomes READY_TO_SHIP.
     */
    private long confirmationDate;
    private String externalShippingId;
    private String transportDocumentCode;
    private long shippingDate;
    private String courier;
    private String trackingCode;
    private long expectedDeliveryDate;


    public long getShippingId() {
        return shippingId;
    }

    public String getShippingStatus() {
        return shippingStatus;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getRecipientName() {
        return recipientName;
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


}
