/*
 * Shows the details of one ticket and lets permitted users move on to change its status. The
 * ticket id comes from saved instance state or from the launching intent, or later from
 * onNewIntent. It is passed to TicketDetailLoader in the loader args under "TICKET_ID". When a
 * changed, error-free result arrives, onLoadFinished stores the ticket and refreshes the static
 * ticketTypeCode and params. It then fills the text views through updateView, and the
 * modify-status button later forwards params to TicketStatusModifyActivity. A local logout
 * broadcast, registered in onCreate and unregistered in onDestroy, finishes the screen, and the
 * drawer callbacks navigate to the other sections.
 */
package com.ralroren.cobrainstallatori.feature.ticket.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.binding.serial.InputSerialFragment;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.TicketManagementListFragment;
import com.ralroren.cobrainstallatori.feature.ticket.status.TicketStatusModifyActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.binding.SerialNumberInsertMode;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.model.ticket.TicketStatus;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;

public class TicketDetailActivity extends TopBarFragmentActivity
            implements InputSerialFragment.Callbacks , LoaderManager.LoaderCallbacks<LoaderResult<Ticket>> {

    /**
     * Static, so it holds the type code of the ticket loaded last by any instance. It is
     * overwritten in onLoadFinished together with params.
     */
    public static  String ticketTypeCode= "";
    /**
     * Every load that reaches the view sets this list to three entries, in order: ticket id,
     * type code and status code. The modify-status button sends the whole list to
     * TicketStatusModifyActivity.
     */
    public static  ArrayList<String> params= new ArrayList<String>();

    /**
     * The loader to get ticket detail
     */
    private static final int TICKET_DETAIL_LOADER_ID = R.id.ticket_detail_loader_id;
    private static final String TAG = TicketDetailActivity.class.toString();

    /**
     * Extra key for ticket id
     */
    public static final String EXTRA_SELECTED_TICKET_ID = "com.ralroren.cobrainstallatori.SELECTED_TICKET_ID";
    public static final String TICKET ="TICKET";
    private static final String KEY_TICKET_ID = "KEY_TICKET_ID";
    /**
     * Boxed Long: it stays null until a saved state or an intent extra supplies an id.
     */
    private Long ticketId;
    private Button homeButton;
    private Button backButton;
    private Button modifyStatusButton;
    private TextView ticketTitle;
    private TextView ticketType;
    private TextView tbmTicketType;
    private TextView ticketTypeLabel;
    private TextView tbmTicketTypeLabel;
    private TextView ticketStatusDescriptionLabel;
    private TextView ticketStatusDescription;
    private TextView creationDate;
    private TextView ticketBody;
    /**
     * Stays null until the first successful load. onCreateLoader uses this to decide whether to
     * show a loading dialog.
     */
    private Ticket ticket;
    /**
     * The ticket delivered last. Used with equals to ignore repeated deliveries of the same data,
     * such as redelivery after a configuration change.
     */
    private Ticket loaderRes;
    private LoadingDialog loadingDialog;
    private BroadcastReceiver logoutReceiver;

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Listens for the app's logout action on LocalBroadcastManager and closes this screen when
        // it arrives.
        logoutReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("onReceive", "Logout in progress");

                finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.action_logout));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);

        // After recreation the saved id wins, and the original intent extras are not read again.
        if (savedInstanceState != null) {

            // get the ticket id to show
            if (savedInstanceState.containsKey(KEY_TICKET_ID))
                ticketId = savedInstanceState.getLong(KEY_TICKET_ID);

        } else {

            // get the ticket id to show
            Bundle extras = getIntent().getExtras();

            if (extras != null && extras.containsKey(EXTRA_SELECTED_TICKET_ID))
                ticketId = extras.getLong(EXTRA_SELECTED_TICKET_ID);
        }

        ticketTitle = (TextView) findViewById(R.id.txt_ticket_title);
        ticketType = (TextView) findViewById(R.id.txt_ticket_type_description);
        tbmTicketType = (TextView) findViewById(R.id.txt_tbm_ticket_type);
        ticketStatusDescription = (TextView) findViewById(R.id.txt_ticket_status_description);
        creationDate = (TextView) findViewById(R.id.txt_ticket_creationDate);
        ticketBody = (TextView) findViewById(R.id.txt_ticket_body);

        ticketTypeLabel = (TextView) findViewById(R.id.lbl_ticket_object);
        tbmTicketTypeLabel = (TextView) findViewById(R.id.lbl_ticket_type_description);

        homeButton = (Button) findViewById(R.id.bt_save);
        homeButton.setText(getString(R.string.ico_menu_home));
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TicketDetailActivity.this, HomeActivity.class);

                // The last locked operation is released before leaving for home; every drawer
                // destination that opens an activity does the same.
                CobraApplication.unlockLastLockedOperation();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        modifyStatusButton = (Button) findViewById(R.id.bt_modify_status);

        // Visibility depends only on the MOS_TICKET_SAVE function permission. Once a ticket is
        // shown, updateView separately enables or disables the button based on its status.
        modifyStatusButton.setVisibility(PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_TICKET_SAVE)?View.VISIBLE:View.GONE);

        modifyStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(TicketDetailActivity.this,TicketStatusModifyActivity.class);
                // Sends the static params list, which holds the id, type and status codes of the
                // ticket loaded last.
                intent.putExtra("EXTRA_SELECTED_TICKET_TYPE_CODE", params);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        showTopBarOptionsButton();
        showTopBarNotifications();

        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if(PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_TICKET_SAVE))
        showTopBarSosIcon();

        // Starts with placeholder SOS info: TicketType.DUMMY and empty strings, together with the
        // current ticketId.
        setSosTicketInfo(ticketId, TicketType.DUMMY, "", "");


            // initLoader reuses an existing loader across configuration changes, so the args built
            // here only matter when the loader is first created; a reused one is pointed at this
            // activity for its dialogs.
            if (savedInstanceState != null)
                restoreActivityState(savedInstanceState);

            // create or load the data loader
            Bundle extras = new Bundle();
            // add the ticket id to load the right data
            extras.putLong("TICKET_ID", ticketId);

            // init the ticket detail loader
            ((TicketDetailLoader) getSupportLoaderManager().initLoader(TICKET_DETAIL_LOADER_ID, extras, TicketDetailActivity.this)).setActivity(this);


            // For LOGOUT and TICKET_MANAGEMENT the intent stays null. The guard below skips
            // starting an activity for those two, and TICKET_MANAGEMENT only closes the drawer,
            // since this screen already belongs to that section.
            setDrawerItemCallbacks(new DrawerItemCallbacks() {

                @Override
                public boolean onDrawerItemSelected(MenuSectionType type) {

                    Intent intent = null;

                    switch (type) {

                        case HOME:

                            intent = new Intent(TicketDetailActivity.this, HomeActivity.class);

                            break;

                        case BINDING:

                            intent = new Intent(TicketDetailActivity.this, SelectBindingActivity.class);

                            break;

                        case TEST:

                            intent = new Intent(TicketDetailActivity.this, OperationsActivity.class);

                            break;

                        case QUALITY_IMPLEMENTATION:

                            intent = new Intent(TicketDetailActivity.this, SelectQualityImplementation.class);

                            break;

                        case DOCUMENTS_COLLECTION:

                            intent = new Intent(TicketDetailActivity.this, SelectDataCollectionActivity.class);

                            break;

                        case MAINTENACE:

                            intent = new Intent(TicketDetailActivity.this, SelectMaintenanceActivity.class);

                            break;

                        case MASSIVE_INSTALLATION:

                            intent = new Intent(TicketDetailActivity.this, SelectMassiveInstallationsActivity.class);

                            break;

                        case UNINSTALLATION:

                            intent = new Intent(TicketDetailActivity.this, SelectUninstallationsActivity.class);

                            break;

                        case FAILED_INSTALLATION:

                            intent = new Intent(TicketDetailActivity.this, SelectFailedInstallationActivity.class);

                            break;

                        case TICKET_MANAGEMENT:

                            toggleNavigationDrawer();

                            break;

                        case SHIPPINGS:

                            intent = new Intent(TicketDetailActivity.this, ShippingsActivity.class);

                            break;

                        case PROFILE:

                            intent = new Intent(TicketDetailActivity.this, ProfileActivity.class);

                            break;

                        case LOGOUT:

                            ViewHelper.startLogout(TicketDetailActivity.this);

                            break;
                    }

                    // next instructions are reached only if neither LOGOUT nor TICKET_MANAGEMENT has been selected
                    if (type != MenuSectionType.LOGOUT && type != MenuSectionType.TICKET_MANAGEMENT) {

                        toggleNavigationDrawer();

                        CobraApplication.unlockLastLockedOperation();
                        // clear top
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    if (loadingDialog != null)
                        loadingDialog.dismiss();


                    // The callback always reports false, whatever section was chosen.
                    return false;
                }
            });

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

            LogWrapper.d("instance state saved!");

            // Saved so a recreated activity reloads the same ticket; nothing is written when no id
            // was ever set.
            if (ticketId != null)
                outState.putLong(KEY_TICKET_ID, ticketId);

            super.onSaveInstanceState(outState);
        }

        /**
         * utility method to restore activity state
         *
         * @param savedInstanceState
         */
        protected void restoreActivityState(Bundle savedInstanceState) {

            // Calls the framework's onRestoreInstanceState directly so restoration runs before the
            // loader args are built in onCreate.
            super.onRestoreInstanceState(savedInstanceState);

            LogWrapper.d("restoring Activity state ...");

            // get the ticket code if any
            if (savedInstanceState.containsKey(KEY_TICKET_ID))
                ticketId = savedInstanceState.getLong(KEY_TICKET_ID);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);

            Bundle extras = intent.getExtras();

            // get the ticket id to show
            if (extras != null && extras.containsKey(EXTRA_SELECTED_TICKET_ID)) {

                // Needed when an existing instance is brought forward with a new ticket id.
                // restartLoader drops the old loader so the new id is loaded.
                ticketId = extras.getLong(EXTRA_SELECTED_TICKET_ID);

                // create or load the data loader
                Bundle loaderExtras = new Bundle();

                // add the ticket id to load the right data
                loaderExtras.putLong("TICKET_ID", ticketId);

                // restart the loader
                getSupportLoaderManager().restartLoader(TICKET_DETAIL_LOADER_ID, loaderExtras, this);

            }

        }



        @Override
        protected void initializeFilter() {
            // no filter

        }

        @Override
        public Loader<LoaderResult<Ticket>> onCreateLoader(int id, Bundle args) {

            // Args are required because the ticket id travels only through them.
            if (args == null) {
                throw new IllegalArgumentException("Operation code is required to init Operation Loader ");
            }




            // The dialog is shown only for the first load. A restart from onNewIntent after a
            // ticket is already shown loads without a dialog.
            if (ticket == null) {

                loadingDialog = new LoadingDialog();
                loadingDialog.show(TicketDetailActivity.this);

                LogWrapper.w(TAG, "Reloading from server practice");

            } else {
                LogWrapper.w(TAG, "Loading operations phases from DB;");
            }


            long ticketId = args.getLong("TICKET_ID");


            return new TicketDetailLoader(this, ticketId);
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<Ticket>> loader, LoaderResult<Ticket> loaderResult) {

            if (loaderResult.getData() != null) {

                // do that only if the data is different with respect to memorized one
                if (!loaderResult.getData().equals(loaderRes)) {

                    loaderRes = loaderResult.getData();

                    // ok data fetched from server
                    int loaderId = loader.getId();

                    // loaderRes is updated before this check, so an error result still becomes the
                    // reference for the next comparison.
                    if (loaderId == TICKET_DETAIL_LOADER_ID && !loaderResult.isError()) {

                        // save the ticket
                        ticket = loaderResult.getData();

                         TicketDetailActivity.ticketTypeCode=ticket.getTicketTypeCode();
                         // Replaced on each changed load, so the modify screen gets this ticket.
                         TicketDetailActivity.params.clear();
                         TicketDetailActivity.params.add(String.valueOf(ticket.getTicketId()));
                         TicketDetailActivity.params.add(ticket.getTicketTypeCode());
                         TicketDetailActivity.params.add(ticket.getTicketStatusCode());

                        LogWrapper.w(TAG, "Operation loaded from server");

                        updateView(ticket);

                    }
                }
            }

            // loading finished!
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<Ticket>> loader) {

            if (loader.getId() == TICKET_DETAIL_LOADER_ID) {
                // updateView ignores null, so a reset leaves the last ticket's text on screen.
                updateView(null);
            }
        }


        /**
         * Update main layout view with data
         *
         * @param ticket {@link Ticket}
         */
        private void updateView(Ticket ticket) {
            if (ticket != null) {


                if (ticket.getTicketTitle() != null) {
                    ticketTitle.setText(ticket.getTicketTitle());
                }

                if (ticket.getTicketTypeDescription() != null) {
                    ticketType.setText(ticket.getTicketTypeDescription());
                }

                if (ticket.getTbmTicketStatus() != null) {

                    // A known TBM status code is shown through its description from KEY_STATUS; an
                    // unknown code is shown as the raw string.
                    if (TicketManagementListFragment.KEY_STATUS.containsKey(ticket.getTbmTicketStatus())) {
                        TicketStatus status =
                                TicketManagementListFragment.KEY_STATUS.get(ticket.getTbmTicketStatus());
                        tbmTicketType.setText(status.getStatusDescription());

                    } else {

                        tbmTicketType.setText(ticket.getTbmTicketStatus());

                    }

                    // Status codes 3 and 4 disable the modify button, and any other non-null
                    // status enables it. With a null TBM status, the button keeps its previous
                    // enabled state.
                    if ((ticket.getTbmTicketStatus().equals(getString(R.string.status_3_code_android)) ||
                            ticket.getTbmTicketStatus().equals(getString(R.string.status_4_code_android)))) {

                        modifyStatusButton.setEnabled(false);
                    } else {

                        modifyStatusButton.setEnabled(true);

                    }
                }

                if (ticket.getTicketStatusDescription() != null) {
                    ticketStatusDescription.setText(ticket.getTicketStatusDescription());
                }

                // Formatted as day/month/year, for example "05/03/2021".
                creationDate.setText( DateUtils.getDate(ticket.getCreationDate(), "dd/MM/yyyy"));

                if (ticket.getTicketBody() != null) {
                    ticketBody.setText(ticket.getTicketBody());
                }






            }
        }



        @Override
        protected void onDestroy() {


            super.onDestroy();

            // Pairs with the registration in onCreate so the receiver does not outlive this
            // activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        }


        @Override
        public void onBackPressed() {


                super.onBackPressed();

        }


        @Override
        public void onInputCodeSetted(String code, SerialNumberInsertMode mode) {

    }
}
