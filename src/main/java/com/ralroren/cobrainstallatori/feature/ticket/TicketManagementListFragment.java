/*
 * Shows the technician's tickets as a list and opens the detail screen for a tapped row. Each time
 * the fragment resumes, it restarts the loader, which creates a fresh TicketLoader and shows a
 * loading dialog. The loader asks MosServices for tickets in the background, using the shared
 * closedTicket value. It returns the list, or an error result after raising an alert dialog.
 * onLoadFinished rebuilds the adapter only when the delivered list differs from the one shown
 * last. KEY_STATUS is a static lookup from status code to TicketStatus, and TicketDetailActivity
 * also reads it.
 */
package com.ralroren.cobrainstallatori.feature.ticket;

import android.content.Context;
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
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.ticket.details.TicketDetailActivity;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.model.ticket.TicketStatus;
import com.ralroren.cobrainstallatori.network.exception.ForbiddenException;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketManagementListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<LoaderResult<List<Ticket>>> {

    /**
     * Read by TicketLoader on every background load and passed to MosServices.getTickets, so a
     * value set before the next onResume applies to the reload that follows.
     */
    public static long closedTicket;

    /**
     * Maps each status code string from resources to a TicketStatus holding that code and its
     * description. It is built once, at class initialization, from seven resource pairs and is
     * unmodifiable after that. If two code resources resolve to the same string, the later put
     * replaces the earlier entry.
     */
    public static final Map<String, TicketStatus> KEY_STATUS;

    static {

        Map<String, TicketStatus> aMap = new HashMap<>();
        // The application context must already be available when this class is first loaded,
        // because every key and description is resolved from it here.
        final Context context = CobraApplication.context();

        aMap.put(context.getString(R.string.status_0_code_android),
                new TicketStatus(context.getString(R.string.status_0_code_android),
                        context.getString(R.string.status_0_desc_android)));
        aMap.put(context.getString(R.string.status_1_code_android),
                new TicketStatus(context.getString(R.string.status_1_code_android),
                        context.getString(R.string.status_1_desc_android)));
        aMap.put(context.getString(R.string.status_2_code_android),
                new TicketStatus(context.getString(R.string.status_2_code_android),
                        context.getString(R.string.status_2_desc_android)));
        aMap.put(context.getString(R.string.status_3_code_android),
                new TicketStatus(context.getString(R.string.status_3_code_android),
                        context.getString(R.string.status_3_desc_android)));
        aMap.put(context.getString(R.string.status_4_code_android),
                new TicketStatus(context.getString(R.string.status_4_code_android),
                        context.getString(R.string.status_4_desc_android)));
        aMap.put(context.getString(R.string.status_5_code_android),
                new TicketStatus(context.getString(R.string.status_5_code_android),
                        context.getString(R.string.status_5_desc_android)));
        aMap.put(context.getString(R.string.status_6_code_android),
                new TicketStatus(context.getString(R.string.status_6_code_android),
                        context.getString(R.string.status_6_desc_android)));

        KEY_STATUS = Collections.unmodifiableMap(aMap);

    }


    /**
     * Loader ID
     */
    private static final int TICKET_LOADER_ID = R.id.ticket_loader_id;

    /**
     * indicator for loading dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * Replaced with a new instance on every changed load, so onListItemClick always reads from the
     * adapter that is currently attached.
     */
    private TicketManagementAdapter ticketAdapter;
    private static final String TAG = TicketManagementListFragment.class.getSimpleName();

    /**
     * The list delivered last. onLoadFinished compares each new result against it with equals to
     * skip rebuilding an unchanged list.
     */
    private List<Ticket> loaderRes;

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {

        super.onListItemClick(listView, view, position, id);

        // Looks up by the clicked row position in the current adapter. The detail screen receives
        // only the ticket id, not the Ticket object.
        Ticket ticket = ticketAdapter.getTicket(position);

        Intent intent = new Intent(getActivity(), TicketDetailActivity.class);

        intent.putExtra(TicketDetailActivity.EXTRA_SELECTED_TICKET_ID, ticket.getTicketId());

        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The bundle is empty because onCreateLoader ignores its arguments; the loader reads
        // closedTicket directly.
        Bundle extras = new Bundle();


        // let's reload the list
        getLoaderManager().restartLoader(TICKET_LOADER_ID, extras, this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(new ColorDrawable(getActivity().getResources().getColor((R.color.list_separator_standard))));
        getListView().setDividerHeight(1);

    }

    @Override
    public Loader<LoaderResult<List<Ticket>>> onCreateLoader(int i, Bundle args) {

        // A dialog left over from an earlier restart is dismissed first, so only one loading
        // dialog is ever on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());
        // Switches the ListFragment from its progress state to the list, so the blocking
        // LoadingDialog is the only loading indicator.
        this.setListShown(true);

        return new TicketLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult<List<Ticket>>> loader, LoaderResult<List<Ticket>> loaderResult) {

        // In the error branches of loadInBackground, setData is never called. The list is
        // therefore only touched when the service returned data.
        if (loaderResult.getData() != null) {

            if (!loaderResult.getData().equals(loaderRes)) {

                // Stored before the error check. A later identical result is then skipped even if
                // this one carried the error flag.
                loaderRes = loaderResult.getData();

                if (!loaderResult.isError()) {

                    int loaderId = loader.getId();
                    List<Ticket> data = loaderResult.getData();

                    switch (loaderId) {
                        case TICKET_LOADER_ID:
                            // A new adapter is attached on each changed result instead of updating
                            // the old one. Rows are then filled from a copy of the delivered list,
                            // so the adapter does not share the loader's list.
                            ticketAdapter = new TicketManagementAdapter(getActivity());
                            setListAdapter(ticketAdapter);

                            ArrayList<Ticket> list = new ArrayList<>();
                            if (data != null) {
                                for (Ticket ticket : data) {
                                    list.add(ticket);
                                }
                            }

                            ticketAdapter.setObjects(list);
                            break;
                    }
                }
            }
        }


        // loading finished!
        loadingDialog.dismiss();

    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<List<Ticket>>> loader) {

        // Nothing needs releasing on reset, because the adapter holds its own copy of the data.
        int loaderId = loader.getId();
        switch (loaderId) {
            case TICKET_LOADER_ID:
                break;
        }
    }




    /**
     * Loader used to fetch tickets
     */
    private static final class TicketLoader extends AsyncTaskLoader<LoaderResult<List<Ticket>>> {

        /**
         * Bar Activity
         */
        private final FragmentActivity context;

        /**
         * Set in deliverResult. While it is non-null, onStartLoading delivers it directly and
         * skips forceLoad.
         */
        private LoaderResult<List<Ticket>> loadedTickets;

        /**
         * Constructor.
         *
         * @param context {@link FragmentActivity}
         */
        public TicketLoader(FragmentActivity context) {
            super(context);
            this.context = context;
        }

        @Override
        public LoaderResult<List<Ticket>> loadInBackground() {

            // A fresh result per load. Its data is set only on success; the first four catch
            // branches set the message and error flag instead.
            final LoaderResult<List<Ticket>> loaderResult = new LoaderResult<>();

            try {

                loaderResult.setData(MosServices.getTickets(closedTicket));
            } catch (ResourceRequestException e) {

                loaderResult.setError(e.getMessage());
                loaderResult.setIsError(true);

                // For a resource error the dialog shows the exception message. Confirming it calls
                // CobraApplication.resetApp, as in the three branches below.
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title),
                        e.getMessage(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });


            } catch (WrongLoginException e) {

                loaderResult.setError(e.getMessage());
                loaderResult.setIsError(true);

                // The login, forbidden and session-expired branches show the exception's error
                // code rather than its message.
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title),
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });

            } catch (ForbiddenException e) {

                loaderResult.setError(e.getMessage());
                loaderResult.setIsError(true);

                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title),
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });

            } catch (SessionExpiredException e) {

                loaderResult.setError(e.getMessage());
                loaderResult.setIsError(true);

                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title),
                        e.getErrorCode(), new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });

            } catch (WebServiceException e) {

                // This branch logs and shows a dialog with no confirm action. The result is
                // returned with neither its data nor its error fields set here.
                LogWrapper.e(TAG, e.getLocalizedMessage());

                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title),
                        e.getMessage());
            }

            return loaderResult;
        }

        @Override
        protected void onStartLoading() {



            if (loadedTickets != null) {
                deliverResult(loadedTickets);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(LoaderResult<List<Ticket>> data) {

            loadedTickets = data;

            super.deliverResult(data);
        }

        @Override
        protected void onStopLoading() {
            // Cancels a running background load when the fragment stops; no cached result is
            // cleared.
            cancelLoad();
        }
    }




}
