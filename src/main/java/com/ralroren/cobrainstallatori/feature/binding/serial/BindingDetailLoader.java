package com.ralroren.cobrainstallatori.feature.binding.serial;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.binding.Binding;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;

import org.json.JSONException;

/**
 * Loads one binding's detail off the main thread and always returns a LoaderResult holding either
 * the data or an error message; no exception escapes to the caller.
 */
public class BindingDetailLoader extends AsyncTaskLoader<LoaderResult<Binding>> {
    public static final String PARAM_KEY_OPERATION_CODE = "OPERATION_CODE";

    private FragmentActivity context;
    private long operationCode;
    private LoaderResult<Binding> loadedData;

    /**
     * Constructor with all the parameters to be used.
     * @param context FragmentActivity context
     */
    public BindingDetailLoader(final FragmentActivity context, final long operationCode) {
        super(context);
        this.context = context;
        this.operationCode = operationCode;
    }

    /**
     * Points the app reset at the activity now showing this loader's results, as the loader
     * outlives the activity that created it on a configuration change.
     */
    public void setActivity(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public LoaderResult<Binding> loadInBackground() {
        LoaderResult<Binding> result = new LoaderResult<>();

        try {
            Binding binding = MosServices.getBindingDetail(operationCode, true);
            /* save data inside result object */
            result.setData(binding);
        } catch (ResourceRequestException e) {
            /* save exception in the result object */
            result.setError(e.getMessage());
            // Resource, wrong-login, forbidden and session-expired failures also reset the app
            // after recording the message. Locked-operation, web-service and JSON failures only
            // mark the result as an error.
            result.setIsError(true);
            /* reset app */
            CobraApplication.resetApp(context);
        } catch (OperationLockedException e) {
            /* save exception in the result object */
            result.setError(context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( " + e.getErrorCode() + " )");
            result.setIsError(true);
        } catch (WrongLoginException e) {
            /* save exception in the result object */
            result.setError(e.getMessage());
            result.setIsError(true);
            /* reset app */
            CobraApplication.resetApp(context);
        }  catch (ForbiddenException e) {
            /* save exception in the result object */
            result.setError(e.getMessage());
            result.setIsError(true);
            /* reset app */
            CobraApplication.resetApp(context);
        } catch (SessionExpiredException e) {
            /* save exception in the result object */
            result.setError(e.getMessage());
            result.setIsError(true);
            /* reset app */
            CobraApplication.resetApp(context);
        } catch (WebServiceException e) {
            /* save exception in the result object */
            result.setError(e.getMessage());
            result.setIsError(true);
        } catch (JSONException e) {
            /* save exception in the result object */
            result.setError(context.getString(R.string.error_server_response_not_complete));
            result.setIsError(true);
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        // Any earlier result, including an error result, is delivered again without a new network
        // call. Only a loader with nothing cached calls forceLoad.
        if (loadedData != null) {
            /* return data of object already present in cache */
            deliverResult(loadedData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(LoaderResult<Binding> data) {
        /* save loaded data */
        loadedData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
