/*
 * Shows the operations loaded for one calendar month in a date-grouped list and passes taps on to
 * the host activity. reloadList turns a date into the first and last instants of its month,
 * loadList packs them into a Bundle and restarts the loader, and onCreateLoader reads them back to
 * build an OperationsLoader. onLoadFinished then either warns once about an empty result or stores
 * the elements, hands them to the top bar for filtering and rebuilds the adapter. The host
 * activity must implement Callbacks, which onAttach checks, because every step reports loading
 * state, intervals and selections through it.
 */
package com.ralroren.cobrainstallatori.feature.test.list;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.IOperationFilterListener;
import com.ralroren.cobrainstallatori.feature.test.DeviceReplacementTask;
import com.ralroren.cobrainstallatori.feature.test.GetOperationTask;
import com.ralroren.cobrainstallatori.feature.test.calendar.CobraCaldroidFragment;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OperationsListFragment extends ListFragment implements LoaderManager. LoaderCallbacks<List<IFilterableElement>>, IOperationFilterListener {

    private static final String TAG = "OperationsListFragment";
    /**
     * The same id is used to restart the loader and to ignore callbacks from any other loader on
     * the same manager.
     */
    private static final int OPERATIONS_LOADER_ID = R.id.operations_loader_id;
    private OperationsListAdapter operationsAdapter;
    private FilterListOptions currentFilterListOptions = null;
    /**
     * Last unfiltered result from the loader; onNewFilter filters this list, so successive filters
     * start from the full data and do not narrow each other.
     */
    private List<IFilterableElement> elements = null;
    private Callbacks mCallbacks;
    private Date selectedDate;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // position indexes the adapter's mixed list of headers and operations; the cast inside
        // getOperation holds because the adapter reports header rows as disabled, so the ListView
        // only delivers clicks for operation rows.
        final Operation operation = operationsAdapter.getOperation(position);
        final long operationCode = operation.getOperationCode();
        final boolean isExternal = operation.getIsExternal();
        final boolean isMaintenance = operation.getOperationType().equals("MAINTENANCE");

        // Only external maintenance operations need a server round trip, which fetches a fresh
        // copy to see whether a device replacement must come first; every other operation opens at
        // once with its own isExternal flag.
        if (isExternal && isMaintenance) {

                mCallbacks.showLoadingDialog();
                new GetOperationTask().invoke(operationCode, operation12 -> {
                    // When DEVICE_REPLACEMENT is among the fetched actions, the operation opens
                    // only after the user confirms and the replacement task succeeds; the loading
                    // dialog is dismissed before the confirm dialog appears.
                    if (isDeviceReplacement(operation12.getAvailableActions())){
                        mCallbacks.dismissLoadingDialog();
                        ViewUtils.showConfirmDialog(requireActivity(),
                                getString(R.string.attention),
                                getString(R.string.device_replacement_mandatory_alert_message),
                                () -> {
                                    mCallbacks.showLoadingDialog();
                                    // The replacement uses the fetched copy's code and lock, while
                                    // the selection callback still receives the operation that was
                                    // tapped in the list.
                                    new DeviceReplacementTask().invoke(operation12.getOperationCode(), operation12.getLock(), () -> {
                                        mCallbacks.dismissLoadingDialog();
                                        mCallbacks.onItemSelected(operationCode, true, operation);
                                    }, e -> {
                                        mCallbacks.dismissLoadingDialog();
                                        // A null exception falls back to the generic replacement
                                        // error text instead of reading a message.
                                        String error = (e == null) ? getString(R.string.device_replacement_mandatory_alert_error) : e.getMessage();
                                        ViewUtils.showAlertDialog(requireActivity(), getString(R.string.error_dialog_title), error);
                                    });
                                });
                    } else {
                        mCallbacks.dismissLoadingDialog();
                        mCallbacks.onItemSelected(operationCode, true, operation);
                    }
                }, e -> {
                    mCallbacks.dismissLoadingDialog();
                    String error = (e == null) ? getString(R.string.device_replacement_mandatory_alert_error) : e.getMessage();
                    ViewUtils.showAlertDialog(requireActivity(), getString(R.string.error_dialog_title), error);
                });

            }
        else {
            mCallbacks.onItemSelected(operationCode, isExternal, operation);
        }
    }

    /**
     * Returns true on the first action whose code is DEVICE_REPLACEMENT; a null or empty list
     * gives false.
     */
    private boolean isDeviceReplacement(List<Operation.AvailableAction> availableActions) {
        if (availableActions != null) {
            for (Operation.AvailableAction availableAction : availableActions) {
                if ("DEVICE_REPLACEMENT".equals(availableAction.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create an empty adapter we will use to display the loaded data.
        operationsAdapter = new OperationsListAdapter(requireActivity());
        // Placeholder adapter so the list has one before the first load; applyData swaps in a new
        // instance on each load or filter.
        setListAdapter(operationsAdapter);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public Loader<List<IFilterableElement>> onCreateLoader(int id, Bundle params) {

        if (params == null) {
            throw new IllegalArgumentException("Params are required to init Operation Loader ");
        }

        //Avoid dialog when component is used to start offline sync in a silent way
        if (!params.containsKey(OperationsLoader.KEY_AUTOMATIC_START) ||
                !params.getBoolean(OperationsLoader.KEY_AUTOMATIC_START)) {
            mCallbacks.showLoadingDialog();
            operationsAdapter.clearItems();
        }

        // Bundle.getLong returns 0 for a missing key, so an absent bound becomes the epoch.
        long loadedFromDate = params.getLong(OperationsLoader.KEY_LOADED_FROM_DATE);
        long loadedToDate = params.getLong(OperationsLoader.KEY_LOADED_TO_DATE);
        boolean automaticStart = params.getBoolean(OperationsLoader.KEY_AUTOMATIC_START);

        mCallbacks.setLoadedInterval(new Date(loadedFromDate), new Date(loadedToDate));

        return new OperationsLoader(getActivity(), automaticStart, loadedFromDate, loadedToDate);
    }

    @Override
    public void onLoadFinished(Loader<List<IFilterableElement>> loader, List<IFilterableElement> data) {
        if (loader.getId() == OPERATIONS_LOADER_ID) {
            // The warning is shown once per flag: it is switched off here, so a later empty result
            // takes the else branch and just shows an empty list.
            if (mCallbacks.isCanShowEmptyListWarning() && (data == null || data.size() == 0)) {
                mCallbacks.setCanShowEmptyListWarning(false);
                ViewUtils.showAlertDialog(getActivity(), "", getString(R.string.tests_no_operations_android), new AlertDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        mCallbacks.onListEmpty();
                    }
                });
            } else {
                elements = data;

                ((TopBarFragmentActivity) requireActivity()).setFilterableObjects(elements);

                applyData(elements);
            }

            // Dismissed in both branches, pairing with the dialog shown in onCreateLoader for
            // manual loads.
            mCallbacks.dismissLoadingDialog();

            // Manual loads stop the foreground sync job in loadList, so it is restarted here once
            // their result arrives.
            if (!((OperationsLoader) loader).isAutomaticStart()) {
                //try to restart foreground sync job
                ((OperationsActivity) requireActivity()).startForegroundSyncJob();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<IFilterableElement>> loader) {
        if (loader.getId() == OPERATIONS_LOADER_ID) {
            // The loaded data is no longer available, so empty the list.
            operationsAdapter.setItems(null);
        }
    }

    public void loadList(Date loadedFromDate, Date loadedToDate, boolean automaticStart) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(OperationsLoader.KEY_AUTOMATIC_START, automaticStart);
        bundle.putLong(OperationsLoader.KEY_LOADED_FROM_DATE, loadedFromDate.getTime());
        bundle.putLong(OperationsLoader.KEY_LOADED_TO_DATE, loadedToDate.getTime());

        // Paired with the restart in onLoadFinished; automatic loads leave the job running.
        if (!automaticStart) {
            //stop foreground sync job
            ((OperationsActivity) requireActivity()).stopForegroundSyncJob();
        }

        // restartLoader discards any loader already running under this id, so a new interval
        // always triggers a fresh load instead of a cached result.
        LoaderManager.getInstance(this).restartLoader(OPERATIONS_LOADER_ID, bundle, this);

    }


    /**
     * Only date sets the interval; Calendar.MONTH is zero based and is passed to DateUtils
     * unchanged, together with the year.
     */
    public void reloadList(Date date, Date dateFromMonth, boolean automaticStart) {

        int month = -1;
        int year = -1;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        Date loadedFromDate = DateUtils.getFirstInstantOfMonth(month, year);
        Date loadedToDate = DateUtils.getLastInstantOfMonth(month, year);

        Log.d(CobraCaldroidFragment.class.toString(), "Reload operations list da " + DateUtils.parseDate("dd MMMM yyyy", loadedFromDate) + " a " + DateUtils.parseDate("dd MMMM yyyy", loadedToDate));

        loadList(loadedFromDate, loadedToDate, automaticStart);
    }

    /**
     * Shortcut for a manual load, which shows the loading dialog and pauses the foreground sync
     * job.
     */
    public void reloadList(Date dateFromMonth, Date dateFromMonth1) {
        reloadList(dateFromMonth, dateFromMonth1, false);
    }

    /**
     * A null status string leaves status null, and the adapter then clears the operation's last
     * worked phase instead of building one; unknown operation codes are ignored by the adapter.
     */
    public void updateOperationLastWorkedPhase(Long operationCode, int checkNumber, String phaseId, Integer sequence, String statusString) {
        Command.Status status = null;

        if(statusString != null){
            status = Command.Status.getFromString(statusString);
        }

        operationsAdapter.updateOperationLastCommand(operationCode, checkNumber, phaseId, sequence, status);
    }


    @Override
    public void onCancelFilterPressed() {
    }

    @Override
    public void onNewFilter(FilterListOptions filterListOptions) {
        // A null filter is stored but leaves the list as it is.
        currentFilterListOptions = filterListOptions;

        if (currentFilterListOptions != null) {
            applyData(currentFilterListOptions.getFilteredData(elements));
        }
    }


    /**
     * Each call builds a fresh adapter, so anything held by the previous one, such as its selected
     * date and data listener, is dropped; setItems also sorts the passed list in place by
     * operation date.
     */
    private void applyData(List<IFilterableElement> list) {
        // Replace the adapter with a new one holding the given items.
        operationsAdapter = new OperationsListAdapter(requireActivity());
        setListAdapter(operationsAdapter);
        operationsAdapter.setItems(list);
        operationsAdapter.notifyDataSetChanged();
    }

    /**
     * Callback interface
     */
    public interface Callbacks {
        void onItemSelected(long operationId, boolean isExternal, Operation operation);

        void showLoadingDialog();

        void dismissLoadingDialog();

        void setLoadedInterval(Date loadedFromDate, Date loadedToDate);

        /**
         * Together with setCanShowEmptyListWarning this lets the host decide whether an empty
         * result shows the one-time warning dialog.
         */
        boolean isCanShowEmptyListWarning();

        void setCanShowEmptyListWarning(boolean canShowEmptyListWarning);

        void onListEmpty();
    }
}
