/*
 * Loads one shipping's detail off the main thread through the androidx Loader framework and keeps
 * it for redelivery. createArgs() and getShippingId() write and read the shipping id in a Bundle
 * under one key. The LoaderManager then drives onStartLoading(), loadInBackground() and
 * deliverResult(), which all share the shipping field. Once deliverResult() has stored a value, a
 * later start hands it back without calling the web service again. Service errors become alert
 * dialogs instead of exceptions, and the load then returns whatever shipping already held.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.shippings.Shipping;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

/**
 * Loader dettaglio consegna
 */

public class ShippingDetailListLoader extends AsyncTaskLoader<Shipping> {
    /**
     * Dettaglio della consegna
     */
    private Shipping shipping;
    /**
     * Contesto
     */
    private final FragmentActivity context;
    /**
     * Id della consegna
     */
    private final long shippingId;

    private static final String KEY_SHIPPING_ID = "KEY_SHIPPING_ID";

    /**
     * Pairs with getShippingId(): both use the same private key, so Bundles for this loader should
     * be built here.
     */
    public static Bundle createArgs(long shippingId){
        Bundle bundle =new Bundle();
        bundle.putLong(KEY_SHIPPING_ID,shippingId);

        return bundle;
    }
    /**
     * Throws NullPointerException when the key is absent, so a missing id is never read as the 0
     * that Bundle.getLong() returns by default.
     */
    public static long getShippingId(Bundle args){
        if(!args.containsKey(KEY_SHIPPING_ID)){
            throw new NullPointerException("shippingId not found");
        }

        return args.getLong(KEY_SHIPPING_ID);
    }

    public ShippingDetailListLoader(FragmentActivity context, long shippingId){
        super(context);
        this.context = context;
        this.shippingId = shippingId;
    }

    @Override
    public Shipping loadInBackground() {

        // On any caught exception shipping is not reassigned. The result is then the previously
        // loaded value, or null if nothing has loaded yet, so the receiver must accept null.
        try {
            shipping = MosServices.getShippingDetail(shippingId);
        }catch (ResourceRequestException ex) {
            // For this exception and the next three, confirming the dialog calls
            // CobraApplication.resetApp(). This one shows getMessage(), while the next three show
            // getErrorCode().
            ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), ex.getMessage(),
                new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
        } catch (WrongLoginException ex){
            ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), ex.getErrorCode(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    });
        } catch (ForbiddenException ex) {
            ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), ex.getErrorCode(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    });
        } catch (SessionExpiredException ex){
            ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), ex.getErrorCode(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    });
        } catch (WebServiceException ex) {
            // Handled last and with no confirm listener, so this dialog only shows
            // getDescription() and the app is not reset.
            ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), ex.getDescription());
        }

        return shipping;
    }

    @Override
    protected void onStartLoading() {
        if (shipping != null) {
            // caricamento asincrono già effettuato
            deliverResult(shipping);
        } else {
            // carica i dati
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Shipping data) {
        // Storing every delivered value here, null included, is what feeds the cache check in
        // onStartLoading().
        this.shipping = data;
        super.deliverResult(data);
    }
    @Override
    protected void onStopLoading() {
        // Cancels a load still running when the loader stops; the stored shipping is kept for the
        // next start.
        cancelLoad();
    }
}
