/*
 * Shows maintenance operations in a list and opens the detail screen for a tapped row. On each
 * resume it installs a fresh adapter and restarts a background loader, with a loading dialog shown
 * while the loader runs. The loader fetches records from the start of the previous month to the
 * end of the next month. The finished list is kept in elements, handed to the hosting
 * TopBarFragmentActivity and bound through applyData. Later filter changes re-filter that kept
 * list rather than fetching again. Request and session errors inside the loader show an alert
 * whose confirmation resets the app.
 */
package com.ralroren.cobrainstallatori.feature.maintenance;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.ListFragmentDataCheckable;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.IOperationFilterListener;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.maintenance.anomalies.MaintenanceDetailActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.maintenances.Maintenance;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

public class MaintenanceListFragment extends ListFragmentDataCheckable implements LoaderManager.LoaderCallbacks<List<IFilterableElement>>,
        IOperationFilterListener {
    /**
     * The loader id comes from a resource id; onLoadFinished and onLoaderReset ignore callbacks
     * for any other id.
     */
    private static final int MAINTENANCE_LOADER_ID = R.id.maintenance_loader_id;
    private static final String TAG = "MaintenanceListFragment";
    private MaintenanceAdapter maintenanceAdapter;
    private FilterListOptions currentFilterListOptions = null;
    private LoadingDialog loadingDialog;
    /**
     * Unfiltered result of the last load, null until a load finishes; each filter starts from this
     * list.
     */
    private List<IFilterableElement> elements = null;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The maintenance and the intent both come from the same position in the current adapter.
        Maintenance maintenance = maintenanceAdapter.getMaintenance(position);
        Intent intent = createIntentFromItem(l, v, position, id);
        isItemCheckNeeded(intent, maintenance);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is created on every resume; rows appear once the restarted loader
        // delivers.
        maintenanceAdapter = new MaintenanceAdapter(getActivity());
        setListAdapter(maintenanceAdapter);

        Bundle bundle = new Bundle();
        // The range bounds travel in the bundle as epoch milliseconds, and onCreateLoader reads
        // them back with the same keys.
        bundle.putLong(MaintenanceLoader.KEY_LOADED_FROM_DATE, DateUtils.getFirstInstantOfPrevMonth().getTime());
        bundle.putLong(MaintenanceLoader.KEY_LOADED_TO_DATE, DateUtils.getLastInstantOfNextMonth().getTime());

        // restartLoader discards any existing loader with this id. The new loader has no cached
        // list, so every resume triggers a new fetch.
        getLoaderManager().restartLoader(MAINTENANCE_LOADER_ID, bundle, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentFunctionType = FunctionType.MOS_MAINTENANCE_VEHICLE_KEY_CHECK;
        getListView().setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.list_separator_standard)));
        // Divider height is in pixels, so rows are separated by a one-pixel line.
        getListView().setDividerHeight(1);
    }

    @Override
    public Loader<List<IFilterableElement>> onCreateLoader(int id, Bundle args) {
        // A dialog is shown every time a loader is created. It is dismissed in onLoadFinished,
        // or here when a new loader replaces one that never finished.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());
        // A missing key would read as 0, but onResume always supplies both.
        long fromDate = args.getLong(MaintenanceLoader.KEY_LOADED_FROM_DATE);
        long toDate = args.getLong(MaintenanceLoader.KEY_LOADED_TO_DATE);
        return new MaintenanceLoader(getActivity(), fromDate, toDate);
    }

    @Override
    public void onLoadFinished(Loader<List<IFilterableElement>> loader, List<IFilterableElement> data) {
        switch (loader.getId()) {
            case MAINTENANCE_LOADER_ID:
                // data is null when this loader's first fetch failed, because the loader returns
                // its still-empty cache; setItems treats null as an empty list.
                elements = data;
                ((TopBarFragmentActivity) getActivity()).setFilterableObjects(elements);
                applyData(data);
                // Closes the dialog opened in onCreateLoader.
                loadingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<IFilterableElement>> loader) {
        switch (loader.getId()) {
            case MAINTENANCE_LOADER_ID:
                // Empties the adapter once the loader's data is no longer available.
                maintenanceAdapter.setItems(null);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the list on a background thread and keeps the last delivered list, so a later start
     * of the same loader delivers it without a new request.
     */
    private static final class MaintenanceLoader extends AsyncTaskLoader<List<IFilterableElement>> {
        public static final String KEY_LOADED_FROM_DATE = "KEY_LOADED_FROM_DATE";
        public static final String KEY_LOADED_TO_DATE = "KEY_LOADED_TO_DATE";
        private final FragmentActivity context;
        /**
         * Cache shared by loadInBackground, onStartLoading and deliverResult; null means nothing
         * has been loaded yet.
         */
        private List<IFilterableElement> loadedMaintenances;
        private long loadedFromDate;
        private long loadedToDate;

        public MaintenanceLoader(FragmentActivity context, long loadedFromDate, long loadedToDate) {
            super(context);
            this.context = context;
            this.loadedFromDate = loadedFromDate;
            this.loadedToDate = loadedToDate;
        }

        @Override
        public List<IFilterableElement> loadInBackground() {
            try {
                loadedMaintenances = MosServices.getMaintenances(loadedFromDate, loadedToDate);
            } catch (ResourceRequestException e) {
                // For request, login, forbidden and session errors, the alert's confirm action
                // calls CobraApplication.resetApp.
                AlertDialogFragment.OnConfirmListener resourceRequestExceptionListener = new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                };
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage(), resourceRequestExceptionListener);
            } catch (WrongLoginException e) {
                AlertDialogFragment.OnConfirmListener wrongLoginExceptionListener = new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                };
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), wrongLoginExceptionListener);
            } catch (ForbiddenException e) {
                AlertDialogFragment.OnConfirmListener wrongForbiddenExceptionListener = new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                };
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), wrongForbiddenExceptionListener);

            } catch (SessionExpiredException e) {
                AlertDialogFragment.OnConfirmListener sessionExpiredExceptionListener = new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                };
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), sessionExpiredExceptionListener);

            } catch (WebServiceException e) {
                // Other web-service errors are logged and shown with no confirm action, so the app
                // keeps running as it is.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage());
            }
            // After a caught error the cache keeps its previous value, so a failed first load
            // returns null.
            return loadedMaintenances;
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            if (loadedMaintenances != null) {
                // If we currently have a result available, deliver it
                deliverResult(loadedMaintenances);

            } else {

                // If data hasn't been loaded before, we need to start a new load
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Caches the delivered result before passing it on.
         */
        @Override
        public void deliverResult(List<IFilterableElement> maintenances) {
            // Caching here is what lets onStartLoading redeliver without a new fetch.
            loadedMaintenances = maintenances;
            super.deliverResult(maintenances);
        }

    }

    @Override
    public void onNewFilter(FilterListOptions filterListOptions) {
        currentFilterListOptions = filterListOptions;
        if (null != filterListOptions) {
            // Filters the full list from the last load, not the rows currently shown, so
            // successive filters do not narrow each other. A null filter leaves the shown rows
            // unchanged.
            List<IFilterableElement> result = filterListOptions.getFilteredData(elements);
            applyData(result);
        }
    }

    @Override
    public void onCancelFilterPressed() {
    }

    @Override
    protected Intent createIntentFromItem(ListView l, View v, int position, long id) {
        Maintenance selectedMaintenace = maintenanceAdapter.getMaintenance(position);
        Intent intent = new Intent(getActivity(), MaintenanceDetailActivity.class);
        // The detail activity receives the operation code under this extra key.
        intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", selectedMaintenace.getOperationCode());
        return intent;
    }

    private void applyData(List<IFilterableElement> data) {
        // Builds and attaches a new adapter each time instead of updating the current one.
        // setItems already notifies, so the later notify only repeats it.
        maintenanceAdapter = new MaintenanceAdapter(getActivity());
        setListAdapter(maintenanceAdapter);
        maintenanceAdapter.setItems(data);
        maintenanceAdapter.notifyDataSetChanged();
    }

}
