/*
 * Fetches the outbound shippings from the web service on a background thread and keeps the last
 * delivered list in a field. onStartLoading hands back that cached list without a new fetch, and
 * only fetches when nothing is cached. Service errors open an alert dialog. For login, permission,
 * session and resource errors, confirming the dialog resets the app. A general web-service error
 * shows only the dialog.
 */
package com.ralroren.cobrainstallatori.feature.shippings;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.shippings.OutboundShipping;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

public class ShippingsLoader extends AsyncTaskLoader<List<OutboundShipping>> {

    private final FragmentActivity context;
    /**
     * Shared between the background load and delivery; while it is non-null, a start re-delivers
     * it instead of loading again.
     */
    private List<OutboundShipping> shippings;

    public ShippingsLoader(FragmentActivity context) {
        super(context);
        this.context = context;

    }

    @Nullable
    @Override
    public List<OutboundShipping> loadInBackground() {
        try {
            // On any caught error this field is left unchanged, so the method returns the previous
            // list, or null on a first load.
            shippings = MosServices.getOutboundShippings();
        } catch (ResourceRequestException e) {
            // Here the exception message is shown; the next three handlers show an error code
            // instead.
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
            // Unlike the handlers above, no confirm listener is given, so the app is not reset
            // after this error.
            ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getDescription());
        }

        return shippings;
    }

    @Override
    protected void onStartLoading() {
        // A restart from the fragment creates a fresh loader with nothing cached, so it always
        // goes through forceLoad.
        if (shippings != null)
            deliverResult(shippings);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(List<OutboundShipping> data) {
        // Caching here as well makes a later start re-deliver this list, even when it came from
        // somewhere other than loadInBackground.
        this.shippings = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Cancels a load in progress when the loader is stopped; the cached list is kept for the
        // next start.
        cancelLoad();
    }
}
