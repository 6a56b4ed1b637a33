/*
 * Supplies one list row for a shipping device to ShippingDetailListAdapter. getView() inflates the
 * row layout only for a new view, keeps a ViewHolder in the view's tag, and recovers it from the
 * tag when a view is recycled. bind() then writes the device's serial number and type into the
 * holder.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.shippings.ShippingDevice;

public class ShippingDeviceListItem implements ShippingDetailListAdapter.Item{

    protected final ShippingDevice shippingDevice;

    public ShippingDeviceListItem(ShippingDevice shippingDevice){
        this.shippingDevice = shippingDevice;
    }
    @Override
    public int getViewType() {
        // Always reports row kind 0 to the adapter.
        return 0;
    }

    @Override
    public String getSerialNumber(){
        return shippingDevice.getSerialNumber();
    }

    @Override
    public View getView(int position, LayoutInflater inflater, View convertView) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shipping_detail_device_list_row, null);

            holder.serialNumber = convertView.findViewById(R.id.shippingDevice_serialNumber);
            holder.deviceType = convertView.findViewById(R.id.shippingDevice_deviceType);
            holder.scannedSerialNumber = convertView.findViewById(R.id.shippingDevice_scannedSerialNumber);

            // The else branch reads this tag back, so a recycled view must have been created by
            // this branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bind(holder);
        return convertView;
    }

    /**
     * Protected so subclasses can change the binding. Here the scanned-serial view is set
     * INVISIBLE, which hides it but keeps its space in the row.
     */
    protected void bind(ViewHolder holder) {
        holder.serialNumber.setText(shippingDevice.getSerialNumber());
        holder.deviceType.setText(shippingDevice.getDeviceType());

        holder.scannedSerialNumber.setVisibility(View.INVISIBLE);
    }

    public static class ViewHolder {
        TextView serialNumber;
        TextView deviceType;
        View scannedSerialNumber;
    }
}
