/*
 * Shows the list of bindings fetched from MosServices, lets the user filter them, and opens
 * InputSerialActivity for a tapped row. On every start the adapter is cleared and the loader
 * restarted, so onCreateLoader shows the loading dialog and BindingsLoader fetches on a background
 * thread. Any failure is turned into an error LoaderResult and shown as an alert. onLoadFinished
 * keeps the full list in elements, hands it to the host activity as filterable objects, shows it
 * through a fresh default filter and dismisses the dialog. onNewFilter later re-filters that
 * cached list, and onStop destroys the loader.
 */
package com.ralroren.cobrainstallatori.feature.binding;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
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
import com.ralroren.cobrainstallatori.feature.binding.serial.InputSerialActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.binding.Binding;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.List;

public class BindingsListFragment extends ListFragmentDataCheckable implements LoaderManager.LoaderCallbacks<LoaderResult<List<IFilterableElement>>>, IOperationFilterListener {

    private static final int BINDINGS_LOADER_ID = R.id.bindings_loader_id;
    private BindingsListAdapter listAdapter;
    private LoadingDialog loadingDialog;
    private FilterListOptions currentFilterListOptions = null;
    private List<IFilterableElement> elements = null;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The binding is looked up by position in the current adapter, which holds the filtered
        // rows, so positions match what is on screen. The intent is passed to the inherited
        // isItemCheckNeeded together with the binding; this method never starts it itself.
        super.onListItemClick(l, v, position, id);

        Binding binding = listAdapter.getBinding(position);
        isItemCheckNeeded(createIntentFromItem(l, v, position, id), binding);
    }

    @Override
    protected Intent createIntentFromItem(ListView l, View v, int position, long id) {
        Binding binding = listAdapter.getBinding(position);
        Intent i = new Intent(getActivity(), InputSerialActivity.class);
        // The operation code is the only extra sent to InputSerialActivity, and this key string
        // must match the one that activity reads.
        i.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", binding.getOperationCode());
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentFunctionType = FunctionType.MOS_BINDING_VEHICLE_KEY_CHECK;

        // One dialog is reused for every load: it is shown in onCreateLoader and dismissed in
        // onLoadFinished.
        loadingDialog = new LoadingDialog();

        // This empty adapter is in place until the first load, and applyData replaces it.
        listAdapter = new BindingsListAdapter(getActivity());
        setListAdapter(listAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Clear all previous data and forces the current loader to start a new load. If there's no current loader, creates a new one
        listAdapter.clearItems();
        listAdapter.notifyDataSetChanged();
        // restartLoader discards any result held by an existing loader, so stale data is never
        // redelivered and onCreateLoader runs on every start.
        getLoaderManager().restartLoader(BINDINGS_LOADER_ID, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroying the loader means no cached result survives to the next start. If data had
        // been delivered, LoaderManager also calls onLoaderReset, which clears the adapter.
        getLoaderManager().destroyLoader(BINDINGS_LOADER_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.list_separator_standard)));
        // setDividerHeight takes pixels, so the separator is one pixel high at any density.
        getListView().setDividerHeight(1);
    }

    //Loader Callbacks
    @Override
    public Loader<LoaderResult<List<IFilterableElement>>> onCreateLoader(int i, Bundle bundle) {
        // onCreateLoader runs on each restartLoader call, so the dialog appears on every start.
        loadingDialog.show(getActivity());
        return new BindingsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult<List<IFilterableElement>>> loader, LoaderResult<List<IFilterableElement>> bindingLoaderResult) {
        // The filter is reset to defaults on each finished load, so a filter chosen before the
        // reload is no longer held here.
        currentFilterListOptions = new FilterListOptions();
        // On error the adapter keeps the items cleared in onStart, and the list stays empty. The
        // loader has already shown the error alert.
        if (!bindingLoaderResult.isError()) {
            // elements keeps the unfiltered list, and onNewFilter always filters from it rather
            // than from what is displayed.
            elements = bindingLoaderResult.getData();
            ((TopBarFragmentActivity)getActivity()).setFilterableObjects(elements);
            applyData(currentFilterListOptions.getFilteredData(elements));
        }

        loadingDialog.dismiss();
    }

    private void applyData(List<IFilterableElement> listData) {
        // A new adapter is built on each apply and the listAdapter field is repointed, so later
        // clicks resolve positions against this filtered list.
        listAdapter = new BindingsListAdapter(getActivity());
        setListAdapter(listAdapter);

        listAdapter.setItems(listData);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<List<IFilterableElement>>> loader) {
        // Only this fragment's loader clears the adapter, but the filter options are reset for any
        // loader.
        if (loader.getId() == BINDINGS_LOADER_ID) {
            listAdapter.setItems(null);
        }
        currentFilterListOptions = new FilterListOptions();
    }
    //end Loader Callbacks

    @Override
    public void onNewFilter(FilterListOptions filterListOptions) {
        // A null filter is stored, but the list is left showing the previous result.
        currentFilterListOptions = filterListOptions;
        if (currentFilterListOptions != null) {
            applyData(currentFilterListOptions.getFilteredData(elements));
        }
    }

    /**
     * Cancelling the filter leaves the list as it was last filtered.
     */
    @Override
    public void onCancelFilterPressed() {

    }

    /**
     * Being static, the loader holds only the activity passed in and no reference to the fragment.
     */
    private static final class BindingsLoader extends AsyncTaskLoader<LoaderResult<List<IFilterableElement>>> {

        /**
         * Caches the last delivered result so onStartLoading can hand it back without fetching
         * again.
         */
        private LoaderResult<List<IFilterableElement>> loadedData;
        private final FragmentActivity context;

        public BindingsLoader(FragmentActivity context) {
            super(context);
            this.context = context;
        }

        @Override
        public LoaderResult<List<IFilterableElement>> loadInBackground() {
            // The result starts with no data and no error flag; each catch sets the flag so
            // onLoadFinished skips the data.
            LoaderResult result = new LoaderResult<>();

            try {
                result.setData(MosServices.getBindings());
            } catch (ResourceRequestException e) {
                // The first four failure types show an alert whose confirm resets the app through
                // CobraApplication.resetApp. This one shows the message, while the next three show
                // the error code.
                result.setError(e.getMessage());
                result.setIsError(true);

                ViewUtils.showAlertDialog(context, "Errore", e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (WrongLoginException e) {
                result.setError(e.getMessage());
                result.setIsError(true);

                ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (ForbiddenException e) {
                result.setError(e.getMessage());
                result.setIsError(true);

                ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (SessionExpiredException e) {
                result.setError(e.getMessage());
                result.setIsError(true);

                ViewUtils.showAlertDialog(context, "Errore", e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        CobraApplication.resetApp(context);
                    }
                });
            } catch (OperationLockedException e) {
                // The text is the locked-operation string followed by the error code in "( " and "
                // )"; this alert has no reset callback.
                result.setError(context.getResources().getString(R.string.tests_operation_locked_msg_android) + "( " + e.getErrorCode() + " )");
                result.setIsError(true);
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), result.getError());

            } catch (WebServiceException e) {
                // Other web-service failures show the message in a plain alert and do not reset
                // the app.
                result.setError(e.getMessage());
                result.setIsError(true);
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), result.getError());
            }

            // A result is returned even on failure, so the loader always delivers and the loading
            // dialog is always dismissed.
            return result;
        }

        @Override
        protected void onStartLoading() {
            // Redelivers the cached result when the loader is started again; otherwise it forces a
            // background load.
            if (loadedData != null) {
                deliverResult(loadedData);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(LoaderResult<List<IFilterableElement>> data) {
            loadedData = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels any background load still in progress.
            cancelLoad();
        }
    }

}
