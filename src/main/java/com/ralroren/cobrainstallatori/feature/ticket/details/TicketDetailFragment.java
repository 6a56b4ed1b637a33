/*
 * Shows the ticket detail layout with one button that opens the status-change screen. The button
 * appears only when the MOS ticket save function is enabled in the preferences manager. On tap it
 * starts TicketStatusModifyActivity and passes the ticket parameters held in a static field of
 * TicketDetailActivity.
 */
package com.ralroren.cobrainstallatori.feature.ticket.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.ticket.status.TicketStatusModifyActivity;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;

public class TicketDetailFragment extends Fragment {

    private Button modifyStatusButton;

    public TicketDetailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ticket_detail, container, false);

        modifyStatusButton = root.findViewById(R.id.bt_modify_status);

        // Checked only when the view is created, so a change to the enabled functions shows only
        // after the view is rebuilt. GONE rather than INVISIBLE, so the hidden button takes no
        // layout space.
        modifyStatusButton.setVisibility(PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_TICKET_SAVE) ? View.VISIBLE : View.GONE);

        modifyStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TicketStatusModifyActivity.class);
                intent.putExtra("EXTRA_SELECTED_TICKET_TYPE_CODE", TicketDetailActivity.params);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a status activity is already in the back stack,
                // the activities above it are closed and that one comes to the front. No second
                // copy is stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
