/*
 * Keeps TicketManagementListFragment.closedTicket, a static value shared with the list fragment,
 * in step with two toggle buttons: 0 shows open tickets, 1 closed ones. Each button swaps in a new
 * fragment that reads the value. The value is saved and restored with the instance state because a
 * static alone does not survive the activity being recreated in a new process.
 */
package com.ralroren.cobrainstallatori.feature.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;

/**
 * The tickets list: hosts TicketManagementListFragment, showing the open tickets or, after the
 * "closed" button, the closed ones (TicketManagementListFragment.closedTicket 0 or 1).
 */
public class SelectTicketManagementActivity extends TopBarFragmentActivity {

    private static final String KEY_CLOSED_TICKET = "KEY_CLOSED_TICKET";

    private Button openTicketsButton;
    private Button closedTicketsButton;

    @Override
    protected void onResume() {
        super.onResume();
        startForegroundSyncJob();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ticket_management);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        openTicketsButton = (Button) findViewById(R.id.bt_open_tickets);
        closedTicketsButton = (Button) findViewById(R.id.bt_closed_tickets);
        openTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTickets(0);
            }
        });
        closedTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTickets(1);
            }
        });

        // On a fresh start the fragment is added here; on recreation the FragmentManager restores
        // the previous one, so only the static and the buttons are set back.
        if (savedInstanceState == null) {
            // open tickets first
            showTickets(0);
        } else {
            TicketManagementListFragment.closedTicket = savedInstanceState.getLong(KEY_CLOSED_TICKET);
            updateButtons();
        }

        showTopBarNotifications();
        showTopBarOptionsButton();
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTopBarSosIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_CLOSED_TICKET, TicketManagementListFragment.closedTicket);
        super.onSaveInstanceState(outState);
    }

    /**
     * A new list fragment loads the tickets again when it resumes, with the closedTicket set here.
     */
    private void showTickets(long closedTicket) {
        // Set before the transaction so the new fragment reads the chosen list; replace removes
        // the fragment that showed the other one.
        TicketManagementListFragment.closedTicket = closedTicket;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ticket_list_container, new TicketManagementListFragment())
                .commit();
        updateButtons();
    }

    private void updateButtons() {
        // The button for the list on screen is disabled. With closedTicket 1, open is enabled and
        // closed is not; any value other than 0 counts as closed.
        openTicketsButton.setEnabled(TicketManagementListFragment.closedTicket != 0);
        closedTicketsButton.setEnabled(TicketManagementListFragment.closedTicket == 0);
    }

    @Override
    protected void initializeFilter() {
    }
}
