/*
 * Lists the calls between TicketActivity and its presenter. The presenter drives the picture
 * overlay, the validity of the form and the upload; the view hands back the ticket it holds and
 * shows loading, errors and success.
 */
package com.ralroren.cobrainstallatori.feature.ticket;

import com.ralroren.cobrainstallatori.common.BasePresenter;
import com.ralroren.cobrainstallatori.common.BaseView;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;

/**
 * Contract between the new ticket screen (TicketActivity) and its presenter: the camera overlay,
 * the form validation and the upload of the ticket.
 */
public class TicketActivityContract {
    public interface Presenter extends BasePresenter {

        void startTakePictureTask(String attachmentName, int index);

        void cancelTakePictureTask();

        void validate();

        void startTicketUpload();

        /**
         * The two upload outcomes; onTicketUploadFailed says whether the user may retry.
         */
        void onTicketUploadFailed(String message, boolean canRetry);

        void onTicketUploadSucceded(String phoneNumber);

        void end();

        void onViewDestroyed();
    }

    public interface View extends BaseView<Presenter> {

        void showTakePictureView(String pictureName, int position);

        void removeTakePictureView();

        /**
         * The presenter reads the ticket to validate and upload from the view.
         */
        Ticket getCurrentTicket();

        void setViewValid(boolean valid);

        void showLoadingView();

        void removeLoadingView();

        void startUploadTicketService(Ticket ticket);

        void showTicketUploadError(String message, boolean isBlockingError);

        void showTicketUploadSuccess();

        void goBack();
    }
}
