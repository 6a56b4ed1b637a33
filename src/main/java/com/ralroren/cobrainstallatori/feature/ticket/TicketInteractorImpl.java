package com.ralroren.cobrainstallatori.feature.ticket;

import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

/**
 * Keeps the phone number in the preferences and the ticket pictures in the tickets image dir.
 */
public class TicketInteractorImpl implements TicketInteractor {

    @Override
    public String getSavedPhoneNumber() {
        return PFmanager.getInstance().getTicketPhoneNumber();
    }

    @Override
    public void savePhoneNumber(String phoneNumber) {
        PFmanager.getInstance().setTicketPhoneNumber(phoneNumber);
    }

    @Override
    public void clean() {
        StorageUtils.deleteTicketImages();
    }
}
