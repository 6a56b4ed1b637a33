/*
 * Fetches one ticket's detail from the MOS web service on a background thread and wraps it, or an
 * error message, in a LoaderResult. A failure also raises an alert dialog on the current activity.
 * Resource, login, permission and session errors reset the app on confirm, while web-service and
 * JSON parse errors finish the activity. Each delivered result is cached, so restarting the loader
 * hands back that result without querying again.
 */
package com.ralroren.cobrainstallatori.feature.ticket.details;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import org.json.JSONException;

public class TicketDetailLoader extends AsyncTaskLoader<LoaderResult<Ticket>> {

    private static final String TAG = TicketDetailLoader.class.getSimpleName();

    public static final String PARAM_KEY_TICKET_ID = "TICKET_ID";

    /**
     * Not final because setActivity swaps it. Both the dialogs and the confirm callbacks read
     * whichever activity is stored when they run.
     */
    private FragmentActivity context;
    /**
     * Holds the last delivered result, errors included. After a failure, a restart therefore
     * redelivers the same error instead of fetching again.
     */
    private LoaderResult<Ticket> loadedData;
    private long ticketId;

    public TicketDetailLoader(FragmentActivity context, long ticketId) {
        super(context);
        this.context = context;
        this.ticketId = ticketId;
    }

    /**
     * Points the dialogs and finish calls at the activity now showing this loader's results, as the
     * loader outlives the activity that created it on a configuration change.
     */
    public void setActivity(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public LoaderResult<Ticket> loadInBackground() {
        LoaderResult<Ticket> result = new LoaderResult<>();
        try {
            Ticket ticket = MosServices.getTicketDetail(ticketId);
            result.setData(ticket);
        } catch (ResourceRequestException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (WrongLoginException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
            // In this branch and the next two, the dialog shows getErrorCode while the result
            // stores getMessage, so the two texts can differ.
            ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (ForbiddenException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (SessionExpiredException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (WebServiceException e) {
            // This branch calls none of setData, setError or setIsError. The returned result is
            // the freshly built LoaderResult, untouched.
            LogWrapper.e(TAG, e.getLocalizedMessage());
            ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                   context.finish();
                }
            });
        } catch (JSONException e) {
            // The string resource is read from the activity that is current at the time, so it
            // follows the device language.
            result.setError(context.getString(R.string.error_server_response_not_complete));
            result.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", context.getString(R.string.error_server_response_not_complete), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        // On a restart, for example after rotation, the cached result is handed straight back.
        // Only the first start runs loadInBackground.
        if (loadedData != null) {
            deliverResult(loadedData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(LoaderResult<Ticket> data) {
        loadedData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Cancels any load in flight but keeps loadedData, so the next onStartLoading still
        // delivers the cached result.
        cancelLoad();
    }
}
