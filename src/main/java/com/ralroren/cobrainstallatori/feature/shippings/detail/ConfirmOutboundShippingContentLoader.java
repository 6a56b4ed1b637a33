/*
 * Sends the confirmation of an outbound shipping's content, a list of device serial numbers, on a
 * background thread and reports the outcome as a Boolean. Arguments travel in a Bundle built by
 * createArgs and read back by the static getters. loadInBackground makes the call and turns each
 * caught network exception into an error dialog. The confirmed field keeps the delivered answer,
 * so a restarted loader redelivers it instead of sending the confirmation again.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOutboundShippingContentLoader extends AsyncTaskLoader<Boolean> {

    private static final String KEY_SHIPPING_ID = "KEY_SHIPPING_ID";
    private static final String KEY_DEVICE_SERIAL_NUMBERS = "KEY_DEVICE_SERIAL_NUMBERS";

    private final FragmentActivity context;
    private final long shippingId;
    private final List<String> deviceSerialNumbers;
    /**
     * Null until a result is delivered; once it holds true or false, onStartLoading reuses it
     * instead of loading.
     */
    private Boolean confirmed;

    /**
     * Takes an ArrayList because Bundle.putStringArrayList requires one.
     */
    public static Bundle createArgs(long shippingId, ArrayList<String> deviceSerialNumbers) {
        final Bundle bundle = new Bundle();
        bundle.putLong(KEY_SHIPPING_ID, shippingId);
        bundle.putStringArrayList(KEY_DEVICE_SERIAL_NUMBERS, deviceSerialNumbers);
        return bundle;
    }

    public static long getShippingId(final Bundle bundle) {
        if (!bundle.containsKey(KEY_SHIPPING_ID))
            throw new NullPointerException("shippingId not found");
        return bundle.getLong(KEY_SHIPPING_ID);
    }

    public static List<String> getDeviceSerialNumbers(final Bundle bundle) {
        if (!bundle.containsKey(KEY_SHIPPING_ID))
            throw new NullPointerException("deviceSerialNumbers not found");
        return bundle.getStringArrayList(KEY_DEVICE_SERIAL_NUMBERS);
    }

    public ConfirmOutboundShippingContentLoader(@NonNull FragmentActivity context, long shippingId, List<String> deviceSerialNumbers) {
        super(context);
        this.context = context;
        this.shippingId = shippingId;
        this.deviceSerialNumbers = deviceSerialNumbers;
    }

    @Override
    public Boolean loadInBackground() {
        try {
            // Success means only that the call returned without throwing; any value it returns is
            // not used.
            MosServices.confirmOutboundShippingContent(shippingId, deviceSerialNumbers);
            return true;
        } catch (ResourceRequestException e) {
            ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getMessage(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    });
        } catch (WrongLoginException e) {
            ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getErrorCode(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    });
        } catch (ForbiddenException e) {
            ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getErrorCode(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    });
        } catch (SessionExpiredException e) {
            ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getErrorCode(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    });
        } catch (WebServiceException e) {
            // A WebServiceException shows its description with no confirm action, so the app is
            // not reset.
            ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getDescription());
        }
        // Reached only through one of the catch blocks, so false always comes after an error
        // dialog; exceptions of other types are not caught here.
        return false;
    }

    @Override
    protected void onStartLoading() {
        // Reuses the cached answer if one exists; forceLoad otherwise runs loadInBackground.
        if (confirmed != null)
            deliverResult(confirmed);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(Boolean confirmed) {
        // Stores the answer before delivery so a later onStartLoading can redeliver it.
        this.confirmed = confirmed;
        super.deliverResult(confirmed);
    }

    @Override
    protected void onStopLoading() {
        // Cancels any load in progress when the loader is stopped.
        cancelLoad();
    }
}
