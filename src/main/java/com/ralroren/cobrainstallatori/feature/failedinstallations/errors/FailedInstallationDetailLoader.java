/*
 * Fetches one failed installation's detail from MosServices on a background thread and wraps
 * either the data or an error in a LoaderResult. Each caught failure records an error and shows an
 * alert on the current activity. Confirming that alert resets the app for request, login,
 * permission and session failures, and finishes the activity for malformed JSON or other web
 * service failures. The last delivered result is cached, so starting the loader again redelivers
 * it instead of fetching. The activity calls setActivity after initLoader so that dialogs reach
 * the current instance.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations.errors;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallation;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import org.json.JSONException;

public class FailedInstallationDetailLoader extends AsyncTaskLoader<LoaderResult<FailedInstallation>> {

    /**
     * Used for dialogs, strings and finish. setActivity replaces it with the instance that now
     * shows the results.
     */
    private FragmentActivity context;
    /**
     * Fixed for the loader's life. Loading a different code needs a new loader, as onNewIntent
     * does through restartLoader.
     */
    private long operationCode;

    public FailedInstallationDetailLoader(FragmentActivity context,long operationCode) {
        super(context);
        this.context = context;
        this.operationCode = operationCode;
    }

    /**
     * Points the dialogs and finish calls at the activity now showing this loader's results, as the
     * loader outlives the activity that created it on a configuration change.
     */
    public void setActivity(FragmentActivity context) {
        this.context = context;
    }

    /**
     * The name of the parameter that should be used to pass the operation code to this loader.
     */
    public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";

    /**
     * Last result passed to deliverResult, error results included. Once it is set, onStartLoading
     * redelivers it instead of loading again.
     */
    private LoaderResult<FailedInstallation> loadedData;

    @Override
    public LoaderResult<FailedInstallation> loadInBackground() {
        LoaderResult<FailedInstallation> result = new LoaderResult<>();
        try {
            FailedInstallation failedInstallation = MosServices.getFailedInstallationDetail(this.operationCode, true);
            result.setData(failedInstallation);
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
        } catch (JSONException e) {
            // For a malformed response, the stored error is a fixed resource text while the alert
            // shows the parse message. Confirming only closes the activity.
            result.setError(context.getString(R.string.error_server_response_not_complete));
            result.setIsError(true);

            ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        } catch (WebServiceException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        }
        // onLoadFinished treats the null data of an error result as nothing to show, and only
        // dismisses its dialog.
        return result;
    }

    @Override
    protected void onStartLoading() {
        if (loadedData != null) {
            // Deliver any loadedData that we already have.
            deliverResult(loadedData);
        } else {
            // Have no data yet, so start loading and load it.
            forceLoad();
        }
    }

    @Override
    public void deliverResult(LoaderResult<FailedInstallation> data) {
        loadedData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Always attempt to cancel the current load task when the loader is stopped.
        cancelLoad();
    }
}
