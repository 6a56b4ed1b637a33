/*
 * Turns the result codes and bundles sent by UploadTicketService back into presenter calls,
 * delivered through the Handler given to the constructor. An ERROR result is reduced to a message
 * and a logout flag for onTicketUploadFailed, a SUCCESS result hands the phone number to
 * onTicketUploadSucceded, and any other code is ignored.
 */
package com.ralroren.cobrainstallatori.feature.ticket.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.feature.ticket.TicketActivityContract;

public class UploadTicketReceiver extends ResultReceiver {
    private TicketActivityContract.Presenter presenter;

    public UploadTicketReceiver(Handler handler, TicketActivityContract.Presenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == UploadTicketService.ERROR) {
            String errorMsg = "";
            boolean logout = false;

            // The message stays empty when the service put no message under this key.
            if (resultData.containsKey(UploadTicketService.RESULT_ERROR_MSG))
                errorMsg = resultData.getString(UploadTicketService.RESULT_ERROR_MSG);

            if (resultData.containsKey(UploadTicketService.RESULT_SERVER_ERROR_TYPE)) {
                ServerErrorType serverErrorType = (ServerErrorType) resultData.getSerializable(UploadTicketService.RESULT_SERVER_ERROR_TYPE);
                // E02, E03 and E05 are the types the service sets for session expiry, wrong login
                // and forbidden errors, and E010 is the one it sets for a web service error coded
                // "E10". Each of these asks the presenter to log out, while a missing or null type
                // leaves logout false.
                if (serverErrorType != null && (serverErrorType.equals(ServerErrorType.E02) || serverErrorType.equals(ServerErrorType.E03) || serverErrorType.equals(ServerErrorType.E05)))
                    logout = true;
                if (serverErrorType != null && serverErrorType.equals(ServerErrorType.E010))
                    logout = true;
            }
            presenter.onTicketUploadFailed(errorMsg, logout);
        }
        else if (resultCode == UploadTicketService.SUCCESS) {
            presenter.onTicketUploadSucceded(resultData.getString(UploadTicketService.RESULT_PHONE_NUMBER));
        }
    }
}
