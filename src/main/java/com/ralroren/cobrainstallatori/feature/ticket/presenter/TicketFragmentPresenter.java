/*
 * Presenter for the ticket form: it fills the view with the starting values and routes requests to
 * take attachment photos. The phone number saved by the interactor takes priority over the one
 * passed in.
 */
package com.ralroren.cobrainstallatori.feature.ticket.presenter;

import com.ralroren.cobrainstallatori.feature.ticket.TicketFragmentContract;
import com.ralroren.cobrainstallatori.feature.ticket.TicketInteractor;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;

public class TicketFragmentPresenter implements TicketFragmentContract.Presenter {
    /**
     * Number of attachment slots the form starts with.
     */
    public static final int INITIAL_ATTACHMENTS_COUNT = 3;

    private final TicketInteractor interactor;
    private TicketFragmentContract.View view;

    public TicketFragmentPresenter(TicketInteractor interactor, TicketFragmentContract.View view) {
        this.interactor = interactor;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initView(String initialTicketType, String initialPlateNumber, String initialVinNumber, String phoneNumber) {
        // valueOf expects the exact name of a TicketType constant and throws
        // IllegalArgumentException otherwise. A null initialTicketType means no type is
        // preselected.
        TicketType ticketType = (initialTicketType != null ? TicketType.valueOf(initialTicketType) : null);
        view.initTicketType(ticketType, TicketType.getList());
        view.initPlate(initialPlateNumber);
        view.initVin(initialVinNumber);
        String savedPhoneNumber = interactor.getSavedPhoneNumber();
        view.initPhoneNumber(savedPhoneNumber != null ? savedPhoneNumber : phoneNumber);
        view.initAttachments(INITIAL_ATTACHMENTS_COUNT);
    }

    @Override
    public void end() {
        view.close();
    }

    @Override
    public void onViewDestroyed() {
        view = null;
    }

    @Override
    public void onTakePictureRequested(int index) {
        view.showTakePictureView(getAttachmentName(index), index);
    }

    @Override
    public void onTakePictureFinished(String attachment, String tag) {
        view.displayAttachment(attachment);
    }

    public static String getAttachmentName(int index) {
        // Names count from 1. Index 0 gives the string form of PictureType.TICKET_IMG followed by
        // "_1", and index 2 ends in "_3".
        return PictureType.TICKET_IMG + "_" + String.valueOf(index + 1);
    }

}
