/*
 * Loads in the background the reason map that the service returns for an operation and wraps it in
 * a LoaderResult. The constructor turns the detail screen's action name into the reason type sent
 * with the request. Errors are reported through the result and an alert dialog, as in the detail
 * loader, and confirming the dialog either resets the app or finishes the activity. Results are
 * cached and re-delivered on restart.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions.actions;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.Map;

public class PlannedActionsMissedOperationReasonLoader extends AsyncTaskLoader<LoaderResult<Map<Integer, String>>> {
	
	public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";
	public static final String PARAM_KEY_REASON_TYPE = "REASON_TYPE";

	private FragmentActivity context;
	private long operationCode;
	/**
	 * Stays null unless the action matches one of the two save actions, and a null type is passed
	 * to the service unchanged.
	 */
	private String reasonType = null;
	private LoaderResult<Map<Integer, String>> loadedData;

	public PlannedActionsMissedOperationReasonLoader(FragmentActivity context, long operationCode, String action) {
		super(context);
		this.context = context;
		this.operationCode = operationCode;
		
		// Matching uses the enum constant's toString, so SAVE_REFUSED gives "REFUSED", SAVE_MISSED
		// gives "NOSHOW" and any other string leaves the type null.
		if (action != null) {
			if (action.equals(PlannedActionDetailActivity.ACTIONS.SAVE_REFUSED.toString())) {
				this.reasonType = "REFUSED";
			} else if (action.equals(PlannedActionDetailActivity.ACTIONS.SAVE_MISSED.toString())) {
				this.reasonType = "NOSHOW";
			} else {
				this.reasonType = null;
			}
		}
	}

	/**
	 * Points the dialogs and finish calls at the activity now showing this loader's results, as the
	 * loader outlives the activity that created it on a configuration change.
	 */
	public void setActivity(FragmentActivity context) {
	    this.context = context;
	}

	@Override
	public LoaderResult<Map<Integer, String>> loadInBackground() {

		LoaderResult<Map<Integer, String>> loaderResult = new LoaderResult<>();

		try {
			Map<Integer, String> result = MosServices.getMissedOperationReasons(operationCode, reasonType);
			loaderResult.setData(result);
		} catch (ForbiddenException | SessionExpiredException | WrongLoginException | ResourceRequestException e) {
			// A multi-catch may only list types that are not subclasses of one another. All four
			// share one handling: store the message, show it, and reset the app on confirm.
			loaderResult.setError(e.getMessage());
			loaderResult.setIsError(true);
			ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					CobraApplication.resetApp(context);
				}
			});
		} catch (WebServiceException e) {
			// Any other WebServiceException closes the current activity once the dialog is
			// confirmed.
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
		// As in the detail loader, an error result is cached too and replayed without a retry.
		if (loadedData != null) {
			deliverResult(loadedData);
		} else {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(LoaderResult<Map<Integer, String>> data) {
		loadedData = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
