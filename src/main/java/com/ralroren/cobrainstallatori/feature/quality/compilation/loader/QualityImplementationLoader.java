/*
 * Fetches an operation's QualityImplementation detail in the background and returns it, or null on
 * some failures. Errors are handled inside loadInBackground itself. A resource request failure
 * ends the session and opens the login screen, while other failures show an alert whose confirm
 * button finishes the activity. Both loadInBackground and deliverResult write the fetched object
 * into loadedQI, and onStartLoading re-delivers it instead of calling the service again.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.loader;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementation;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.ResponseValidationException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

/**
 * Loads the {@link QualityImplementation} detail of an operation.
 */
public class QualityImplementationLoader extends AsyncTaskLoader<QualityImplementation> {

	
	// ----------------------
	// CONSTANTS
	// ----------------------
	private static final String TAG = "QualityImplementationLoader";
	// keys for loaderBundle
	public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";
	/**
	 * Bundle key names matching the constructor parameters. This class reads its inputs from the
	 * constructor, not from a Bundle.
	 */
	public static final String PARAM_KEY_OVERWRITE_CACHED_QUALITY = "PARAM_KEY_OVERWRITE_CACHED_QUALITY";
	public static final String PARAM_KEY_QUALITY_IMPLEMENTATION_TYPE = "PARAM_KEY_QUALITY_IMPLEMENTATION_TYPE";
	public static final String PARAM_KEY_DEVICE_TYPE = "PARAM_KEY_DEVICE_TYPE";


	// ----------------------
	// ATTRIBUTES
	// ----------------------
	private final FragmentActivity context;
	/**
	 * Shared cache: written by loadInBackground and deliverResult, read by onStartLoading. When it
	 * is non-null, a restart triggers no new fetch.
	 */
	private QualityImplementation loadedQI;

	/**
	 * Not used by the load itself. It is kept only so the caller can read it back through
	 * isOverrideFilledValues when handling the result.
	 */
	private boolean overrideFilledValues;
	private long operationCode;
	private QualityImplementationType qualityImplementationType;
	private DeviceType deviceType;

	// ----------------------
	// CONSTRUCTORS
	// ----------------------

	/**
	 *
	 * @param context activity
	 * @param operationCode Operational Code of the Operation
	 * @param qualityImplementationType Quality Implementation Type
	 * @param overrideFilledValues whether already filled values should be overridden
	 * @param deviceType Device Type
	 */
	public QualityImplementationLoader(FragmentActivity context, long operationCode,
									   QualityImplementationType qualityImplementationType,
									   boolean overrideFilledValues, DeviceType deviceType) {
		super(context);

		//Preserve context for later use
		this.context 								= context;
		this.overrideFilledValues 					= overrideFilledValues;
		this.operationCode = operationCode;
		this.qualityImplementationType = qualityImplementationType;
		this.deviceType = deviceType;
	}

//    ----------------------
//    AsyncTaskLoader overridden methods
//    ----------------------
	@Override
	public QualityImplementation loadInBackground() {
		try {
			// The last argument is always true; the other three come unchanged from the
			// constructor.
			loadedQI = MosServices.getQualityImplementationDetail(operationCode, qualityImplementationType, deviceType, true);
		}
		catch (ResourceRequestException e){
			LogWrapper.e(TAG, e.getLocalizedMessage());
			// Teardown happens in this order: end the session, broadcast the logout action locally
			// so registered receivers react, start LoginActivity with FLAG_ACTIVITY_CLEAR_TOP,
			// then finish this activity.
			CobraApplication.finishSession();
			Intent intent = new Intent();
			intent.setAction(context.getString(R.string.action_logout));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			Intent i = new Intent(context, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			// There is no return here, so the method falls through to return loadedQI, which holds
			// any earlier result or null.
			context.finish();
		}
		catch (OperationLockedException e){
			LogWrapper.e(TAG, e.getLocalizedMessage());
			// The lock error code is appended in parentheses, in the form "( code )".
			String msg = context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( "+ e.getErrorCode() +" )";
			ViewUtils.showAlertDialog(context, "Errore" ,msg, new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					// Confirming the dialog closes the activity; by then the loader has already
					// returned null.
					context.finish();
				}
			});
			return null;
		}
		catch (WebServiceException e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());

			ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					context.finish();
				}
			});
			return null;
		}
		catch (ResponseValidationException e){
			// This handler does not return null, unlike the two before it. loadedQI is therefore
			// returned below with whatever value it held before the call.
			ViewUtils.showAlertDialog(context, "Errore", context.getString(R.string.error_server_response_not_complete), new AlertDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm() {
					context.finish();
				}
			});
		}
		
		// On success this is the freshly fetched detail, which was also stored in loadedQI.
		return loadedQI;
	}

	@Override
    protected void onStartLoading() {
        // A cached detail is delivered again with no service call. forceLoad runs only when
        // nothing is cached.
        if (loadedQI != null)
            deliverResult(loadedQI);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(QualityImplementation data) {
		// Null results are stored too, so after a failure that returned null, the next
		// onStartLoading finds nothing cached and loads again.
		loadedQI = data;
        super.deliverResult(data);
    }

    @Override
	protected void onStopLoading() {
		this.cancelLoad();
	}


	/**
	 * Read by the caller after delivery; the loader itself never consults it.
	 */
	public boolean isOverrideFilledValues() {
		return overrideFilledValues;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}
}
