/*
 * Tests the local store of operations and commands against the server that MosServices calls. A
 * command sent for an operation's phase is first recorded as in progress. It then takes the status
 * and indicators from the diagnostic notifications, and keeps its correlation id. Deleting an
 * operation also removes the commands stored for it. Each test starts the server and logs in
 * first, so the MosServices calls run after a login.
 */
package com.ralroren.cobrainstallatori.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.StandInServer;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.dao.OperationDAO;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.IndicatorType;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.model.phases.PhaseType;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The provider keeps the operations and the commands sent for their phases, with the results that come later. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Application context taken once per test instance; every DAO call in the tests goes through
     * it.
     */
    private final Context context = CobraApplication.context();

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the login, and the login has to come before each
        // test's MosServices calls.
        StandInServer.start();
        StandInServer.login();
    }

    @Test
    public void commandSentIsStoredAndTakesItsResult() throws Exception {
        Operation operation = MosServices.getOperation(5001, null, true);
        String correlationId = MosServices.doCommand(PhaseType.NORMAL, 5001, "VM-1", "IGNITION", 1);
        CommandDAO.insertCommand(context, operation, "IGNITION", 1, correlationId);

        // Right after insertCommand, operation 5001 has exactly one phase, and its command is
        // still in progress because no result has come back yet.
        List<Phase> pending = CommandDAO.getPhasesByOperation(context, 5001);
        assertEquals(1, pending.size());
        assertEquals(Command.Status.IN_PROGRESS, pending.get(0).getCommand().getStatus());

        // Notifications fetched for the pending phases are written back. This is the step that
        // moves the stored command from IN_PROGRESS to OK and adds its indicators.
        CommandDAO.updateCommands(context, MosServices.getDiagNotifications(pending));

        Phase done = CommandDAO.getPhasesByOperation(context, 5001).get(0);
        assertEquals(correlationId, done.getCommand().getCorrelationId());
        assertEquals(Command.Status.OK, done.getCommand().getStatus());
        assertEquals(IndicatorType.IGNITION_KEY_STATUS, done.getCommand().getIndicators().get(0).getIndicatorType());
    }

    @Test
    public void deletedOperationTakesItsCommandsAway() throws Exception {
        Operation operation = MosServices.getOperation(5001, null, true);
        // Any correlation id will do here, because nothing is sent to the server; the command is
        // only stored.
        CommandDAO.insertCommand(context, operation, "IGNITION", 1, "CORR-1");

        OperationDAO.deleteOperation(context, 5001);

        // For an operation that is no longer stored, getOperationId gives null rather than zero.
        assertEquals(null, OperationDAO.getOperationId(context, 5001));
        assertEquals(0, CommandDAO.getPhasesByOperation(context, 5001).size());
    }
}
