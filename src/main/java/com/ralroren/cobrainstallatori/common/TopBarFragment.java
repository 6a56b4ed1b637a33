/*
 * Hosts the top bar, which has an options button, a notification badge and an SOS button that
 * opens TicketActivity. The visibility flags and the options listener are stored by setters and
 * applied only when onViewCreated builds the view, so they must be set before the fragment's view
 * is created. updatePendingNotifications and setNotificationsIconClickListener use the AlertView
 * found there, so they need the view to exist. The SOS listener can be replaced at any time with
 * setSosTicketInfo, and the host activity must implement Callbacks.
 */
package com.ralroren.cobrainstallatori.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertView;
import com.ralroren.cobrainstallatori.feature.ticket.view.TicketActivity;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;

/**
 * Top bar based fragment implementation.
 */
public class TopBarFragment extends Fragment {

    private Callbacks mCallbacks;
    private View.OnClickListener backButtonClickListener;
    private View.OnClickListener sosIconClickListener;
    private View.OnClickListener optionsButtonClickListener;
    private boolean showNotifications;
    private boolean showSosIcon;
    private AlertView alertView;
    private boolean showOptionsButton;
    private ImageButton sosIcon;
    private int notificationPendingNum;

    /**
     * Attaching to a context that does not implement Callbacks fails at once with
     * IllegalStateException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_top_bar, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton optionsButton = view.findViewById(R.id.nav_drawer_opener);
        if (showOptionsButton) {
            optionsButton.setVisibility(View.VISIBLE);
        } else {
            optionsButton.setVisibility(View.GONE);
        }
        // Whatever listener is stored at this moment is used; a later
        // setOptionsButtonClickListener call does not reach the button already shown.
        optionsButton.setOnClickListener(optionsButtonClickListener);

        ViewGroup notificationContainer = view.findViewById(R.id.topbar_notification_container);
        alertView = view.findViewById(R.id.topbar_notification_icon);

        if (showNotifications) {
            notificationContainer.setVisibility(View.VISIBLE);
        } else {
            notificationContainer.setVisibility(View.GONE);
        }

        sosIcon = view.findViewById(R.id.topbar_sos);
        // The SOS button needs both the MOS_TICKET_CREATE function to be enabled in PFmanager and
        // the showSosIcon flag to be set; if either is missing it stays GONE.
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_TICKET_CREATE)) {
            sosIcon.setVisibility(showSosIcon ? View.VISIBLE : View.GONE);
        } else {
            sosIcon.setVisibility(View.GONE);
        }

        // A listener set earlier through setSosTicketInfo is kept; only when none exists does the
        // button open TicketActivity with no extras.
        if (sosIconClickListener == null) {
            sosIconClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TicketActivity.class);
                    startActivity(intent);
                }
            };
        }
        sosIcon.setOnClickListener(sosIconClickListener);

    }

    /**
     * alertView is assigned in onViewCreated, so this must not be called before the view exists.
     */
    public void updatePendingNotifications(int pendingNotifications) {
        this.notificationPendingNum = pendingNotifications;
        alertView.updateNotificationsNum(pendingNotifications);
    }

    public void setSosTicketInfo(long operationCode, TicketType ticketType, String plate,
                                 String vin) {
        // Each call replaces the previous listener, and the captured values are read when the
        // button is tapped. The operation code is always sent, a null plate, vin or ticket type is
        // left out of the intent, and the ticket type is sent as its enum name string.
        this.sosIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TicketActivity.class);
                intent.putExtra("EXTRA_OPERATION_CODE", operationCode);
                if (plate != null) intent.putExtra("EXTRA_PLATE", plate);
                if (vin != null) intent.putExtra("EXTRA_VIN", vin);
                if (ticketType != null) intent.putExtra("EXTRA_TICKET_TYPE", ticketType.name());
                startActivity(intent);
            }
        };

        // Before the view exists sosIcon is null; onViewCreated then attaches this stored listener
        // instead.
        if (this.sosIcon != null) {
            this.sosIcon.setOnClickListener(sosIconClickListener);
        }
    }

    /*
        Notification and SOS icon management
     */
    public void setShowNotifications(boolean visible) {
        this.showNotifications = visible;
    }

    public void setShowSosIcon(boolean visible) {
        this.showSosIcon = visible;
    }

    public void setNotificationsIconClickListener(@NonNull View.OnClickListener listener) {
        this.alertView.setOnClickListener(listener);
    }

    public void setShowOptionsButton(boolean showOptionsButton) {
        this.showOptionsButton = showOptionsButton;
    }

    public void setBackButtonListener(View.OnClickListener listener) {
        this.backButtonClickListener = listener;
    }

    public void setOptionsButtonClickListener(View.OnClickListener listener) {
        this.optionsButtonClickListener = listener;
    }

    public interface Callbacks {

        boolean mustShowOptionsIcon();

        void showTopBar(boolean visibility);
    }
}
