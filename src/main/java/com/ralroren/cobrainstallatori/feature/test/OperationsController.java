/*
 * Static helpers that join locally stored command data to operations. finalizeLoadedOperation()
 * sets each operation's last worked phase from CommandDAO and removes the notification tied to
 * that phase's command. resetOperation() deletes an operation's stored commands and phase
 * statuses.
 */
package com.ralroren.cobrainstallatori.feature.test;

import android.content.Context;

import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;

import java.util.List;

public class OperationsController {
    public static void finalizeLoadedOperation(Context context,List<IFilterableElement> operations) {

        for(IFilterableElement el:operations){
            // Every element must be an Operation, or this cast throws ClassCastException.
            Operation operation = (Operation) el;

            Phase lastPhase = CommandDAO.getLastWorkedPhase(context,operation);
            operation.setLastWorkedPhase(CommandDAO.getLastWorkedPhase(context,operation));
            //rimuovi comando pending relativo a questa lavorazione
            if(lastPhase != null && lastPhase.getCommand() != null && lastPhase.getCommand().getCorrelationId() != null){
                // Reached only when the phase, its command and the correlation id are all
                // non-null; otherwise no notification is touched.
                NotificationUtils.removeCommandNotification(context, lastPhase.getCommand().getCorrelationId());
            }
        }
    }

    public static void resetOperation(Context context,long operationId) throws ContentProviderException {
        // Commands are deleted before phase statuses; if this call throws
        // ContentProviderException, the second delete is not reached.
        CommandDAO.deleteAllCommands(context, operationId);
        CommandDAO.deleteAllPhaseStatuses(context, operationId);
    }
}
