/*
 * Fetches the list of massive-installation brands off the main thread and wraps it in a
 * LoaderResult that holds either the data or an error flag and message. loadInBackground calls
 * MosServices once per load, and onStartLoading and deliverResult share the loadedData cache, so a
 * restarted loader hands back the last result instead of fetching again. Each service failure also
 * raises an alert on the held activity: on confirm, login, permission, session and resource errors
 * reset the app, while locked-operation and other web service errors close the activity.
 * setActivity must be called when a new activity takes over, since the dialogs and finish go
 * through the stored context.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations.brands;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.model.massiveinstallations.Brand;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

public class MassiveInstallationBrandLoader  extends AsyncTaskLoader<LoaderResult<List<Brand>>> {

    public final static String PARAM_KEY_MASSIVE_INSTALLATION_VEHICLEKEY = "MASSIVE_INSTALLATION_VEHICLEKEY";

    /**
     * Replaced by setActivity and used for alert dialogs, string resources and finish, so it must
     * point at a live activity whenever a load fails.
     */
    private FragmentActivity context;
    private String vehicleKey;

    /**
     * Last delivered result, kept so onStartLoading can deliver it again; it stays null until the
     * first result is delivered.
     */
    private LoaderResult<List<Brand>> loadedData;

    public MassiveInstallationBrandLoader(FragmentActivity context, String vehicleKey) {
        super( context );
        this.context = context;
        this.vehicleKey = vehicleKey;
    }

    /**
     * Points the dialogs and finish calls at the activity now showing this loader's results, as the
     * loader outlives the activity that created it on a configuration change.
     */
    public void setActivity(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public LoaderResult<List<Brand>> loadInBackground() {
        // On success only the data is set; every catch below leaves the data unset and fills in
        // the error text and flag instead.
        LoaderResult<List<Brand>> result = new LoaderResult<>();

        try {
            List<Brand> data = MosServices.getMassiveInstallationsBrands();

            result.setData( data );
        } catch (ResourceRequestException exc) {
            // The four catches from here through SessionExpiredException share one outcome, a
            // dialog whose confirm calls CobraApplication.resetApp; resource errors show the
            // exception message, while the other three show the error code.
            result.setError( exc.getMessage() );
            result.setIsError( true );

            ViewUtils.showAlertDialog(context, "Errore"
                    , exc.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp( context );
                        }
                    });
        } catch (WrongLoginException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
            ViewUtils.showAlertDialog( context, "Errore"
                    , e.getErrorCode()
                    , new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp( context );
                        }
                    } );
        } catch (ForbiddenException e) {
            result.setError(e.getMessage());
            result.setIsError(true);
            ViewUtils.showAlertDialog( context, "Errore"
                    , e.getErrorCode()
                    , new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp( context );
                        }
                    } );
        } catch (SessionExpiredException e) {
            result.setError(e.getMessage());
            result.setIsError( true );
            ViewUtils.showAlertDialog( context, "Errore"
                    , e.getErrorCode()
                    , new AlertDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CobraApplication.resetApp( context );
                        }
                    } );
        } catch (OperationLockedException ex) {
            // Unlike the other branches, the stored error is a localized text followed by the code
            // in brackets; for example, code 42 gives that text followed by "( 42 )". The dialog
            // shows the exception's description instead.
            result.setError( context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( " + ex.getErrorCode() + " )");
            result.setIsError(true);

            ViewUtils.showAlertDialog(context, "Error", ex.getDescription(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming closes only the current activity instead of resetting the app.
                    context.finish();
                }
            });
        } catch (WebServiceException ex) {
            result.setError(ex.getMessage());
            result.setIsError(true);

            ViewUtils.showAlertDialog(context, "Error", ex.getDescription(), new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered again without a new request; only a start with nothing
        // cached triggers a background load.
        if (loadedData != null) {
            deliverResult(loadedData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(LoaderResult<List<Brand>> data) {
        // Every delivered result is cached, errors included, so a failed load is delivered again
        // on restart rather than retried.
        this.loadedData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Cancels any load still running when the loader stops; the cache is kept, so a result
        // already delivered is shown again on the next start.
        cancelLoad();
    }
}
