/*
 * Hosts the operations list fragment and the calendar and filter widgets. It keeps the list's
 * loaded date range in fromDateLoaded and toDateLoaded, which the fragment reports back through
 * setLoadedInterval. Without a date filter, onStart sets a default range and starts a main-thread
 * handler that reloads at once and then every 30 seconds, until onStop or a new filter clears it.
 * One local broadcast reloads the list while the activity is resumed, and another finishes it on
 * logout. Picking an item opens the screen-code or the process screen, whose results trigger a
 * full reload or a single-row update.
 */
package com.ralroren.cobrainstallatori.feature.test.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.screencode.ScreenCodeActivity;
import com.ralroren.cobrainstallatori.feature.test.calendar.CobraCaldroidFragment;
import com.ralroren.cobrainstallatori.feature.test.process.ProcessOperationActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OperationsActivity extends TopBarFragmentActivity implements OperationsListFragment.Callbacks, CobraCaldroidFragment.Callbacks {

    /**
     * This request code must differ from ACTIVITY_RESULT_CODE so onActivityResult can tell the two
     * result sources apart.
     */
    public static final int ACTIVITY_RESULT_CODE_SCREENCODE = 1;
    public static final String EXTRA_CODE_IS_ALREADY_COMPLETED = "com.ralroren.cobrainstallatori.OperationsActivity.IS_ALREADY_COMPLETED";
    private static final String TAG = ProcessOperationActivity.class.toString();
    public static final int ACTIVITY_RESULT_CODE = 0;
    // Extra that indicates the action executed (reload list or update single element)
    public static final String EXTRA_RESULT_ACTION_TYPE = "com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT";
    public static final String EXTRA_RESULT_SELECTED_OPERATION_CODE = "com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_SELECTED_OPERATION_CODE";
    public static final String EXTRA_RESULT_NEW_PHASE_ID = "com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_PHASE_ID";
    public static final String EXTRA_RESULT_NEW_PHASE_SEQUENCE = "com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_PHASE_SEQUENCE";
    public static final String EXTRA_RESULT_NEW_PHASE_NUMBER = "com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_PHASE_NUMBER";
    public static final String EXTRA_RESULT_NEW_COMMAND_STATUS = "com.ralroren.cobrainstallatori.OperationsActivity.EXTRA_RESULT_NEW_COMMAND_STATUS";

    /**
     * These are the values of EXTRA_RESULT_ACTION_TYPE read in onActivityResult. Any other value,
     * including the -1 used when the extra is missing, throws there.
     */
    public static final int ACTION_RELOAD_OPERATIONS = 1;
    public static final int ACTION_CHANGE_SINGLE_ITEM = 2;

    private LoadingDialog loadingDialog;
    private BroadcastReceiver logoutReceiver;
    private BroadcastReceiver updateOperationsReceiver;
    private Date fromDateLoaded;
    private Date toDateLoaded;
    private Handler opsHandler;
    /**
     * The flag is owned here but read and changed by the list fragment through the Callbacks
     * methods. It starts true.
     */
    private boolean canShowEmptyListWarning = true;
    private OperationsListFragment operationsListFragment;

    /**
     * Reloads only while opsHandler is set and the fragment is attached, then always calls
     * scheduleReload. scheduleReload does nothing once clearReloadScheduling has nulled the
     * handler, and that null check is what ends the 30 second loop.
     */
    private final Runnable reloadListRunnable = new Runnable() {
        @Override
        public void run() {
            OperationsListFragment fragment = (OperationsListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.operations_list);

            if (opsHandler != null) {
                if (fragment != null && fragment.isAdded())
                    fragment.loadList(fromDateLoaded, toDateLoaded, false);
            }

            scheduleReload();
        }
    };

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        IntentFilter filter = new IntentFilter();
        filter.addAction(this.getString(R.string.action_update_operations));
        // The receiver was created in onCreate, which runs before this. It is unregistered in
        // onPause, so update broadcasts are handled only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateOperationsReceiver, filter);

        startForegroundSyncJob();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateOperationsReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operations);

        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Registered here and unregistered in onDestroy, so a logout broadcast finishes this
        // activity even while it is stopped in the back stack.
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.action_logout));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);

        updateOperationsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Broadcast received from SyncAdapter : reloading phases for listed operations");
                // Passes true as the last loadList argument, while the timer and result paths pass
                // false.
                if (operationsListFragment.isAdded())
                    operationsListFragment.loadList(fromDateLoaded, toDateLoaded, true);
            }
        };

        showTopBarNotifications();
        listenForNewNotifications(false);
        showTopBarOptionsButton();
        setTopBarBackButtonListener(v -> finish());
        showTopBarSosIcon();

        OperationsListFragment fragment = (OperationsListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.operations_list);

        // The cached fragment is used by the receiver, the result handling and the filter
        // callbacks. findFragmentById needs the layout set above to contain R.id.operations_list.
        operationsListFragment = fragment;

        initializeFilter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A filter with a date leaves the periodic reload off. A loaded range already present,
        // such as one set through setLoadedInterval before a restart, is kept instead of the
        // one-year-back to one-year-ahead default.
        if (currentFilter == null || currentFilter.getDate() == null) {

            if (fromDateLoaded == null || toDateLoaded == null) {
                fromDateLoaded = DateUtils.getOneYearInThePast();
                toDateLoaded = DateUtils.getOneYearInTheFuture();
            }

            // A new handler is made on each start, and posting the runnable runs the first reload
            // right away on the main thread.
            opsHandler = new Handler(Looper.getMainLooper());
            opsHandler.post(reloadListRunnable);
        }
    }

    @Override
    protected void onStop() {
        // Clearing before super.onStop drops any queued reload once the activity is no longer
        // visible. onStart builds a new handler.
        clearReloadScheduling();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onItemSelected(long operationCode, boolean isCompleted, Operation operation) {
        // A completed operation goes to ScreenCodeActivity with the Operation serialized to JSON
        // by Gson plus its plate number. Otherwise only the code is sent to
        // ProcessOperationActivity.
        if (isCompleted) {
            String operationJson = new Gson().toJson(operation, Operation.class);
            Intent intent = new Intent(this, ScreenCodeActivity.class);
            intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", operationCode);
            intent.putExtra("extraOperationObj", operationJson);
            intent.putExtra("extraPlateNumber", operation.getPlateNumber());
            startActivityForResult(intent, ACTIVITY_RESULT_CODE_SCREENCODE);
        } else {
            Intent intent = new Intent(this, ProcessOperationActivity.class);
            intent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", operationCode);
            startActivityForResult(intent, ACTIVITY_RESULT_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Da ProcessOperationActivity
        if (requestCode == ACTIVITY_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                // The result intent is read without a null check, so RESULT_OK replies must carry
                // data. A missing action extra defaults to -1 and reaches the throwing default
                // case.
                int actionType = data.getIntExtra(EXTRA_RESULT_ACTION_TYPE, -1);

                switch (actionType) {
                    case ACTION_RELOAD_OPERATIONS:
                        operationsListFragment.loadList(fromDateLoaded, toDateLoaded, false);
                        break;
                    case ACTION_CHANGE_SINGLE_ITEM:
                        long selectedOperationCode = data.getLongExtra(EXTRA_RESULT_SELECTED_OPERATION_CODE, -1);
                        String newPhaseId = data.getStringExtra(EXTRA_RESULT_NEW_PHASE_ID);
                        int newPhaseSequence = data.getIntExtra(EXTRA_RESULT_NEW_PHASE_SEQUENCE, -1);
                        int newPhaseNumber = data.getIntExtra(EXTRA_RESULT_NEW_PHASE_NUMBER, -1);
                        String newCommandStatus = data.getStringExtra(EXTRA_RESULT_NEW_COMMAND_STATUS);

                        // A missing operation code defaults to -1 and skips the update. A missing
                        // phase number or sequence still passes -1, and missing strings pass null.
                        if (selectedOperationCode > -1L)
                            operationsListFragment.updateOperationLastWorkedPhase(selectedOperationCode, newPhaseNumber, newPhaseId, newPhaseSequence, newCommandStatus);
                        break;
                    default:
                        throw new IllegalArgumentException("Action " + actionType + " unknown for OperationsActivity");
                }
            }

            // Da ScreenCodeActivity
        } else if (requestCode == ACTIVITY_RESULT_CODE_SCREENCODE) {
            if (resultCode == RESULT_OK) {
                // A screen-code result reloads the list only when it reports the operation as
                // already completed.
                if (data.getBooleanExtra(EXTRA_CODE_IS_ALREADY_COMPLETED, false))
                    operationsListFragment.loadList(fromDateLoaded, toDateLoaded, false);
            }
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // The same date is used as both bounds, so selecting one day asks the fragment for that
        // single day.
        operationsListFragment.reloadList(date, date);
    }

    @Override
    public void setLoadedInterval(Date fromDateLoaded, Date toDateLoaded) {
        this.fromDateLoaded = fromDateLoaded;
        this.toDateLoaded = toDateLoaded;
    }

    @Override
    public void showLoadingDialog() {
        // The null check keeps a single dialog on screen. dismissLoadingDialog nulls the field, so
        // the next call can show a new dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(OperationsActivity.this);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onListEmpty() {
    }

    @Override
    public boolean isCanShowEmptyListWarning() {
        return canShowEmptyListWarning;
    }

    @Override
    public void setCanShowEmptyListWarning(boolean canShowEmptyListWarning) {
        this.canShowEmptyListWarning = canShowEmptyListWarning;
    }

    @Override
    protected void initializeFilter() {
        // Runs only while filterWidget is unset. The initial filter shown is whatever
        // currentFilter holds at that moment.
        if (filterWidget == null) {
            filterWidget = findViewById(R.id.operation_filter_widget);
            if (filterWidget != null) {
                filterWidget.setOperationFilterListener(this);
                filterWidget.enableCalendarFilter(true);
                filterWidget.enablePlateFilter(true);
                filterWidget.enableVinFilter(true);
                filterWidget.setInitialFilter(currentFilter);
            }
        }
    }

    @Override
    public void onNewFilter(FilterListOptions currentFilter) {
        // Stops the periodic reload before the fragment applies the filter. It restarts only from
        // onStart, and only when the filter has no date.
        clearReloadScheduling();
        this.currentFilter = currentFilter;
        operationsListFragment.onNewFilter(this.currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        operationsListFragment.onCancelFilterPressed();
    }

    /**
     * Re-posts the runnable 30000 ms ahead. With no handler the loop ends.
     */
    private void scheduleReload() {
        if (opsHandler != null)
            opsHandler.postDelayed(reloadListRunnable, TimeUnit.SECONDS.toMillis(30));
    }

    private void clearReloadScheduling() {
        if (opsHandler != null) {
            opsHandler.removeCallbacks(reloadListRunnable);
            opsHandler = null;
        }
    }
}
