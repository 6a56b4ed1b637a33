/*
 * Checks one serial number against a shipping through a single remote call on a background thread,
 * and keeps the CheckDeviceToAdd result so a restarted loader does not call again. createArgs
 * packs the shipping id and serial number into a Bundle, the static getters read them back for the
 * constructor, and the loader manager then drives onStartLoading, loadInBackground and
 * deliverResult. The cached field is written by both loadInBackground and deliverResult.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.model.shippings.CheckDeviceToAdd;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class CheckSerialNumberLoader extends AsyncTaskLoader<CheckDeviceToAdd> {

    private static final String KEY_SHIPPING_ID = "KEY_SHIPPING_ID";
    private static final String KEY_SERIAL_NUMBER = "KEY_SERIAL_NUMBER";

    private final FragmentActivity context;
    private final long shippingId;
    final String serialNumber;
    /**
     * Last result; null means nothing has loaded yet or every call so far failed, which makes
     * onStartLoading start a new load.
     */
    private CheckDeviceToAdd checkDeviceToAdd;

    public static Bundle createArgs(long shippingId, String serialNumber) {
        final Bundle bundle = new Bundle();
        bundle.putLong(KEY_SHIPPING_ID, shippingId);
        bundle.putString(KEY_SERIAL_NUMBER, serialNumber);
        return bundle;
    }

    /**
     * Throws when the key is absent rather than returning the Bundle default of 0.
     */
    public static long getShippingId(final Bundle bundle) {
        if (!bundle.containsKey(KEY_SHIPPING_ID))
            throw new NullPointerException("shippingId not found");
        return bundle.getLong(KEY_SHIPPING_ID);
    }

    /**
     * Throws only when the key was never put; a key stored with a null value passes and returns
     * null.
     */
    public static String getSerialNumber(final Bundle bundle) {
        if (!bundle.containsKey(KEY_SERIAL_NUMBER))
            throw new NullPointerException("shippingId not found");
        return bundle.getString(KEY_SERIAL_NUMBER);
    }

    public CheckSerialNumberLoader(@NonNull FragmentActivity context, long shippingId, String serialNumber) {
        super(context);
        this.context = context;
        this.shippingId = shippingId;
        this.serialNumber = serialNumber;
    }

    @Override
    public CheckDeviceToAdd loadInBackground() {
        try {
            checkDeviceToAdd = MosServices.checkDeviceToAdd(shippingId, serialNumber);
        } catch (Exception e) {
            // Any failure is shown in an alert dialog with the exception message, and the method
            // still returns the field, which stays null unless an earlier load set it.
            ViewUtils.showAlertDialog(context, "Errore", e.getMessage());
        }
        return checkDeviceToAdd;
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cached result without a new call; forceLoad runs loadInBackground only
        // when there is none.
        if (checkDeviceToAdd != null)
            deliverResult(checkDeviceToAdd);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(CheckDeviceToAdd checkDeviceToAdd) {
        // Cached before passing it on, so the next onStartLoading can reuse it.
        this.checkDeviceToAdd = checkDeviceToAdd;
        super.deliverResult(checkDeviceToAdd);
    }

    @Override
    protected void onStopLoading() {
        // Cancels any load in progress when the loader is stopped.
        cancelLoad();
    }
}
