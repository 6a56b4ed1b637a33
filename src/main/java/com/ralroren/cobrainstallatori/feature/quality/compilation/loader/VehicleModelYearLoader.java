/*
 * Looks up the model year for a vehicle model id in the background and wraps it in a LoaderResult
 * of Integer. Lock, web service and JSON failures become an error message with the error flag set.
 * A resource request failure instead ends the session and sends the user to the login screen.
 * deliverResult caches each result, and onStartLoading re-delivers it.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.loader;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import org.json.JSONException;

public class VehicleModelYearLoader extends AsyncTaskLoader<LoaderResult<Integer>>{

    /**
     * Bundle key name for the model id; the loader itself takes the id through its constructor.
     */
    public static final String PARAM_KEY_VEHICLE_MODEL_ID = "PARAM_KEY_VEHICLE_MANUFACTURER_ID";

    private final FragmentActivity context;
    /**
     * Passed unchanged to the service call.
     */
    private Long vehicleModelId;
    private LoaderResult<Integer> loadedData;


    public VehicleModelYearLoader(FragmentActivity context, Long vehicleModelId) {
        super(context);
        this.context = context;
        this.vehicleModelId = vehicleModelId;
    }

    @Override
    public LoaderResult<Integer> loadInBackground() {
        LoaderResult<Integer> result = new LoaderResult<>();
        try {
            result.setData(MosServices.getModelYearByModelId(vehicleModelId));
        } catch (ResourceRequestException e) {
            // After this teardown, the result holds no data and no error flag, so the caller
            // receives an empty result while the activity finishes.
            CobraApplication.finishSession();
            Intent logoutIntent = new Intent();
            logoutIntent.setAction(context.getString(R.string.action_logout));
            LocalBroadcastManager.getInstance(context).sendBroadcast(logoutIntent);
            Intent i = new Intent(context, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            context.finish();
        } catch (OperationLockedException e) {
            // Uses the same "( code )" suffix as the other loaders. For example, code 7 gives the
            // locked message followed by "( 7 )".
            result.setError(context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( "+ e.getErrorCode() +" )");
            result.setIsError(true);
        } catch (WebServiceException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
        }catch (JSONException e){
            // A malformed response is reported with the incomplete-response message, and its stack
            // trace is logged.
            result.setError(context.getString(R.string.error_server_response_not_complete));
            result.setIsError(true);
            LogWrapper.e(Log.getStackTraceString(e));
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is re-delivered without calling the service again, whether or not it is
        // an error.
        if (loadedData != null)
            deliverResult(loadedData);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(LoaderResult<Integer> data) {
        // Every delivered result is cached, including error and empty ones, so a restart repeats
        // it instead of retrying.
        loadedData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Cancels a running lookup; any cached result stays for the next start.
        this.cancelLoad();
    }
}
