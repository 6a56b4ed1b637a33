/*
 * Shows a horizontal strip of pending notifications: operations whose command correlation ids the
 * application has recorded, followed by the stored dashboard news. The views are found in
 * onViewCreated, onActivityCreated wires the adapter and starts the loader, and onResume restarts
 * it so the strip is re-queried each time the screen returns. OperationsLoader fetches operations
 * in the background, and onLoadFinished rebuilds the adapter and asks NotificationUtils to remove
 * the matching system notifications. A tap becomes a deferred action that the host activity, which
 * must implement Callbacks, runs when it chooses.
 */
package com.ralroren.cobrainstallatori.feature.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.dao.DashboardNewsDao;
import com.ralroren.cobrainstallatori.feature.news.NewsDetailActivity;
import com.ralroren.cobrainstallatori.feature.test.process.ProcessOperationActivity;
import com.ralroren.cobrainstallatori.model.DashboardNews;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotificationsWidgetFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Operation>>, NWidgetAdapter.ClickServiceReceiver {
    /**
     * The same id is used to start the loader, create it and recognise it in every loader callback
     * below.
     */
    private static final int OPERATIONS_UPDATES_LOADER_ID = R.id.operations_updates_loader_id;

    private Callbacks mCallbacks;
    private ProgressBar progressBar;

    private RecyclerView notificationsWidget;
    private NWidgetAdapter nWidgetAdapter;

    /**
     * Stays true until the first delivery, so the progress bar appears only for the initial load
     * and later refreshes update silently.
     */
    private boolean firstLoading = true;


    /*
     * ******************************************************************************************
     *     APPLICATION LIFECYCLE
     * ****************************************************************************************
     */

    // region APPLICATION LIFECYCLE

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mCallbacks is dereferenced in onViewClicked without a null check, so a host that doesn't
        // implement Callbacks is rejected here.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) context;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        notificationsWidget.setLayoutManager(layoutManager);

        nWidgetAdapter = new NWidgetAdapter(getActivity());
        // Item taps from the adapter come back to this fragment through onViewClicked.
        nWidgetAdapter.setDefaultClick(this);
        notificationsWidget.setAdapter(nWidgetAdapter);

        // onViewCreated runs before this, so notificationsWidget and progressBar are already set
        // when the loader is created.
        restartLoading();
    }

    @Override
    public void onViewClicked(RecyclerView parent, View view, int position, NWidgetAdapter.Item item) {
        OnFinalizeItemSelectionListener finalizeSelectionListener;
        // Each row type only builds a listener that opens its detail screen; nothing is launched
        // here.
        switch (item.getRowType()) {
            case COMMAND:
                // Held in a final local so the anonymous listener can capture it.
                final long operationCode = ((NWidgetAdapter.CommandNotification)item).getOperation().getOperationCode();
                finalizeSelectionListener = new OnFinalizeItemSelectionListener() {
                    @Override
                    public void finalizeItemSelectionListener() {
                        Intent mIntent = new Intent(getActivity(), ProcessOperationActivity.class);
                        mIntent.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", operationCode);
                        getActivity().startActivity(mIntent);
                    }
                };
                break;
            case DASHBOARD_NEWS:
                final DashboardNews dashboardNews = ((NWidgetAdapter.DashboardNotification) item).getDashboardNews();
                finalizeSelectionListener = new OnFinalizeItemSelectionListener() {
                    @Override
                    public void finalizeItemSelectionListener() {
                        Intent newsIntent = new Intent(getActivity(), NewsDetailActivity.class);

                        // The news detail screen receives the notification id and the alert body
                        // as extras.
                        newsIntent.putExtra("EXTRA_NOTIFICATION_ID", dashboardNews.getNotificationId());
                        newsIntent.putExtra("EXTRA_NEWS_BODY", dashboardNews.getAlertBody());
                        getActivity().startActivity(newsIntent);
                    }
                };
                break;
            default:
                // Any row type other than COMMAND and DASHBOARD_NEWS is rejected.
                throw new IllegalArgumentException("Row type not handled");
        }

        // The host decides whether and when to call finalizeItemSelectionListener, and so whether
        // the screen is opened.
        mCallbacks.onBeforeHandlingItemSelection(finalizeSelectionListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        notificationsWidget = view.findViewById(R.id.notifications_widget);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications_widget, container, false);
    }

    @Override
    public Loader<List<Operation>> onCreateLoader(int loaderId, Bundle bundle) {
        switch (loaderId){
            case OPERATIONS_UPDATES_LOADER_ID:
                if(firstLoading)
                    progressBar.setVisibility(View.VISIBLE);
                // Unknown ids return null; restartLoading only ever requests this id.
                return new OperationsLoader(getActivity());
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Operation>> loader, List<Operation> data) {
        switch (loader.getId()){
            case OPERATIONS_UPDATES_LOADER_ID:
                // Clearing first makes each delivery replace the content instead of appending to
                // it.
                nWidgetAdapter.resetAdapter();
                nWidgetAdapter.addCommandNotifications(data);
                // For example, an operation with two phases triggers two removals, one per command
                // correlation id; operations with null phases are skipped.
                for (Operation operation:data) {
                    if(operation.getPhases()==null)
                        continue;
                    for (Phase phase : operation.getPhases()) {
                        NotificationUtils.removeCommandNotification(getActivity(), phase.getCommand().getCorrelationId());
                    }
                }
                // News is read here in the callback, not in the loader, and is copied into a new
                // list before it is handed to the adapter.
                List<DashboardNews> listNews = new ArrayList<>(DashboardNewsDao.getAllNews(getActivity()));
                nWidgetAdapter.addDashboardNotifications(listNews);
                for (DashboardNews news:listNews) {
                    NotificationUtils.removeDashboardNotification(getActivity(), news.getNotificationId());
                }

                // The flag is cleared only after the first delivery, which hides the progress bar
                // once.
                if (firstLoading) {
                    firstLoading = false;
                    progressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Operation>> loader) {
        switch (loader.getId()){
            case OPERATIONS_UPDATES_LOADER_ID:
                // On reset the loader's data is being dropped, so the adapter is emptied as well.
                nWidgetAdapter.resetAdapter();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader replaces any existing loader, so every resume runs a fresh query.
        restartLoading();
    }

    public void restartLoading() {
        LoaderManager.getInstance(this).restartLoader(OPERATIONS_UPDATES_LOADER_ID, null, this);
    }
    // endregion

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        void onBeforeHandlingItemSelection(OnFinalizeItemSelectionListener finalizeSelectionListener);
    }

    public interface OnFinalizeItemSelectionListener{
        void finalizeItemSelectionListener();
    }

    /**
     * Static so it holds no reference to the fragment; it caches the last result in
     * loadedOperations.
     */
    private static final class OperationsLoader extends AsyncTaskLoader<List<Operation>>{
        private final FragmentActivity context;
        private List<Operation> loadedOperations;

        public OperationsLoader(FragmentActivity context) {
            super(context);
            this.context = context;
        }

        @Override
        public List<Operation> loadInBackground() {
            CobraApplication application = (CobraApplication)context.getApplicationContext();
            Set<String> correlationIds = application.getNotificationsCorrelationIds();

            // The recorded ids are a set, copied into a list for the DAO query.
            ArrayList<String> correlationIdsList = new ArrayList<>(correlationIds);

            List<Operation> listOperations = CommandDAO.getOperationsByCorrelationIds(context, correlationIdsList);
            loadedOperations = listOperations;
            return listOperations;
        }

        @Override
        protected void onStartLoading() {
            // A cached result is redelivered when this loader starts again; otherwise a background
            // load is forced.
            if(loadedOperations!=null){
                deliverResult(loadedOperations);
                return;
            }
            forceLoad();
        }

        @Override
        public void deliverResult(List<Operation> data) {
            // Keeps the cache equal to whatever was last delivered.
            loadedOperations = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels any load still in progress.
            cancelLoad();
        }
    }
}
