/*
 * Fetches one planned action's detail off the main thread and wraps it in a LoaderResult. On
 * failure the result carries the error text and the error flag, and an alert dialog is shown on
 * the current activity. Confirming that dialog resets the app for ResourceRequestException,
 * WrongLoginException, ForbiddenException and SessionExpiredException, and finishes the activity
 * for JSONException and other WebServiceException cases. The last delivered result is kept, so a
 * restart of loading re-delivers it instead of calling the service again.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions.actions;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import org.json.JSONException;

public class PlannedActionsDetailLoader extends AsyncTaskLoader<LoaderResult<PlannedAction>> {

	public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";

	/**
	 * The dialog listeners read this field when the user confirms, not when the error happens, so
	 * an activity set later through setActivity is the one that is reset or finished.
	 */
	private FragmentActivity context;
	private long operationCode;	
	/**
	 * Holds the last result passed to deliverResult, error results included; while it is non-null,
	 * onStartLoading skips the fetch.
	 */
	private LoaderResult<PlannedAction> loadedData;
	
	public PlannedActionsDetailLoader(FragmentActivity context, long operationCode) {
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
		
		LoaderResult<PlannedAction> loaderResult = new LoaderResult<>();
		
        try {
        	PlannedAction p = MosServices.getPlannedActionDetail(operationCode, true);
        	loaderResult.setData(p);
        } catch (ResourceRequestException e) {
        	loaderResult.setError(e.getMessage());
			loaderResult.setIsError(true);
			ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					CobraApplication.resetApp(context);
				}
			});
		} catch (WrongLoginException e) {
			// These three cases put the exception's error code in the dialog rather than its
			// message, though the result still stores the message.
			loaderResult.setError(e.getMessage());
			loaderResult.setIsError(true);
			ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					CobraApplication.resetApp(context);
				}
			});
		} catch (ForbiddenException e) {
			loaderResult.setError(e.getMessage());
			loaderResult.setIsError(true);
			ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					CobraApplication.resetApp(context);
				}
			});
		} catch (SessionExpiredException e) {
			loaderResult.setError(e.getMessage());
			loaderResult.setIsError(true);
			ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					CobraApplication.resetApp(context);
				}
			});
		} catch (JSONException je) {
			// Here the stored error is a resource string while the dialog shows the parser's own
			// message, and confirming finishes the activity instead of resetting the app.
			loaderResult.setError(context.getString(R.string.error_server_response_not_complete));
			loaderResult.setIsError(true);
			ViewUtils.showAlertDialog(context, "Errore", je.getMessage(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					context.finish();
				}
			});
		} catch (WebServiceException e) {
			loaderResult.setError(e.getMessage());
			loaderResult.setIsError(true);
			ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					context.finish();
				}
			});
		}

        return loaderResult;

    }
	
	@Override
	protected void onStartLoading() {
		// A cached result, success or error, is re-delivered as it is, so an error is not retried
		// by this loader instance.
		if (loadedData != null) {
			deliverResult(loadedData);
		} else {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(LoaderResult<PlannedAction> data) {
		// Caches the result before handing it on, so onStartLoading can replay it after the host
		// restarts.
		loadedData = data;
		super.deliverResult(data);
	}
	
	@Override
	protected void onStopLoading() {
		// If the load had not finished, nothing is delivered or cached, so the next onStartLoading
		// fetches again.
		cancelLoad();
	}
}
