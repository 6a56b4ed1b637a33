/*
 * Lists planned actions fetched from the MOS service for a window from the start of the previous
 * month to the end of the next one. Each resume builds a fresh adapter and restarts a background
 * loader, with a loading dialog shown until the result arrives. The loaded list is shared with the
 * host activity for filtering and shown through a fresh filter. Later filters run over that same
 * loaded list and rebuild the adapter. Tapping a row builds an intent for the planned-action
 * detail screen and passes it with the action to isItemCheckNeeded.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions;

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
import com.ralroren.cobrainstallatori.feature.plannedactions.actions.PlannedActionDetailActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public class PlannedActionsListFragment extends ListFragmentDataCheckable
        implements LoaderManager.LoaderCallbacks<List<IFilterableElement>>, IOperationFilterListener {
    /**
     * Replaced on every resume and every applyData, so no code should keep a reference to an older
     * adapter.
     */
    private PlannedActionAdapter plannedActionAdapter;
    private static final int PLANNEDACTIONS_LOADER_ID = R.id.plannedactions_loader_id;
    private LoadingDialog loadingDialog;
    private Date selectedDate;
    /**
     * The filter last applied; it is reset to a new FilterListOptions on every load result and on
     * loader reset.
     */
    private FilterListOptions currentFilterListOptions = null;
    /**
     * Full unfiltered result of the last load; every filter is applied to this list, not to the
     * rows on screen.
     */
    private List<IFilterableElement> elements = null;

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);

        PlannedAction plannedAction = plannedActionAdapter.getPlannedAction(position);
        Intent intent = createIntentFromItem(list, view, position, id);
        // The intent is not started here; isItemCheckNeeded receives it together with the action.
        isItemCheckNeeded(intent, plannedAction);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on every resume shows no rows until the loader delivers.
        plannedActionAdapter = new PlannedActionAdapter(getActivity());
        setListAdapter(plannedActionAdapter);

        Bundle bundle = new Bundle();
        // Window bounds are passed as epoch milliseconds: the first instant of the previous month
        // and the last instant of the next month.
        bundle.putLong(PlannedActionsLoader.KEY_LOADED_FROM_DATE, DateUtils.getFirstInstantOfPrevMonth().getTime());
        bundle.putLong(PlannedActionsLoader.KEY_LOADED_TO_DATE, DateUtils.getLastInstantOfNextMonth().getTime());
        // restartLoader discards any existing loader with this id and calls onCreateLoader again,
        // so the data is fetched anew on each resume.
        getLoaderManager().restartLoader(PLANNEDACTIONS_LOADER_ID, bundle, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentFunctionType = FunctionType.MOS_MAINTENANCE_VEHICLE_KEY_CHECK;

        getListView().setDivider(new ColorDrawable(
                getActivity().getResources().getColor(R.color.list_separator_standard)));
        // One-pixel divider in the standard separator color.
        getListView().setDividerHeight(1);
    }

    @Override
    public Loader<List<IFilterableElement>> onCreateLoader(int id, Bundle args) {
        // A dialog still open from an earlier load is dismissed first, so only one is on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());
        // args is non-null because onResume always passes a bundle with both keys.
        long loadedFromDate = args.getLong(PlannedActionsLoader.KEY_LOADED_FROM_DATE);
        long loadedToDate = args.getLong(PlannedActionsLoader.KEY_LOADED_TO_DATE);
        return new PlannedActionsLoader(getActivity(),loadedFromDate,loadedToDate);
    }

    @Override
    public void onLoadFinished(Loader<List<IFilterableElement>> loader, List<IFilterableElement> elements) {
        int loaderId = loader.getId();
        // The filter is reset on every load result, so a filter chosen before a reload is not
        // applied again.
        currentFilterListOptions = new FilterListOptions();
        if (loaderId == PLANNEDACTIONS_LOADER_ID) {
            // loadingDialog was set in onCreateLoader for this loader id.
            loadingDialog.dismiss();
            this.elements = elements;
            ((TopBarFragmentActivity)getActivity()).setFilterableObjects(this.elements);
            applyData(currentFilterListOptions.getFilteredData(elements));
        }
    }

    @Override
    public void onLoaderReset(Loader<List<IFilterableElement>> loader) {
        if (loader.getId() == PLANNEDACTIONS_LOADER_ID) {
            // Empties the adapter without calling its data-ready listener.
            plannedActionAdapter.setItems(null);
            currentFilterListOptions = new FilterListOptions();
        }
    }

    @Override
    public void onNewFilter(FilterListOptions filterList) {
        currentFilterListOptions = filterList;
        // A null filter is stored, but the shown rows stay as they are.
        if (filterList != null)
            applyData(filterList.getFilteredData(elements));
    }

    @Override
    public void onCancelFilterPressed() {

    }

    /**
     * Replaces the adapter instead of refilling the current one; setItems already sends a change
     * notification before the explicit call below.
     */
    private void applyData(List<IFilterableElement> list) {
        plannedActionAdapter = new PlannedActionAdapter(getActivity());
        setListAdapter(plannedActionAdapter);
        plannedActionAdapter.setItems(list);
        plannedActionAdapter.notifyDataSetChanged();
    }

    @Override
    protected Intent createIntentFromItem(ListView list, View view, int position, long id){
        PlannedAction plannedAction = plannedActionAdapter.getPlannedAction(position);
        Intent intent = new Intent(getActivity(), PlannedActionDetailActivity.class);
        // The extra keys are plain strings that the detail activity must read back under the same
        // names.
        intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", plannedAction.getOperationCode());
        intent.putExtra("PRODUCT_NAME", plannedAction.getProductName());
        intent.putExtra("INSTALLATION_SITE", plannedAction.getInstallationSite());
        intent.putExtra("OPERATION_PLACE", plannedAction.getOperationPlace());
        intent.putExtra("SERIAL_NUMBER", plannedAction.getserialNumber());
        return intent;
    }

    /**
     * Fetches planned actions off the main thread and caches the result, so a restart of this same
     * loader delivers the cached list without fetching again.
     */
    private static final class PlannedActionsLoader extends AsyncTaskLoader<List<IFilterableElement>> {

        public static final String KEY_LOADED_FROM_DATE = "KEY_LOADED_FROM_DATE";
        public static final String KEY_LOADED_TO_DATE = "KEY_LOADED_TO_DATE";
        private long loadedFromDate;
        private long loadedToDate;
        private List<IFilterableElement> loadedPlannedActions;
        private final FragmentActivity context;

        public PlannedActionsLoader(FragmentActivity context, long loadedFromDate, long loadedToDate) {
            super(context);
            this.context = context;
            this.loadedFromDate = loadedFromDate;
            this.loadedToDate = loadedToDate;
        }

        @Override
        public List<IFilterableElement> loadInBackground() {
            try {
                this.loadedPlannedActions = MosServices.getPlannedActions(this.loadedFromDate, this.loadedToDate);
            } catch (ResourceRequestException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (WrongLoginException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (ForbiddenException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (SessionExpiredException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getErrorCode(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (WebServiceException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getDescription());
            }
            // Null when the first fetch fails; onLoadFinished then passes null through filtering
            // to the adapter.
            return this.loadedPlannedActions;
        }

        @Override
        protected void onStartLoading() {
            // A cached result is delivered at once; otherwise a background load starts.
            if (this.loadedPlannedActions != null) {
                deliverResult(this.loadedPlannedActions);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List<IFilterableElement> plannedActions) {
            // Caches each delivered result for the next onStartLoading.
            this.loadedPlannedActions = plannedActions;
            super.deliverResult(plannedActions);
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels a running load but keeps the cached result.
            cancelLoad();
        }
    }
}
