/*
 * Presenter for the ticket creation screen, sitting between its view and the TicketInteractor. It
 * checks that the view's current ticket has the required fields, starts the upload through the
 * view behind a loading indicator, and handles the success and failure callbacks. After
 * onViewDestroyed the view reference is null; the two upload callbacks check for that, so an
 * outcome that arrives after the screen is gone is dropped.
 */
package com.ralroren.cobrainstallatori.feature.ticket.presenter;

import com.ralroren.cobrainstallatori.feature.ticket.TicketActivityContract;
import com.ralroren.cobrainstallatori.feature.ticket.TicketInteractor;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;

public class TicketActivityPresenter implements TicketActivityContract.Presenter {

    private final TicketInteractor interactor;
    private TicketActivityContract.View view;

    public TicketActivityPresenter(TicketInteractor interactor, TicketActivityContract.View view) {
        this.interactor = interactor;
        this.view = view;
        // The presenter registers itself on the view in the constructor, so the view can call back
        // as soon as the presenter exists.
        view.setPresenter(this);
    }

    @Override
    public void startTakePictureTask(String attachmentName, int index) {
        view.showTakePictureView(attachmentName, index);
    }

    @Override
    public void cancelTakePictureTask() {
        view.removeTakePictureView();
    }

    @Override
    public void validate() {
        Ticket ticket = view.getCurrentTicket();
        // A ticket without a type code is invalid whatever the other fields hold.
        boolean isValid = ticket.getTicketTypeCode() != null;

        // Accepts 17 characters: 14 digits or capital letters other than I, O and Q, then 3
        // digits. For example, ZFA12300000123456 splits into ZFA12300000123 and 456 and passes.
        // Lowercase letters fail, and surrounding spaces are removed before the match. If the VIN
        // does not match, a non-empty plate number is required instead.
        if (ticket.getVin() != null && !ticket.getVin().isEmpty() && ticket.getVin().toString().trim().matches("^[0-9A-HJ-NPR-Z]{14}[0-9]{3}$")) {
            // a valid VIN is enough, the plate number is not required
        } else if (ticket.getPlateNumber() == null || ticket.getPlateNumber().isEmpty()) {
            isValid = false;
        }

        // A callback phone number is required in every case.
        if (ticket.getPhoneBackNumber() == null || ticket.getPhoneBackNumber().isEmpty()) {

            isValid = false;
        }
        view.setViewValid(isValid);

    }

    @Override
    public void startTicketUpload() {
        view.showLoadingView();
        view.startUploadTicketService(view.getCurrentTicket());
    }

    @Override
    public void onTicketUploadFailed(String message, boolean canRetry) {
        if (view != null) {
            view.removeLoadingView();
            view.showTicketUploadError(message, canRetry);
        }
    }

    @Override
    public void onTicketUploadSucceded(String phoneNumber) {
        if (view != null) {
            view.removeLoadingView();
            view.showTicketUploadSuccess();
            // The phone number is stored only after a successful upload, and only while the view
            // is still attached.
            interactor.savePhoneNumber(phoneNumber);
        }
    }

    @Override
    public void end() {
        view.goBack();
        // The view navigates back first, then the interactor clears its state.
        interactor.clean();
    }

    @Override
    public void onViewDestroyed() {
        view = null;
    }
}
