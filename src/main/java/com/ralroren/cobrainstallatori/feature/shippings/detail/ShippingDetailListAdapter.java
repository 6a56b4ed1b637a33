/*
 * Builds the list rows for a shipping's devices and marks each row as scanned or not. setItems
 * rebuilds from scratch: one row per device of the shipping, scanned when its serial appears among
 * the stored or session serials, followed by a scanned row for each scanned serial that matches no
 * device. Callers read the rows back through contains, getScannedItems and getUnScannedItems, and
 * each row draws itself through Item.getView.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.shippings.Shipping;
import com.ralroren.cobrainstallatori.model.shippings.ShippingDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShippingDetailListAdapter extends BaseAdapter {

    /**
     * Rows in display order, replaced wholesale on each setItems.
     */
    private final List<Item> itemsList = new ArrayList<>();

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Item getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across rebuilds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        // Each row inflates or reuses its own view.
        return item.getView(position, LayoutInflater.from(parent.getContext()), convertView);
    }

    public void setItems(Shipping shipping, List<String> serialNumbers, List<String> tempSerialNumbers) {
        itemsList.clear();
        if (shipping == null) {
            notifyDataSetChanged();
            return;
        }
        // The LinkedHashSet merges duplicates across the stored and session lists and keeps
        // first-seen order; for example stored [A, B] and session [B, C] give {A, B, C}.
        final Set<String> scannedSerialNumbers = new LinkedHashSet<>();
        scannedSerialNumbers.addAll(serialNumbers);
        scannedSerialNumbers.addAll(tempSerialNumbers);

        final List<String> deviceSerialNumbers = new ArrayList<>();
        if (shipping.getDevices() != null) {
            for (ShippingDevice shippingDevice : shipping.getDevices()) {
                deviceSerialNumbers.add(shippingDevice.getSerialNumber());
                // Continuing the example, devices A and D give a scanned row for A and an
                // unscanned row for D.
                addShippingDevice(shippingDevice, scannedSerialNumbers.contains(shippingDevice.getSerialNumber()));
            }
        }

        List<String> missingItem = new ArrayList<>();
        // Scanned serials that match no device follow the device rows, so the example ends as A,
        // D, B, C, with B and C scanned.
        for (String scannedSerial : scannedSerialNumbers) {
            if (!deviceSerialNumbers.contains(scannedSerial)) {
                missingItem.add(scannedSerial);
            }
        }
        for (String missing : missingItem) {
            // These extra rows hold a bare ShippingDevice with only its serial number set.
            addShippingDevice(new ShippingDevice().setSerialNumber(missing), true);
        }
        notifyDataSetChanged();
    }

    public boolean contains(String serialNumber) {
        // A null or empty serial, or an empty list, is never reported as contained.
        if (serialNumber == null || serialNumber.isEmpty() || itemsList.isEmpty()) return false;
        for (Item item : itemsList) {
            if (serialNumber.equals(item.getSerialNumber()))
                return true;
        }
        return false;
    }

    public List<ShippingDeviceListItem> getUnScannedItems() {
        List<ShippingDeviceListItem> items = new ArrayList<>();
        for (Item item : itemsList) {
            // Rows are classified only by type: a ScannedShippingDeviceListItem counts as scanned,
            // and every row that addShippingDevice creates is a ShippingDeviceListItem.
            if (!(item instanceof ScannedShippingDeviceListItem)) {
                items.add((ShippingDeviceListItem) item);
            }
        }
        return items;
    }

    public List<ShippingDeviceListItem> getScannedItems() {
        List<ShippingDeviceListItem> items = new ArrayList<>();
        for (Item item : itemsList) {
            if (item instanceof ScannedShippingDeviceListItem) {
                items.add((ShippingDeviceListItem) item);
            }
        }
        return items;
    }

    private void addShippingDevice(ShippingDevice shippingDevice, boolean isScanned) {
        ShippingDeviceListItem listItem = isScanned ? new ScannedShippingDeviceListItem(shippingDevice) : new ShippingDeviceListItem(shippingDevice);
        itemsList.add(listItem);
    }

    /**
     * A row that can report its serial and view type and build its own view.
     */
    interface Item {

        String getSerialNumber();

        int getViewType();

        View getView(int position, LayoutInflater inflater, View view);
    }
}
