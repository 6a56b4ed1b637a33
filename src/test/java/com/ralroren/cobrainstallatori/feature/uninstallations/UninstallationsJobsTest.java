/*
 * Drives the uninstallation flow against the MosStubServer returned by AppDriver.startHost: from
 * Home's dismantling tile to the list of two jobs, then into the process screen for one plate. One
 * test switches a device off, waits for the status polls to report it off, closes the job and
 * checks the requests and server state. Another closes an on-demand job that needs no device
 * status. The last recreates the screen and looks it up through the activity lifecycle registry,
 * because the old instance is no longer the one shown.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations;

import static com.ralroren.cobrainstallatori.feature.OpsScreens.rowShowing;
import static com.ralroren.cobrainstallatori.feature.OpsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.OpsScreens;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.process.ProcessUninstallationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MosStubServer;

/** Uninstallations: the list from Home's tile, the process screen, switching the device off, closing. */
@RunWith(RobolectricTestRunner.class)
public class UninstallationsJobsTest {

    /**
     * Set fresh by setUp for each test. Tests read the requests it recorded and its remaining
     * uninstallations.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    /**
     * The list must hold exactly two jobs. rowShowing finds the row with the given plate, so tests
     * pick a job by plate, not by position.
     */
    private ProcessUninstallationsActivity open(String plate) {
        HomeActivity home = OpsScreens.homeWithInstaller();
        home.findViewById(R.id.bt_dismantling).performClick();
        SelectUninstallationsActivity list = AppDriver.follow(home);
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        tapRow(rows, rowShowing(rows, plate));
        return AppDriver.follow(list);
    }

    /**
     * Reads the label text that the tests compare with ON and OFF.
     */
    private static String power(ProcessUninstallationsActivity process) {
        return ((TextView) process.findViewById(R.id.label_power_icon)).getText().toString();
    }

    @Test
    public void deviceOnMustBeSwitchedOffThenTheStatusIsPolledAndTheUninstallationCloses() {
        ProcessUninstallationsActivity process = open("HH888HH");

        // The detail request must name operation 11001 and ask for a lock, with lockEntity sent as
        // the string "true". The device status is then asked for ccn CCN-2.
        JsonObject asked = server.received("mosGetUninstallationDetail").get(0);
        assertEquals(11001, asked.get("operationCode").getAsLong());
        assertEquals("true", asked.get("lockEntity").getAsString());
        assertEquals("CCN-2", server.received("mosGetSusanCcnStatus").get(0).get("ccn").getAsString());
        AppDriver.assertShows(process, "Ford Focus");
        assertEquals("ON", power(process));
        View close = process.findViewById(R.id.bt_end_test);
        assertFalse("closing refused while the device is on", close.isEnabled());

        process.findViewById(R.id.switch_off_button).performClick();
        AppDriver.settle();
        assertEquals(11001, server.received("mosDoSwitchOffDevice").get(0).get("operationCode").getAsLong());

        // the app asks the status every 15 s: still on at the first answer, off at the second
        long deadline = System.currentTimeMillis() + 60_000;
        while (!"OFF".equals(power(process)) && System.currentTimeMillis() < deadline) {
            AppDriver.settle();
        }
        assertEquals("OFF", power(process));
        // Three status requests in all: one when the screen opens, ON at the first poll, OFF at
        // the second.
        assertEquals(3, server.received("mosGetSusanCcnStatus").size());
        assertTrue(close.isEnabled());

        close.performClick();
        AppDriver.settle();

        // The close request must carry the operation code and a lock in the UNINSTALLATION group.
        // The server then must no longer list 11001.
        JsonObject sent = server.received("mosCloseUninstallation").get(0);
        assertEquals(11001, sent.get("operationCode").getAsLong());
        assertEquals("UNINSTALLATION", sent.getAsJsonObject("lock").get("lockGroup").getAsString());
        for (JsonElement left : server.state().getAsJsonArray("uninstallations")) {
            assertFalse(left.getAsJsonObject().get("operationCode").getAsLong() == 11001);
        }
        DialogFragment done = OpsScreens.dialog(process);
        assertTrue(AppDriver.texts(done.requireView()).contains(process.getString(R.string.bindings_save_success_android)));
        done.requireView().findViewById(R.id.confirm_button).performClick();
        // Confirming the success dialog finishes the process screen.
        assertTrue(process.isFinishing());
    }

    @Test
    public void onDemandUninstallationAsksNoDeviceStatusAndClosesAtOnce() {
        ProcessUninstallationsActivity process = open("II999II");

        // The on-demand job 11002 asks for no device status and hides the switch-off block. Its
        // close button works without a switch-off.
        assertTrue(server.received("mosGetSusanCcnStatus").isEmpty());
        assertTrue(process.findViewById(R.id.lbUninstallMsg).isShown());
        assertFalse(process.findViewById(R.id.switchOffStatusContainer).isShown());

        process.findViewById(R.id.bt_end_test).performClick();
        AppDriver.settle();

        assertEquals(11002, server.received("mosCloseUninstallation").get(0).get("operationCode").getAsLong());
        assertTrue(AppDriver.texts(OpsScreens.dialog(process).requireView())
                .contains(process.getString(R.string.bindings_save_success_android)));
    }

    @Test
    public void turningTheDeviceKeepsTheUninstallationShown() {
        // After recreate the reference returned by open is the destroyed instance, so the resumed
        // ProcessUninstallationsActivity is looked up through the lifecycle registry.
        open("HH888HH").recreate();
        AppDriver.settle();

        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown instanceof ProcessUninstallationsActivity) {
                AppDriver.assertShows(shown, "Ford Focus");
                assertEquals("ON", power((ProcessUninstallationsActivity) shown));
                return;
            }
        }
        throw new AssertionError("the uninstallation is no longer shown");
    }
}
