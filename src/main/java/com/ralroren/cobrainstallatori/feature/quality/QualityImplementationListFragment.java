/*
 * Shows the quality-implementation practices fetched from the remote service for the span from the
 * start of the previous month to the end of the next, and opens the compilation screen for a
 * tapped row. PracticesLoader runs the fetch off the main thread and caches its result, so a
 * loader kept across a configuration change redelivers the list without fetching again.
 * onLoadFinished stores the full list in elements, hands it to the host TopBarFragmentActivity and
 * shows what the current FilterListOptions let through. onNewFilter filters that cached list again
 * without a new fetch. Every display goes through applyData, which builds a fresh adapter.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import android.content.Intent;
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
import com.ralroren.cobrainstallatori.feature.quality.compilation.QICompilationActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Practice;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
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

/**
 * Displays a list of {@link Practice}s related to quality implementations, which can be filtered.
 */
public class QualityImplementationListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<IFilterableElement>>, IOperationFilterListener {

    /**
     * Tag
     */
    private static final String TAG = "QualityImplementationListFragment";

    /**
     * Loader ID
     */
    private static final int QUALITY_IMPLEMENTATIONS_LOADER_ID = R.id.quality_implementations_loader_id;

    /**
     * List adapter
     */
    private QIListAdapter qualityImplementationsAdapter;

    /**
     * Loading dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * Selected date
     */
    private Date selectedDate;
    /**
     * Current filter options
     */
    private FilterListOptions currentFilterListOptions = null;
    /**
     * Unfiltered list from the last delivery. Every filter is applied to this list, and it stays
     * null until the first delivery.
     */
    private List<IFilterableElement> elements = null;

    /**
     * @see ListFragment#onListItemClick(ListView, View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Positions index the adapter built by the last applyData, so a click maps to the filtered
        // rows on screen, not to elements.
        Practice selectedPractice = qualityImplementationsAdapter.getPractice(position);
        Intent compilationIntent = new Intent(getActivity(), QICompilationActivity.class);
        compilationIntent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", selectedPractice.getOperationCode());
        // Rows from this list always open as REGULAR_OBD, identified by the practice's operation
        // code.
        compilationIntent.putExtra("com.ralroren.cobrainstallatori.EXTRA_QUALITY_IMPLEMENTATION_TYPE", QualityImplementationType.REGULAR_OBD);
        startActivity(compilationIntent);
    }

    /**
     * @see ListFragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty adapter is set at once so the list view has one before the loader delivers.
        qualityImplementationsAdapter = new QIListAdapter(getActivity());
        setListAdapter(qualityImplementationsAdapter);

        //load data from the previous month to the next month
        Bundle args = new Bundle();
        // Both bounds are passed as epoch milliseconds under the loader's key constants, which
        // onCreateLoader reads back.
        args.putLong(PracticesLoader.KEY_LOADED_FROM_DATE, DateUtils.getFirstInstantOfPrevMonth().getTime());
        args.putLong(PracticesLoader.KEY_LOADED_TO_DATE, DateUtils.getLastInstantOfNextMonth().getTime());
        // initLoader reuses an existing loader with this id, so onCreateLoader runs only when no
        // such loader exists yet. A reused loader (kept over a configuration change) is handed
        // this activity, so it neither holds the destroyed one nor shows its dialogs there.
        ((PracticesLoader) getLoaderManager().initLoader(QUALITY_IMPLEMENTATIONS_LOADER_ID, args, this)).context = getActivity();

    }

    /**
     * @see ListFragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A one-pixel divider in the standard separator colour, set here because the list view
        // exists only once the view is created.
        getListView().setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.list_separator_standard)));
        getListView().setDividerHeight(1);
    }


    /**
     * @see LoaderManager.LoaderCallbacks#onCreateLoader(int, Bundle)
     */
    @Override
    public Loader<List<IFilterableElement>> onCreateLoader(int id, Bundle args) {
        // The dialog is shown only when a new loader is made, because initLoader skips this
        // callback for a reused one. onLoadFinished dismisses it.
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());

        long fromDate = args.getLong(PracticesLoader.KEY_LOADED_FROM_DATE);
        long toDate = args.getLong(PracticesLoader.KEY_LOADED_TO_DATE);

        return new PracticesLoader(getActivity(), fromDate, toDate);
    }

    /**
     * @see LoaderManager.LoaderCallbacks#onLoadFinished(Loader, Object)
     */
    @Override
    public void onLoadFinished(Loader<List<IFilterableElement>> loader, List<IFilterableElement> items) {
        int loaderId = loader.getId();
        // Each delivery resets the filter to a fresh FilterListOptions, so a filter chosen before
        // a reload is not kept for the new data.
        currentFilterListOptions = new FilterListOptions();
        if (loaderId == QUALITY_IMPLEMENTATIONS_LOADER_ID) {
            // items is null when the first fetch failed, because loadInBackground then returns the
            // still unset cache.
            elements = items;
            ((TopBarFragmentActivity) getActivity()).setFilterableObjects(elements);
            List<IFilterableElement> data = currentFilterListOptions.getFilteredData(elements);
            applyData(data);
            // Null when this fragment instance got a reused loader, since onCreateLoader did not
            // run to create the dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * @see LoaderManager.LoaderCallbacks#onLoaderReset(Loader)
     */
    @Override
    public void onLoaderReset(Loader<List<IFilterableElement>> loader) {
        if (loader.getId() == QUALITY_IMPLEMENTATIONS_LOADER_ID) {
            currentFilterListOptions = new FilterListOptions();
            // Drops the adapter's rows when the loader's data is released, so the list no longer
            // refers to it.
            qualityImplementationsAdapter.setItems(null);
        }
    }

    /**
     * <p/>
     * On filter set on the filter widget.
     * Filters the already loaded elements with the given options.
     */
    @Override
    public void onNewFilter(FilterListOptions filterOptions) {
        // A null filter is stored but leaves the shown rows as they are. The next delivery
        // replaces it with default options.
        currentFilterListOptions = filterOptions;

        if (filterOptions != null) {
            List<IFilterableElement> data = currentFilterListOptions.getFilteredData(elements);
            applyData(data);
        }
    }

    /**
     * @see IOperationFilterListener#onCancelFilterPressed()
     */
    @Override
    public void onCancelFilterPressed() {
    }

    /**
     * Replaces the adapter instead of updating the old one, so the list always holds a new
     * QIListAdapter with exactly the given rows.
     */
    private void applyData(List<IFilterableElement> data){
        qualityImplementationsAdapter = new QIListAdapter(getActivity());
        setListAdapter(qualityImplementationsAdapter);
        qualityImplementationsAdapter.setItems(data);
        qualityImplementationsAdapter.notifyDataSetChanged();
    }

    /**
     * Quality Implementation Loader (using ASyncTaskLoader)
     *
     */
    private static final class PracticesLoader extends AsyncTaskLoader<List<IFilterableElement>> {

        /**
         * Loaded items, internally cached for configuration changes supporting
         */
        private List<IFilterableElement> loadedItems;

        /**
         * The keys to store as args to this Loader the date range of the data to be loaded
         */
        public static final String KEY_LOADED_FROM_DATE = "KEY_LOADED_FROM_DATE";
        /**
         * Keys for the date bounds in the args bundle the fragment builds.
         */
        public static final String KEY_LOADED_TO_DATE = "KEY_LOADED_TO_DATE";

        /**
         * The date range of the data to be loaded
         */
        private long loadedFromDate;
        /**
         * Range passed to MosServices.getQualityImplementations, in epoch milliseconds.
         */
        private long loadedToDate;

        /**
         * Context of use, the activity that currently hosts the fragment
         */
        private volatile FragmentActivity context;

        /**
         * Primary constructor, for the given Context and date range.
         */
        public PracticesLoader(FragmentActivity context, long loadedFromDate, long loadedToDate) {
            super(context);

            // context is volatile because the fragment reassigns it on the main thread while
            // loadInBackground reads it on the worker thread. The volatile write is seen by the
            // next read.
            this.context = context;
            this.loadedFromDate = loadedFromDate;
            this.loadedToDate = loadedToDate;
        }

        /**
         * @see AsyncTaskLoader#loadInBackground()
         */
        @Override
        public List<IFilterableElement> loadInBackground() {
            // On failure the cache keeps its previous value and is returned unchanged after an
            // alert is shown through the current context.
            try {
                loadedItems = MosServices.getQualityImplementations(loadedFromDate, loadedToDate);
            } catch (ResourceRequestException e) {
                // Resource, login, permission and session failures are handled the same way: an
                // alert whose confirmation resets the app through CobraApplication.resetApp.
                ViewUtils.showAlertDialog(context,
                        context.getString(R.string.error_dialog_title),
                        e.getMessage(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (WrongLoginException e) {
                ViewUtils.showAlertDialog(context,
                        context.getString(R.string.error_dialog_title),
                        e.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (ForbiddenException fEx) {
                ViewUtils.showAlertDialog(context,
                        context.getString(R.string.error_dialog_title),
                        fEx.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (SessionExpiredException sEx) {
                ViewUtils.showAlertDialog(context,
                        context.getString(R.string.error_dialog_title),
                        sEx.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (WebServiceException e) {
                // A general web-service failure is logged and shown in an alert, without resetting
                // the app.
                LogWrapper.e(TAG, e.getLocalizedMessage());
                ViewUtils.showAlertDialog(context,
                        context.getString(R.string.error_dialog_title),
                        e.getMessage());
            }

            return loadedItems;
        }

        /**
         * @see AsyncTaskLoader#onStartLoading()
         */
        @Override
        protected void onStartLoading() {
            // A cached list goes straight to the fragment on restart. A fetch is forced only while
            // the cache is null.
            if (loadedItems != null) {
                deliverResult(loadedItems);
            } else {
                forceLoad();
            }
        }

        /**
         * @see AsyncTaskLoader#deliverResult(Object)
         */
        @Override
        public void deliverResult(List<IFilterableElement> data) {
            // Caching here too means the last delivered list is what onStartLoading delivers
            // again.
            loadedItems = data;
            super.deliverResult(data);
        }

        /**
         * @see AsyncTaskLoader#onStopLoading()
         */
        @Override
        protected void onStopLoading() {
            // Stopping cancels a running fetch but keeps the cache, so the next start can still
            // deliver it.
            cancelLoad();
        }
    }
}
