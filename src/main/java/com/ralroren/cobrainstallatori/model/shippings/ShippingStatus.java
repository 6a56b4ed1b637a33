/*
 * Enum states of a shipping, derived from a raw status code and a confirmation date rather than
 * stored directly.
 */
package com.ralroren.cobrainstallatori.model.shippings;

public enum  ShippingStatus {
    TO_CONFIRM,
    READY_TO_SHIP,
    SHIPPED;



    public static ShippingStatus parse(final Shipping shipping){
        return parse(shipping.getShippingStatus(), shipping.getConfirmationDate());
    }


    public static ShippingStatus parse(final OutboundShipping shipping){
        return parse(shipping.getShippingStatus(), shipping.getConfirmationDate());
    }

    /**
     * "SNT" gives SHIPPED whatever the date. "TOS" is split by the date: non-zero gives
     * READY_TO_SHIP and 0 gives TO_CONFIRM. Any other code, or null, returns null, so callers must
     * handle a null result.
     */
    private static ShippingStatus parse(final String shippingStatus, final long confirmationDAte){

        if ("SNT".equalsIgnoreCase(shippingStatus)){
            return ShippingStatus.SHIPPED;
        } else if ("TOS".equalsIgnoreCase(shippingStatus)){

            if (confirmationDAte != 0)
                return ShippingStatus.READY_TO_SHIP;
            else
                return ShippingStatus.TO_CONFIRM;

        }
        return null;

    }


}
