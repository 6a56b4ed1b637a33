/*
 * Lists the calls between the ticket form and its presenter: the presenter fills the fields from
 * the initial values, sizes the attachment slots, and is told when a picture is requested and when
 * it is taken.
 */
package com.ralroren.cobrainstallatori.feature.ticket;

import com.ralroren.cobrainstallatori.common.BasePresenter;
import com.ralroren.cobrainstallatori.common.BaseView;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;

import java.util.List;

/**
 * Contract between the ticket form (TicketFragment) and its presenter: the initial values of the
 * fields and the attachment slots.
 */
public class TicketFragmentContract {
    public interface Presenter extends BasePresenter {

        /**
         * The ticket type comes in as a String here, while View.initTicketType takes a TicketType
         * along with the list of types to pick from.
         */
        void initView(String initialTicketType, String initialPlateNumber, String initialVinNumber, String phoneNumber);

        void end();

        void onViewDestroyed();

        void onTakePictureRequested(int index);

        void onTakePictureFinished(String attachment, String tag);
    }

    public interface View extends BaseView<Presenter> {

        void initTicketType(TicketType initialTicketType, List<TicketType> ticketTypes);

        void initPlate(String plate);

        void initVin(String vin);

        void initPhoneNumber(String phoneNumber);

        void initAttachments(int count);

        void close();

        void showTakePictureView(String ticketDocumentType, int requestId);

        void displayAttachment(String imgPath);
    }
}
