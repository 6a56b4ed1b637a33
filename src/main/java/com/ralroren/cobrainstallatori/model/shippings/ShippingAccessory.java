/*
 * Holds one accessory line of a shipping: a code, a display name and how many units are included.
 */
package com.ralroren.cobrainstallatori.model.shippings;

public class ShippingAccessory {

    private String accessoryCode;
    private String accessoryName;

    private int quantity;

    public String getAccessoryCode() {
        return accessoryCode;
    }

    public String getAccessoryName() {
        return accessoryName;
    }

    public int getQuantity() {
        return quantity;
    }
}
