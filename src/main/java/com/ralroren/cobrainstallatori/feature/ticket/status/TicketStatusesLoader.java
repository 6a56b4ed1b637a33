package com.ralroren.cobrainstallatori.feature.ticket.status;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.ticket.TicketStatus;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

/**
 * Loads the ticket statuses for one ticket type code and keeps the delivered result, so a
 * restarted loader redelivers it without a new request.
 */
public class TicketStatusesLoader extends AsyncTaskLoader<LoaderResult<List<TicketStatus>>> {

	public static final String PARAM_KEY_TICKET_TYPE_CODE = "TICKET_TYPE_CODE";

	private static final String TAG = TicketStatusesLoader.class.getSimpleName();

	private FragmentActivity context;

	/**
	 * Hold a reference to the loaded data.
	 */
	private LoaderResult<List<TicketStatus>> loadedData;

	private String ticketTypeCode;

	/**
	 * TicketStatusesLoader constructor.
	 * 
	 * @param context
	 *            the activity showing the error dialogs
	 * @param ticketTypeCode
	 *            the ticket type code whose statuses are loaded
	 */
	public TicketStatusesLoader(FragmentActivity context, String ticketTypeCode) {
		super(context);
		this.context = context;
		this.ticketTypeCode = ticketTypeCode;
	}

	/**
	 * Points the dialogs and finish calls at the activity now showing this loader's results, as the
	 * loader outlives the activity that created it on a configuration change.
	 */
	public void setActivity(FragmentActivity context) {
	    this.context = context;
	}

	/**
	 * Task running in a separated Thread. Here we are fetching from
	 * MosServices the ticket statuses for the ticket type code
	 */
	@Override
	public LoaderResult<List<TicketStatus>> loadInBackground() {

		LoaderResult<List<TicketStatus>> operationResult = new LoaderResult<List<TicketStatus>>();

		// Get all statuses for the ticket type code
		try {

			operationResult.setData(MosServices.getTicketStatuses(this.ticketTypeCode));

		} catch (ResourceRequestException e) {

			// A request error is recorded in the result with the error flag set. The dialog's
			// confirm resets the whole application.
			operationResult.setError(e.getMessage());
			operationResult.setIsError(true);
			ViewUtils.showAlertDialog(this.context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {

					/* Hard reset for the entire application in case of errors */
					CobraApplication.resetApp(context);
				}
			});

		} catch (WrongLoginException e) {

			// The result keeps the exception message, while the dialog shows the error code
			// instead.
			operationResult.setError(e.getMessage());
			operationResult.setIsError(true);
			ViewUtils.showAlertDialog(this.context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {

					/* Hard reset for the entire application in case of errors */
					CobraApplication.resetApp(context);
				}
			});

		} catch (ForbiddenException e) {

			operationResult.setError(e.getMessage());
			operationResult.setIsError(true);
			ViewUtils.showAlertDialog(this.context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {

					/* Hard reset for the entire application in case of errors */
					CobraApplication.resetApp(context);
				}
			});

		} catch (SessionExpiredException e) {

			operationResult.setError(e.getMessage());
			operationResult.setIsError(true);
			ViewUtils.showAlertDialog(this.context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {

					/* Hard reset for the entire application in case of errors */
					CobraApplication.resetApp(context);
				}
			});

		} catch (WebServiceException e) {
			// The error is recorded in the result with the error flag set, and confirming the
			// dialog closes the activity.
			operationResult.setError(e.getMessage());
			operationResult.setIsError(true);
			LogWrapper.e(TAG, e.getLocalizedMessage());
			ViewUtils.showAlertDialog(this.context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {

				@Override
				public void onConfirm() {
					context.finish();
				}
			});
		}
		return operationResult;
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// A cached result is delivered immediately. Otherwise a fresh fetch starts. Only
		// deliverResult sets loadedData.
		if (loadedData != null) {
			deliverResult(loadedData);
		} else {
			forceLoad();
		}
	}

	/**
	 * Caches and delivers the loaded result.
	 */
	@Override
	public void deliverResult(LoaderResult<List<TicketStatus>> data) {
		// Every delivered result is cached, including error results, so the next start redelivers
		// an error instead of fetching again.
		this.loadedData = data;
		super.deliverResult(data);
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Cancels an in-flight fetch. Because nothing was cached yet, the next onStartLoading
		// calls forceLoad again.
		cancelLoad();
	}
}
