/*
 * Shows uninstallation operations for a three-month window in a list, loaded off the main thread
 * and narrowed by a filter that arrives through IOperationFilterListener. Each onResume builds an
 * empty adapter and restarts the loader with the date range in a Bundle. onCreateLoader shows a
 * loading dialog and builds the loader from those dates; onLoadFinished keeps the full list in
 * elements, hands it to the host activity, resets the filter and fills a new adapter, then
 * dismisses the dialog. Later filter changes are applied to elements through onNewFilter without
 * reloading. Tapping a row starts the process activity for that row's operation code.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.IOperationFilterListener;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.uninstallations.process.ProcessUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.uninstallations.Uninstallation;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public class UninstallationsListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<IFilterableElement>>, IOperationFilterListener {

    /**
     * Log tag, also used by the nested loader when it logs a web-service error.
     */
    private static final String TAG = "UninstallationsListFragment";

    /**
     * A resource id reused as the loader id; the loader callbacks compare against it before
     * touching list state.
     */
    private static final int UNINSTALLATIONS_LOADER_ID = R.id.uninstallations_loader_id;

    private UninstallationsAdapter uninstallationsAdapter;
    /**
     * Replaced by a fresh FilterListOptions on every load finish or reset, so a filter chosen
     * before a reload is not carried over.
     */
    private FilterListOptions currentFilterListOptions = null;

    private Date selectedDate;
    /**
     * Full, unfiltered result of the last load; every filter is applied to this list, and it is
     * null before the first load and after a reset.
     */
    private List<IFilterableElement> elements = null;

    /**
     * Created in onCreateLoader and dismissed in onLoadFinished, so it stays up for the whole
     * load.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onListItemClick(ListView listView, final View itemView, final int position, long id) {
        super.onListItemClick(listView, itemView, position, id);

        // open the process activity for the selected uninstallation
        Uninstallation uninstall = uninstallationsAdapter.getUninstallations(position);
        // Only the operation code is passed on; position indexes the adapter set by the latest
        // applyData, so it refers to the filtered rows, not to elements.
        Intent intent = new Intent(getActivity(),
                ProcessUninstallationsActivity.class);
        intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", uninstall.getOperationCode());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new, empty adapter on every resume, so stale rows disappear while the reload runs,
        // including on return from the process activity.
        uninstallationsAdapter = new UninstallationsAdapter(getActivity());
        uninstallationsAdapter.clearItems();
        setListAdapter(uninstallationsAdapter);

        // Download data for prec month, current month, next month
        Bundle args = new Bundle();
        args.putLong(UninstallationsLoader.KEY_LOADED_FROM_DATE, DateUtils
                .getFirstInstantOfPrevMonth().getTime());
        args.putLong(UninstallationsLoader.KEY_LOADED_TO_DATE, DateUtils
                .getLastInstantOfNextMonth().getTime());
        // restartLoader discards the previous loader and its cached result, so each resume fetches
        // again and onCreateLoader receives these args.
        getLoaderManager().restartLoader(UNINSTALLATIONS_LOADER_ID, args, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources res = getActivity().getResources();
        getListView().setDivider(new ColorDrawable(res.getColor(R.color.list_separator_standard)));
        getListView().setDividerHeight(1);
    }

    /**
     * Fetches uninstallations for a fixed millisecond range and keeps the last delivered list, so
     * a later start of loading can hand it back without another service call.
     */
    private static final class UninstallationsLoader extends AsyncTaskLoader<List<IFilterableElement>> {
        public static final String KEY_LOADED_FROM_DATE = "KEY_LOADED_FROM_DATE";
        public static final String KEY_LOADED_TO_DATE = "KEY_LOADED_TO_DATE";

        private final FragmentActivity context;
        /**
         * Last delivered result; null until a fetch has been delivered.
         */
        private List<IFilterableElement> loadedUninstallations;
        private long loadedFromDate;
        private long loadedToDate;

        /**
         * @param context The context of the activity in which the loader is instantiated
         * @param loadedFromDate start of the requested period, in milliseconds
         * @param loadedToDate end of the requested period, in milliseconds
         */
        public UninstallationsLoader(FragmentActivity context, long loadedFromDate, long loadedToDate) {
            super(context);
            this.context = context;
            this.loadedFromDate = loadedFromDate;
            this.loadedToDate = loadedToDate;
        }

        @Override
        public List<IFilterableElement> loadInBackground() {
            try {
                // When any caught exception is thrown this assignment is skipped, so the method
                // returns the previously cached list, or null on the first load.
                loadedUninstallations = MosServices.getUninstallations(loadedFromDate, loadedToDate);
            } catch (ResourceRequestException e) {
                // The first four error kinds show a dialog whose confirm action resets the
                // application; the resource error shows its message, while the login, forbidden
                // and session errors show their error code.
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (WrongLoginException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (ForbiddenException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (SessionExpiredException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (OperationLockedException e) {
                // A locked operation shows its description, with no reset action.
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getDescription());
            } catch (WebServiceException e) {

                // Logged as well as shown; no reset is offered for this case.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage());
            }
            return loadedUninstallations;
        }

        @Override
        protected void onStartLoading() {
            // Reusing the cached result avoids a second fetch when loading starts again on the
            // same loader.
            if (loadedUninstallations != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(loadedUninstallations);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List<IFilterableElement> uninstallations) {
            // A null delivered after a failed first load leaves the cache null, so the next start
            // fetches again.
            loadedUninstallations = uninstallations;
            super.deliverResult(uninstallations);
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }
    }

    @Override
    public Loader<List<IFilterableElement>> onCreateLoader(int id, Bundle args) {
        // A dialog left from an earlier load is dismissed first so that only one is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());

        // getLong returns 0 for a missing key, so args must carry both dates as onResume puts
        // them.
        long dateFrom = args.getLong(UninstallationsLoader.KEY_LOADED_FROM_DATE);
        long dateTo = args.getLong(UninstallationsLoader.KEY_LOADED_TO_DATE);
        return new UninstallationsLoader(getActivity(), dateFrom, dateTo);
    }

    @Override
    public void onLoaderReset(Loader<List<IFilterableElement>> loader) {
        // Dropping elements and emptying the adapter keeps no rows from the discarded loader on
        // screen.
        currentFilterListOptions = new FilterListOptions();

        if (loader.getId() == UNINSTALLATIONS_LOADER_ID) {
            elements = null;
            uninstallationsAdapter.setItems(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<IFilterableElement>> loader,
            List<IFilterableElement> uninstallations) {

        int loaderId = loader.getId();
        currentFilterListOptions = new FilterListOptions();
        if (loaderId == UNINSTALLATIONS_LOADER_ID) {
            elements = uninstallations;
            // The host must be a TopBarFragmentActivity or this cast throws; it receives the
            // unfiltered list.
            TopBarFragmentActivity activity = ((TopBarFragmentActivity)getActivity());
            activity.setFilterableObjects(elements);

            // A fresh FilterListOptions is used here, so the list shown is the result of its
            // default settings.
            applyData(currentFilterListOptions.getFilteredData(elements));
            // On a failed fetch uninstallations may be null; it is stored and passed on unchanged.
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a new adapter instead of updating the old one and fills it with the given rows;
     * onListItemClick reads positions from this adapter.
     */
    private void applyData(List<IFilterableElement> operationsList) {
        uninstallationsAdapter = new UninstallationsAdapter(getActivity());
        setListAdapter(uninstallationsAdapter);
        uninstallationsAdapter.setItems(operationsList);
        uninstallationsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewFilter(FilterListOptions listOptions) {
        this.currentFilterListOptions = listOptions;

        // A null filter is stored but leaves the shown rows as they are; before the first load
        // elements is null and is passed to getFilteredData unchanged.
        if (listOptions != null) {
            applyData(listOptions.getFilteredData(elements));
        }
    }

    @Override
    public void onCancelFilterPressed() {
        // do nothing
    }

}
