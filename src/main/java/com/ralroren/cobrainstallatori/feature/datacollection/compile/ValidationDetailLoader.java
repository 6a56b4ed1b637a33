/*
 * Loads the validation detail for one operation code from MosServices on a background thread and
 * wraps it in a LoaderResult. Each failure type becomes an error flag with a message, except a
 * ResourceRequestException, which ends the session, broadcasts a logout, opens LoginActivity and
 * finishes the host activity. The last delivered result is cached, so restarting the loader
 * redelivers it instead of calling the server again. The overrideFilledValues flag is passed
 * through the result extras for the callback to read.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.model.datacollection.validate.Validation;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;

import org.json.JSONException;

public class ValidationDetailLoader extends AsyncTaskLoader<LoaderResult<Validation>> {
    public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";
    /**
     * Extras key under which overrideFilledValues is passed back to the callback; the key string
     * differs from the constant name, so callers must use the constant.
     */
    public static final String PARAM_KEY_OVERWRITE_CACHED_VALIDATION = "PARAM_KEY_OVERRIDE_FILLED_VALUES";
    public static final String PARAM_KEY_INSTALLER_ID = "INSTALLER_ID";

    private long operationCode;

    /**
     * Cached last result; it is set in deliverResult and reused by onStartLoading.
     */
    private LoaderResult<Validation> loadedData;

    private final FragmentActivity context;

    private boolean overrideFilledValues;

    public ValidationDetailLoader(FragmentActivity context, long operationCode, boolean overrideFilledValues) {
        super(context);
        this.overrideFilledValues = overrideFilledValues;
        this.context = context;
        this.operationCode = operationCode;
    }


    @Override
    public LoaderResult<Validation> loadInBackground() {
        Validation validation = null;
        LoaderResult<Validation> loaderResult = new LoaderResult<>();

        // pass to the callback the info of whether or not to override cached data
        loaderResult.getExtras().putBoolean(PARAM_KEY_OVERWRITE_CACHED_VALIDATION, overrideFilledValues);

        try {
            // On success data is set; on every caught error data stays null and isError is true.
            validation = MosServices.getValidationDetail(operationCode, true);
            loaderResult.setData(validation);
        } catch (ResourceRequestException e) {
            loaderResult.setIsError(true);
            // A rejected resource request is treated as a lost session, and the user is sent back
            // to login instead of getting an error message.
            CobraApplication.finishSession();

            // send logout to receivers
            Intent logoutIntent = new Intent();
            logoutIntent.setAction(context.getString(R.string.action_logout));
            LocalBroadcastManager.getInstance(context).sendBroadcast(logoutIntent);

            // send to login
            Intent loginIntent = new Intent(context, LoginActivity.class);
            // CLEAR_TOP removes activities above an existing LoginActivity, so that instance is
            // reused.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(loginIntent);

            // close installation activity
            context.finish();
        } catch (OperationLockedException e) {
            // The locked message is followed by the server error code in parentheses.
            loaderResult.setError(context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( " + e.getErrorCode() + " )");
            loaderResult.setIsError(true);
        } catch (WebServiceException w) {
            // The web service exception's own message is shown to the user.
            loaderResult.setError(w.getMessage());
            loaderResult.setIsError(true);
        } catch (JSONException e) {
            loaderResult.setError(context.getString(R.string.error_server_response_not_complete));
            loaderResult.setIsError(true);
        }

        // A result object is always returned, even when an error was caught.
        return loaderResult;
    }


    @Override
    protected void onStartLoading() {
        // The first start triggers a fetch; later starts, such as after a configuration change,
        // reuse the cached result.
        if (loadedData != null) {
            deliverResult(loadedData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(LoaderResult<Validation> data) {
        // save the data for later retrieval
        loadedData = data;
        // Caching before super.deliverResult means a result delivered while stopped is still kept
        // for the next start.
        super.deliverResult(data);
    }

    /**
     * Stopping cancels any running load but keeps the cached result.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
