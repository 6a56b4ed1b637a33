/*
 * List item for a scanned shipping device: it binds exactly like ShippingDeviceListItem, then
 * shows the holder's scanned serial number view.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.view.View;

import com.ralroren.cobrainstallatori.model.shippings.ShippingDevice;

public class ScannedShippingDeviceListItem extends ShippingDeviceListItem {
    public ScannedShippingDeviceListItem(ShippingDevice shippingDevice) {
        super(shippingDevice);
    }

    @Override
    protected void bind(ViewHolder holder) {
        // The parent binding runs first, so the visibility set below takes effect after it.
        super.bind(holder);

        holder.scannedSerialNumber.setVisibility(View.VISIBLE);
    }
}
