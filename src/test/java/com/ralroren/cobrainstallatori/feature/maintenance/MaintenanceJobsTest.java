/*
 * Drives the maintenance screens under Robolectric against a MosStubServer whose JSON state each
 * test edits before it opens a screen. Each test reaches the maintenance list from Home through
 * openList. It then checks the rows, the requests the server recorded through received(path), and
 * the detail screen. Seeding must happen before openList, because the list loads its data when it
 * opens. anotherMaintenance clones the first seeded maintenance, so a second row exists with its
 * own code and plate.
 */
package com.ralroren.cobrainstallatori.feature.maintenance;

import static com.ralroren.cobrainstallatori.feature.OpsScreens.rows;
import static com.ralroren.cobrainstallatori.feature.OpsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.OpsScreens;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.anomalies.MaintenanceDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.MosStubServer;

/** Maintenance: the list from Home's tile, filtered; the vehicle key check; the detail with its notes and anomalies. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobsTest {

    /**
     * Reassigned in setUp before each test; tests seed data through its state() and check requests
     * through its received log.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    /**
     * Opens Home with an installer already chosen, taps the maintenance tile and returns the list
     * screen that the tap started. Any server seeding must be done before this call.
     */
    private SelectMaintenanceActivity openList() {
        HomeActivity home = OpsScreens.homeWithInstaller();
        home.findViewById(R.id.bt_maintenance).performClick();
        return AppDriver.follow(home);
    }

    /** A copy of the seeded maintenance, as 10002 with plate KK555KK, added to the server's list. */
    private JsonObject anotherMaintenance() {
        // deepCopy leaves the seeded record untouched, so changing the copy's code and plate does
        // not alter row 0.
        JsonObject other = server.state().getAsJsonArray("maintenances").get(0).getAsJsonObject().deepCopy();
        other.addProperty("operationCode", 10002);
        other.addProperty("plateNumber", "KK555KK");
        // The copy is added to the server's array and also returned, so callers can set further
        // fields on the object the server will serve.
        server.state().getAsJsonArray("maintenances").add(other);
        return other;
    }

    @Test
    public void tileListsTheMaintenancesAndThePlateFilterKeepsTheMatchingOnes() {
        // The returned object is the one held in the server's array, so this model change shows on
        // the second maintenance.
        anotherMaintenance().addProperty("model", "Lancia Delta");

        SelectMaintenanceActivity list = openList();

        ListView maintenances = list.findViewById(android.R.id.list);
        // Two rows: the seeded 10001 and the copy 10002.
        assertEquals(2, maintenances.getAdapter().getCount());
        assertTrue(rows(maintenances).get(0).containsAll(List.of("GG777GG", "Alfa Romeo Giulia", "Assicurazioni Alfa", "Manutenzione")));
        // The list request's range must begin before now, so the list asks for a window reaching
        // back in time. The failure message prints the whole range.
        JsonObject range = server.received("mosGetMaintenances").get(0).getAsJsonObject("range");
        assertTrue(range.toString(), range.get("beginDate").getAsLong() < System.currentTimeMillis());

        ((EditText) list.findViewById(R.id.operation_filters_plate_number)).setText("kk5");
        // The filter is applied only by the apply button. Lower-case "kk5" keeps KK555KK and drops
        // GG777GG, so the match ignores case and need not cover the whole plate.
        list.findViewById(R.id.operation_filters_button_apply).performClick();
        AppDriver.settle();

        assertEquals(1, maintenances.getAdapter().getCount());
        assertTrue(rows(maintenances).get(0).contains("KK555KK"));
    }

    @Test
    public void rowOpensTheDetailWithItsNotesAndAnomaliesAndBackUnlocksIt() {
        SelectMaintenanceActivity list = openList();
        // Row 0 is the seeded maintenance 10001.
        tapRow(list.findViewById(android.R.id.list), 0);
        MaintenanceDetailActivity detail = AppDriver.follow(list);

        // Opening the detail asks the server to lock 10001, with lockEntity sent as the string
        // "true".
        JsonObject asked = server.received("mosGetMaintenanceDetail").get(0);
        assertEquals(10001, asked.get("operationCode").getAsLong());
        assertEquals("true", asked.get("lockEntity").getAsString());
        AppDriver.assertShows(detail, "GG777GG");
        AppDriver.assertShows(detail, "Alfa Romeo Giulia");
        List<List<String>> rows = rows(detail.findViewById(R.id.list_maintenance_detail));
        // Five rows in order: a row with priority Alta and a yes value, the notes, the Anomalie
        // header, then one row per anomaly.
        assertEquals(rows.toString(), 5, rows.size());
        assertTrue(rows.toString(), rows.get(0).containsAll(List.of("Alta", detail.getString(R.string.yes))));
        assertTrue(rows.toString(), rows.get(1).contains("Cliente disponibile al mattino"));
        assertEquals(List.of("Anomalie"), rows.get(2));
        assertTrue(rows.toString(), rows.get(3).containsAll(List.of("EV-1", "R-7", "Batteria scollegata")));
        assertTrue(rows.toString(), rows.get(4).containsAll(List.of("EV-2", "Nessuna posizione GPS")));

        // Back must release the lock taken on opening. The test waits for the unlock request
        // instead of reading the log at once.
        detail.findViewById(R.id.bt_back).performClick();

        AppDriver.waitFor("the unlock", () -> !server.received("mosLockEntityManagement").isEmpty());
        JsonObject lock = server.received("mosLockEntityManagement").get(0).getAsJsonObject("lock");
        assertEquals("MAINTENANCE", lock.get("lockGroup").getAsString());
        assertEquals("10001", lock.get("lockId").getAsString());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSecondStartForAHomeMaintenanceShowsItWithoutTheWorkshopLabel() {
        // Only the copy is marked HOME; it is row 1, with plate KK555KK.
        anotherMaintenance().addProperty("operationPlace", "HOME");
        SelectMaintenanceActivity list = openList();
        tapRow(list.findViewById(android.R.id.list), 0);
        MaintenanceDetailActivity detail = AppDriver.follow(list);

        // a second tap before the detail covers the list: the singleTop detail gets the new start
        tapRow(list.findViewById(android.R.id.list), 1);
        // AppDriver.nextStarted picks up the intent that the second tap asked for.
        // callActivityOnNewIntent hands it to the same detail instance instead of building a new
        // screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, AppDriver.nextStarted(list));
        AppDriver.settle();

        AppDriver.assertShows(detail, "KK555KK");
        // An empty place label shows that the detail refreshed from the new start and carries no
        // workshop label for a HOME maintenance.
        assertEquals("", ((TextView) detail.findViewById(R.id.operationPlaceLbl)).getText().toString());
    }

    @Test
    public void roleWithTheVehicleKeyCheckOpensTheDetailOnlyAfterTheRightPlate() {
        // Adds the key-check function to the installer role before the list opens, so a row tap
        // asks for the plate instead of starting the detail.
        OpsScreens.functions(server, "INSTALLER").add("MOS_MAINTENANCE_VEHICLE_KEY_CHECK");
        SelectMaintenanceActivity list = openList();

        tapRow(list.findViewById(android.R.id.list), 0);

        assertFalse(OpsScreens.started(list, MaintenanceDetailActivity.class));
        DialogFragment check = OpsScreens.dialog(list);
        assertTrue(AppDriver.texts(check.requireView()).contains(list.getString(R.string.vehicle_key_check_plate_msg)));
        EditText plate = check.requireView().findViewById(R.id.et_text);
        // GG777GX differs from the row's GG777GG in its last character, so no detail starts.
        plate.setText("GG777GX");
        AppDriver.settle();
        assertFalse(OpsScreens.started(list, MaintenanceDetailActivity.class));

        // Lower-case gg777gg is accepted, so the plate check ignores case. Typing alone, with no
        // confirm click, is enough to start the detail.
        plate.setText("gg777gg");
        AppDriver.settle();
        assertTrue(OpsScreens.started(list, MaintenanceDetailActivity.class));
    }

    @Test
    public void maintenanceLockedByAnotherSessionIsNotShownAndTheScreenCloses() throws Exception {
        // Makes the detail request for 10001 answer as locked by another session; this is set
        // before the list opens.
        OpsScreens.lockedByAnotherSession(server, "mosGetMaintenanceDetail", 10001);
        SelectMaintenanceActivity list = openList();
        tapRow(list.findViewById(android.R.id.list), 0);

        MaintenanceDetailActivity detail = AppDriver.follow(list);

        // A detail list with no adapter means nothing of the locked maintenance was shown. The
        // error dialog carries code E08, and its confirm closes the screen.
        assertNull(((ListView) detail.findViewById(R.id.list_maintenance_detail)).getAdapter());
        DialogFragment error = OpsScreens.dialog(detail);
        assertTrue(AppDriver.texts(error.requireView()).toString(),
                AppDriver.texts(error.requireView()).contains("E08"));
        error.requireView().findViewById(R.id.confirm_button).performClick();
        assertTrue(detail.isFinishing());
    }
}
