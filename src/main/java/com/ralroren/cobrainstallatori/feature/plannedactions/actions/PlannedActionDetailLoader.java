/*
 * Fetches one planned action's detail from the MOS service on a background thread and wraps the
 * outcome in a LoaderResult, turning each failure type into an error message plus the error flag.
 * deliverResult caches the result in loadedData, so onStartLoading replays it instead of fetching
 * again and calls forceLoad only when nothing is cached. Resource, login, permission and session
 * failures also show a dialog whose confirm resets the app. JSON and other web service failures
 * show one whose confirm finishes the activity. A locked operation only sets the message.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions.actions;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import org.json.JSONException;

public class PlannedActionDetailLoader extends AsyncTaskLoader<LoaderResult<PlannedAction>> {
    public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";

    /**
     * The activity used for dialogs, string lookups and finish(). setActivity replaces it.
     */
    private FragmentActivity context;
    private LoaderResult<PlannedAction> loadedData;
    /**
     * Fixed for this loader's lifetime. A different code needs a restartLoader, which creates a
     * new instance.
     */
    private long operationCode;

    public PlannedActionDetailLoader(FragmentActivity context, long operationCode) {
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

    @Override
    public LoaderResult<PlannedAction> loadInBackground() {
        // A new result per load. Exactly one of data or the error message plus flag is set, unless
        // an exception type not caught below escapes.
        LoaderResult<PlannedAction> loaderRes = new LoaderResult<>();
        try {
            loaderRes.setData(MosServices.getPlannedActionDetail(operationCode, true));
        } catch (final ResourceRequestException rre) {
            loaderRes.setError(rre.getMessage());
            loaderRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", rre.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
            //Nothing else to do
        } catch (final OperationLockedException ole) {
            // The message combines the localized lock text with the server error code in
            // parentheses.
            loaderRes.setError(context.getResources().getString(R.string.tests_operation_locked_msg_android)
                    +"( "+ole.getErrorCode()+" )");
            loaderRes.setIsError(true);
            //Nothing else to do
        } catch (final WrongLoginException wle) {
            loaderRes.setError(wle.getMessage());
            loaderRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", wle.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (final ForbiddenException fe) {
            loaderRes.setError(fe.getMessage());
            loaderRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", fe.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (final SessionExpiredException see) {
            loaderRes.setError(see.getMessage());
            loaderRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", see.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (JSONException jsonE) {
            // The stored error is the localized incomplete-response text, while the dialog shows
            // the parser's own message.
            loaderRes.setError(context.getString(R.string.error_server_response_not_complete));
            loaderRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", jsonE.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        } catch (WebServiceException wsE) {
            loaderRes.setError(wsE.getMessage());
            loaderRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", wsE.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        }
        return loaderRes;
    }

    /**
     * Replays the cached result when there is one, and otherwise starts a background load.
     */
    @Override protected void onStartLoading() {
        if (loadedData != null) {
            deliverResult(loadedData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(LoaderResult<PlannedAction> data) {
        // Cached before delivery, so a later onStartLoading can replay it.
        loadedData = data;
        super.deliverResult(data);
    }

    /**
     * Cancels an in-flight load. loadedData is kept, so the next start replays it when present and
     * fetches again otherwise.
     */
    @Override protected void onStopLoading() {
        cancelLoad();
    }
}
