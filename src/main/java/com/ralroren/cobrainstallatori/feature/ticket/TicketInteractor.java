package com.ralroren.cobrainstallatori.feature.ticket;

/**
 * Data side of the ticket presenters: the call-back phone number remembered between tickets and
 * the pictures taken for the ticket.
 */
public interface TicketInteractor {

    /**
     * @return the phone number of the last ticket sent, or null if none was saved
     */
    String getSavedPhoneNumber();

    void savePhoneNumber(String phoneNumber);

    /**
     * Removes what the ticket form left behind (the ticket pictures).
     */
    void clean();
}
