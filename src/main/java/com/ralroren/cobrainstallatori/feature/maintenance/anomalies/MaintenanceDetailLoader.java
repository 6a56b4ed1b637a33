/*
 * Loads one maintenance operation's detail in the background through
 * MosServices.getMaintenanceDetail and wraps it in a LoaderResult. Each caught failure records an
 * error text, sets the error flag and shows an alert through the held activity. Resource, login,
 * permission and session failures reset the app on confirm, while the other failures finish the
 * activity. The last result is cached in loadedData, so onStartLoading delivers it again instead
 * of fetching, and onStopLoading cancels a load that is running.
 */
package com.ralroren.cobrainstallatori.feature.maintenance.anomalies;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.maintenances.Maintenance;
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

public class MaintenanceDetailLoader extends
        AsyncTaskLoader<LoaderResult<Maintenance>> {
    // this parameter is the operation code of the operation to load
    public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";
    /**
     * Used for alert dialogs, resource strings and finish(). setActivity replaces it when a new
     * activity takes over the loader.
     */
    private FragmentActivity context;
    /**
     * The last result handed to deliverResult, whether it was an error or not.
     */
    private LoaderResult<Maintenance> loadedData;
    /**
     * Fixed when the loader is built. Loading a different code takes a new loader, which is what
     * restartLoader in the activity creates.
     */
    private long operationCode;

    public MaintenanceDetailLoader(FragmentActivity context, long operationCode) {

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
    public LoaderResult<Maintenance> loadInBackground() {

        // Data is set only after a successful call. Every caught failure leaves it null, which the
        // activity uses to skip the redraw.
        LoaderResult<Maintenance> loadingRes = new LoaderResult<Maintenance>();

        try {

            Maintenance maintenance = MosServices.getMaintenanceDetail(operationCode, true);
            loadingRes.setData(maintenance);
        } catch (ResourceRequestException e) {
            // The exception message is used both as the stored error and as the dialog text.
            // Confirming resets the app with the held activity.
            loadingRes.setError(e.getMessage());
            loadingRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (WrongLoginException e) {
            // Login, permission and session failures store the message but show the exception's
            // error code in the dialog. Each of them resets the app on confirm.
            loadingRes.setError(e.getMessage());
            loadingRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (ForbiddenException e) {
            loadingRes.setError(e.getMessage());
            loadingRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (SessionExpiredException e) {
            loadingRes.setError(e.getMessage());
            loadingRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CobraApplication.resetApp(context);
                }
            });
        } catch (OperationLockedException e) {
            // The stored error is the locked-operation text followed by the error code in "( " and
            // " )". The dialog shows the exception's description, and confirming finishes the
            // activity.
            loadingRes
                    .setError(context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( " + e.getErrorCode() + " )");
            loadingRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Error", e.getDescription(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        } catch (WebServiceException e) {
            // Catch clauses are tried in order, so any exception class above that extends
            // WebServiceException is handled by its own clause first.
            loadingRes.setError(e.getMessage());
            loadingRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Error", e.getDescription(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        } catch (JSONException e) {
            // A response that cannot be parsed stores a fixed resource text and shows the parser's
            // message. Confirming finishes the activity.
            loadingRes.setError(context.getString(R.string.error_server_response_not_complete));
            loadingRes.setIsError(true);
            ViewUtils.showAlertDialog(context, "Error", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        }


        return loadingRes;
    }

    @Override
    protected void onStartLoading() {

        // A result is cached only after it has been delivered, so the first start always fetches.
        // Later starts deliver the cached result, errors included, without calling the service
        // again.
        if (loadedData != null) {
            // if the loaded data exists, it returns the data
            deliverResult(loadedData);
        } else {
            // else, let's force loading the data
            forceLoad();
        } // end if
    } // onStartLoading

    @Override
    public void deliverResult(LoaderResult<Maintenance> loadedData) {

        // The result is cached before it is handed on, so it is available to onStartLoading at the
        // next start.
        this.loadedData = loadedData;
        super.deliverResult(loadedData);
    } // end method deliverResult

    @Override
    protected void onStopLoading() {

        // Stopping cancels a load that is still running but keeps loadedData, so the next start
        // can deliver it without fetching.
        cancelLoad();
    } // end method onStopLoading


}
