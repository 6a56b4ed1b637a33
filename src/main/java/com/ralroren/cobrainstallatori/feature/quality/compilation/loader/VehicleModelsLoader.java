/*
 * Loads the vehicle models of one manufacturer and device type on a loader background thread, and
 * keeps the last result so that a restarted loader can deliver it without a new request.
 * loadInBackground calls MosServices. A ResourceRequestException ends the session, sends the
 * logout action as a local broadcast and opens LoginActivity. A lock or web service error shows a
 * dialog on the UI thread, and its confirm button finishes the activity. onStartLoading,
 * deliverResult and onStopLoading share the loadedData field.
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
import com.ralroren.cobrainstallatori.model.VehicleModel;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.VehicleManufacturer;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

public class VehicleModelsLoader extends AsyncTaskLoader<List<VehicleModel>> {
	
	private static final String TAG = VehicleModelsLoader.class.getSimpleName();
	
	public final static String PARAM_KEY_VEHICLE_MANUFACTURER_ID = "PARAM_KEY_VEHICLE_MANUFACTURER_ID";
	public final static String PARAM_KEY_VEHICLE_MANUFACTURER_DESCRIPTION = "PARAM_KEY_VEHICLE_MANUFACTURER_DESCRIPTION";
	public final static String PARAM_KEY_DEVICE_TYPE = "PARAM_KEY_DEVICE_TYPE";
	
	private List<VehicleModel> loadedData;
	private VehicleManufacturer vehicleManufacturer;
	private DeviceType deviceType;
	/**
	 * Typed as FragmentActivity because the error paths call runOnUiThread, startActivity and
	 * finish on it.
	 */
	private final FragmentActivity context;
	
	public VehicleModelsLoader(FragmentActivity context, VehicleManufacturer vm, DeviceType deviceType) {
		super(context);
        this.context = context;
        this.vehicleManufacturer = vm;
        this.deviceType = deviceType;
	}

	@Override
	public List<VehicleModel> loadInBackground() {
		try {
			loadedData = MosServices.getVehicleModelsByManufacturer(vehicleManufacturer, deviceType);
		}
		catch (ResourceRequestException e){
			LogWrapper.e(TAG, e.getLocalizedMessage());
			CobraApplication.finishSession();
			Intent logoutIntent = new Intent();
        	logoutIntent.setAction(context.getString(R.string.action_logout));
            LocalBroadcastManager.getInstance(context).sendBroadcast(logoutIntent);
            Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			context.finish();
		}
		catch (OperationLockedException e) {
			LogWrapper.e(TAG, e.getLocalizedMessage());
			// The error code goes in parentheses after the localized text; for example, code 7
			// gives the message followed by "( 7 )".
			String formattedMessage = context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( " + e.getErrorCode() + " )";
			// The dialog is shown on the UI thread, not on this loader thread.
			context.runOnUiThread(() -> ViewUtils.showAlertDialog(context, "Errore", formattedMessage, new AlertDialogFragment.OnConfirmListener() {
				
				@Override
				public void onConfirm() {
					context.finish();
				}
			}));
			// The null result reaches deliverResult, which resets loadedData to null, so the next
			// start loads again instead of reusing old data.
			return null;
		}
		catch (WebServiceException e){
			LogWrapper.e(TAG, e.getLocalizedMessage());
			context.runOnUiThread(() -> ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
				
				@Override
				public void onConfirm() {
					
					context.finish();
				}
			}));
			return null;
		}
		return loadedData;
	}
	
	/**
	 * A cached list is delivered at once; only when nothing is cached does a background load
	 * start.
	 */
	@Override
	protected void onStartLoading() {
		if (loadedData != null) {
			deliverResult(loadedData);
		} else {
			forceLoad();
		}
	}
		
	@Override
	public void deliverResult(List<VehicleModel> data) {
		// Caching here, as well as in loadInBackground, lets onStartLoading reuse any delivered
		// value.
		loadedData = data;
		super.deliverResult(data);
	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
