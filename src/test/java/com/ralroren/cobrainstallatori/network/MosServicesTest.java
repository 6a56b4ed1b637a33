/*
 * Drives the app's MOS calls under Robolectric against a local server started before each test. It
 * checks that a login stores the session code, which later calls then send, and stores the
 * installers in the content provider. It also checks that server failures reach the caller as
 * separate exceptions: wrong credentials, an unknown session, a binding locked by another session
 * and a gateway answering 503. The last test covers the helper that reads the type and description
 * out of an error body, and gets null when the body has none.
 */
package com.ralroren.cobrainstallatori.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.StandInServer;
import com.ralroren.cobrainstallatori.data.contract.InstallerContract;
import com.ralroren.cobrainstallatori.data.dao.InstallerDAO;
import com.ralroren.cobrainstallatori.network.exception.ApigeeException;
import com.ralroren.cobrainstallatori.network.exception.OperationLockedException;
import com.ralroren.cobrainstallatori.network.exception.SessionExpiredException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.model.ResponseError;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServicesHelper;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** MosServices against the stand-in server: login, and how the server's errors reach the callers. */
@RunWith(RobolectricTestRunner.class)
public class MosServicesTest {

    /**
     * The server of the current test; tests read the requests it recorded and make its gateway
     * fail through it.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test reads requests and sets failures on the server
        // returned at this point.
        server = StandInServer.start();
    }

    @Test
    public void loginStartsTheSessionAndStoresTheInstallers() throws Exception {
        StandInServer.login();

        // The first request recorded under mosGetValidations must carry the session code that the
        // login left in the preferences, which shows the session travels with later calls.
        MosServices.getValidations();
        String session = PFmanager.getInstance().getSessionCode();
        assertEquals(session, server.received("mosGetValidations").get(0).get("sessionCode").getAsString());

        List<Long> installerIds = new ArrayList<>();
        // Reads back every installer row through the content resolver, in cursor order;
        // try-with-resources closes the cursor even when an assertion or the DAO throws.
        try (Cursor cursor = CobraApplication.context().getContentResolver()
                .query(InstallerContract.ALL_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                installerIds.add(InstallerDAO.cursorToInstaller(cursor).getInstallerId());
            }
        }
        // List.equals compares element by element, so the rows must come back exactly as 101 then
        // 102, no more and in that order.
        assertEquals(List.of(101L, 102L), installerIds);
    }

    @Test(expected = WrongLoginException.class)
    public void wrongPasswordIsAWrongLogin() throws Exception {
        // Only the password differs from the StandInServer constants, so the WrongLoginException
        // is expected from the password alone.
        MosServices.doLogin(StandInServer.USER, "sbagliata", StandInServer.ORGANIZATION_CODE);
    }

    @Test(expected = SessionExpiredException.class)
    public void unknownSessionHasExpired() throws Exception {
        // Puts in a session code without any login, so the next call goes out with a session the
        // server never handed out.
        CobraApplication.initSession("S-sconosciuta");
        MosServices.getValidations();
    }

    @Test
    public void entityLockedByAnotherSessionIsRefused() throws Exception {
        // The first session opens binding 6001 with the flag set to true; the second login below
        // replaces the session, so the same request then comes from another session.
        StandInServer.login();
        MosServices.getBindingDetail(6001, true);

        StandInServer.login();
        try {
            MosServices.getBindingDetail(6001, true);
            fail("the binding is locked by the first session");
        } catch (OperationLockedException e) {
            // The lock is reported by its server code, E08, carried as the exception message.
            assertEquals("E08", e.getMessage());
        }
    }

    @Test
    public void gatewayUnavailableIsAnApigeeError() throws Exception {
        StandInServer.login();
        // The gateway fails only after a successful login, so the 503 cannot come from the
        // session; the message must be the app's localized text for that status.
        server.gatewayDown(503);
        try {
            MosServices.getValidations();
            fail("the gateway answered 503");
        } catch (ApigeeException e) {
            assertEquals(CobraApplication.context().getString(R.string.error_apigee_503_android), e.getMessage());
        }
    }

    @Test
    public void helperReadsTheServerError() throws Exception {
        ResponseError error = MosServicesHelper.getError(
                new JSONObject("{\"error\": {\"type\": \"E010\", \"description\": \"Pratica non trovata\"}}"));
        assertEquals("E010", error.getType());
        assertEquals("Pratica non trovata", error.getDescription());
        // A body with no error object gives null, not an empty ResponseError.
        assertNull(MosServicesHelper.getError(new JSONObject("{\"responseCode\": \"SUCCESS\"}")));
    }
}
