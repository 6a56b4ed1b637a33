/*
 * Fetches the operations of a millisecond interval from the remote service, finalizes them through
 * OperationsController and caches the list so a restarted loader redelivers it without another
 * request. Errors are caught by type: resource, wrong login, forbidden and session expired
 * failures show a dialog whose confirmation resets the application, while other web service
 * failures only show a message. Dialogs are posted with runOnUiThread because loadInBackground
 * runs on a worker thread.
 */
package com.ralroren.cobrainstallatori.feature.test.list;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.feature.test.OperationsController;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

/**
 * Loads operations between two instants in milliseconds on a background thread and caches the
 * delivered result. Error dialogs are shown on the UI thread.
 */
public class OperationsLoader extends AsyncTaskLoader<List<IFilterableElement>> {
    private static final String TAG = OperationsLoader.class.getSimpleName();

    /**
     * Bundle keys shared with the fragment, which writes them in loadList and reads them in
     * onCreateLoader.
     */
    public static final String KEY_AUTOMATIC_START = "com.ralroren.cobrainstallatori.OperationsLoader.PARAM_AUTOMATIC_START";
    public static final String KEY_LOADED_FROM_DATE = "KEY_LOADED_FROM_DATE";
    public static final String KEY_LOADED_TO_DATE = "KEY_LOADED_TO_DATE";

    private final FragmentActivity context;
    private final boolean automaticStart;
    private final long loadedFromDate;
    private final long loadedToDate;
    /**
     * Cache written by loadInBackground and deliverResult; onStartLoading redelivers it to skip a
     * new fetch.
     */
    private List<IFilterableElement> loadedOperations;

    public OperationsLoader(FragmentActivity context, boolean automaticStart, long loadedFromDate, long loadedToDate) {
        super(context);
        this.context = context;
        this.automaticStart = automaticStart;
        this.loadedFromDate = loadedFromDate;
        this.loadedToDate = loadedToDate;
    }

    @Override
    public List<IFilterableElement> loadInBackground() {
        try {
            // If getOperations throws, this field keeps its previous value, null on a first load,
            // and that value is what the method returns.
            loadedOperations = MosServices.getOperations(loadedFromDate, loadedToDate);
            OperationsController.finalizeLoadedOperation(context, loadedOperations);
        } catch (ResourceRequestException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            context.runOnUiThread(() -> ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getMessage(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    }
            ));

        } catch (WrongLoginException e) {
            context.runOnUiThread(() -> ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getMessage(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    }
            ));
        } catch (ForbiddenException e) {
            context.runOnUiThread(() -> ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getMessage(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    }
            ));
        } catch (SessionExpiredException e) {
            context.runOnUiThread(() -> ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getMessage(),
                    new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp(context);
                        }
                    }
            ));
        } catch (WebServiceException e) {
            // Unlike the handlers above, confirming this dialog does not reset the application.
            LogWrapper.e(TAG, e.getLocalizedMessage());

            context.runOnUiThread(() -> ViewUtils.showAlertDialog(context,
                    context.getString(R.string.error_dialog_title),
                    e.getMessage()));
        }

        return loadedOperations;
    }

    @Override
    protected void onStartLoading() {

        // A cached list is delivered at once; otherwise forceLoad starts the background fetch.
        if (loadedOperations != null) {
            deliverResult(loadedOperations);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<IFilterableElement> data) {
        // Storing the delivered data lets a later onStartLoading reuse it after the loader was
        // stopped.
        loadedOperations = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Cancels an in-flight load; the cache stays, so the next start can redeliver it.
        cancelLoad();
    }

    /**
     * Read by the fragment after a load to decide whether to restart the foreground sync job.
     */
    public boolean isAutomaticStart() {
        return automaticStart;
    }
}
