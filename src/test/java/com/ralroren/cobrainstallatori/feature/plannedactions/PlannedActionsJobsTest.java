/*
 * Exercises the planned actions screens: the booked list opened from Home, the detail of a booked
 * operation, and the follow-up screen for the no-show, refusal and rejection outcomes. open builds
 * the list lazily on its first call in a test and keeps it in a field. Later calls tap another row
 * on that same list and return the detail that tap started. Tests check the UI state and the
 * requests recorded by the server. These include the PLANNED_ACTION lock group carried by changes
 * and the unlock sent when a detail is left. booked reads the server state to confirm that an
 * outcome removed the operation.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions;

import static com.ralroren.cobrainstallatori.feature.OpsScreens.rowShowing;
import static com.ralroren.cobrainstallatori.feature.OpsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.OpsScreens;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.plannedactions.actions.PlannedActionDetailActivity;
import com.ralroren.cobrainstallatori.feature.plannedactions.actions.PlannedActionDetailMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.MosStubServer;

/** Planned actions: the booked list, the detail's notes, the outcomes (no-show, refused, rejected) and leaving a locked detail. */
@RunWith(RobolectricTestRunner.class)
public class PlannedActionsJobsTest {

    private MosStubServer server;
    /**
     * Null until the first open in a test. JUnit makes a new test instance for each test, so the
     * list never carries over between tests.
     */
    private SelectPlannedActionsActivity list;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    private PlannedActionDetailActivity open(String plate) {
        // The list is opened from Home only once, so a second open in the same test reuses the
        // screen already shown.
        if (list == null) {
            HomeActivity home = OpsScreens.homeWithInstaller();
            home.findViewById(R.id.bt_plannedactions).performClick();
            list = AppDriver.follow(home);
        }
        ListView rows = list.findViewById(android.R.id.list);
        // rowShowing finds the row by plate, so the tests do not depend on row order.
        tapRow(rows, rowShowing(rows, plate));
        return AppDriver.follow(list);
    }

    private static boolean shown(View screen, int id) {
        // True only for VISIBLE; both INVISIBLE and GONE count as hidden.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The detail and the outcome screen use the same notes field id, so this serves both.
     */
    private static void type(android.app.Activity screen, String notes) {
        ((EditText) screen.findViewById(R.id.txt_planned_action_notes)).setText(notes);
        AppDriver.settle();
    }

    private static JsonObject lockOf(JsonObject request) {
        return request.getAsJsonObject("lock");
    }

    /**
     * Scans the server's plannedActions. It returns false once an outcome has removed the
     * operation from the state.
     */
    private boolean booked(long operationCode) {
        for (JsonElement action : server.state().getAsJsonArray("plannedActions")) {
            if (action.getAsJsonObject().get("operationCode").getAsLong() == operationCode) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tileListsTheBookedOperationsAndTheDetailSavesNewNotes() {
        PlannedActionDetailActivity detail = open("MM111MM");
        // Two booked rows: 13001 with plate MM111MM and 13002 with NN222NN.
        assertEquals(2, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());

        JsonObject asked = server.received("mosGetBookedOperationDetail").get(0);
        assertEquals(13001, asked.get("operationCode").getAsLong());
        // Opening the detail locks the operation, with lockEntity sent as the string "true".
        assertEquals("true", asked.get("lockEntity").getAsString());
        AppDriver.assertShows(detail, "Fiat Tipo");
        View screen = detail.getWindow().getDecorView();
        // The installer notes already stored prefill the notes field.
        assertEquals("Citofonare Bianchi", ((EditText) detail.findViewById(R.id.txt_planned_action_notes)).getText().toString());
        assertTrue(shown(screen, R.id.bt_missed_appointment) && shown(screen, R.id.bt_reject_appointment)
                && shown(screen, R.id.bt_unavailable_appointment));
        // Save starts disabled while the notes equal the loaded ones.
        assertFalse("nothing to save yet", detail.findViewById(R.id.bt_save).isEnabled());

        type(detail, "Citofonare Bianchi, scala B");
        // Editing the notes disables the outcome buttons until the notes are saved.
        assertFalse("outcomes wait for the notes to be saved", detail.findViewById(R.id.bt_reject_appointment).isEnabled());
        detail.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        JsonObject sent = server.received("mosChangeOperationDetail").get(0);
        assertEquals(13001, sent.get("operationCode").getAsLong());
        assertEquals("Citofonare Bianchi, scala B", sent.get("installerNotes").getAsString());
        // The appointment date is sent back unchanged with the new notes.
        assertEquals(server.state().getAsJsonArray("plannedActions").get(0).getAsJsonObject().get("date").getAsLong(),
                sent.get("date").getAsLong());
        assertEquals("PLANNED_ACTION", lockOf(sent).get("lockGroup").getAsString());
        // Saving closes the detail, and the lock is released afterwards, so the test waits for the
        // unlock request.
        assertTrue(detail.isFinishing());
        AppDriver.waitFor("the unlock", () -> !server.received("mosLockEntityManagement").isEmpty());
    }

    @Test
    public void aSecondStartForAHomeActionShowsItsOwnPlace() {
        PlannedActionDetailActivity detail = open("NN222NN");

        // a second tap before the detail covers the list: the singleTop detail gets the new start
        ListView rows = list.findViewById(android.R.id.list);
        // The second tap targets MM111MM while NN222NN is open; its intent is then handed to the
        // same detail instance.
        tapRow(rows, rowShowing(rows, "MM111MM"));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, AppDriver.nextStarted(list));
        AppDriver.settle();

        AppDriver.assertShows(detail, "MM111MM");
        // The empty place label shows that the detail refreshed from the new start and shows no
        // workshop label for this operation.
        assertEquals("", ((TextView) detail.findViewById(R.id.operationPlaceLbl)).getText().toString());
    }

    @Test
    public void choicesFollowTheRolesAndTheOperationsAvailableActions() {
        // Removing reject and save from COORDINATOR hides those two buttons on the detail, while
        // missed appointment and home stay shown.
        JsonArray coordinator = OpsScreens.functions(server, "COORDINATOR");
        coordinator.remove(new com.google.gson.JsonPrimitive("MOS_SCHEDULED_OPERATION_REJECT"));
        coordinator.remove(new com.google.gson.JsonPrimitive("MOS_SCHEDULED_OPERATION_SAVE"));

        PlannedActionDetailActivity detail = open("MM111MM");

        View screen = detail.getWindow().getDecorView();
        assertTrue(shown(screen, R.id.bt_missed_appointment));
        assertFalse("the role may not reject", shown(screen, R.id.bt_reject_appointment));
        assertFalse("the role may not save", shown(screen, R.id.bt_save));
        assertTrue(shown(screen, R.id.bt_home));
        // Finishing the detail returns to the same list for the second open.
        detail.finish();

        PlannedActionDetailActivity other = open("NN222NN");
        // For 13002 the missed appointment button is hidden by the operation's own available
        // actions, since the role functions are the same as for 13001.
        assertFalse("the operation offers no missed appointment", shown(other.getWindow().getDecorView(), R.id.bt_missed_appointment));
    }

    @Test
    public void noShowAndRefusedByCustomerSendAReasonAndNotes() {
        PlannedActionDetailActivity detail = open("MM111MM");
        detail.findViewById(R.id.bt_missed_appointment).performClick();
        // Choosing an outcome starts the outcome screen and closes the detail.
        PlannedActionDetailMoreActivity noShow = AppDriver.follow(detail);
        assertTrue(detail.isFinishing());

        JsonObject asked = server.received("mosGetMissedOperationReasons").get(0);
        // Reasons are fetched with type NOSHOW for a missed appointment; the refusal below uses
        // REFUSED.
        assertEquals("NOSHOW", asked.get("reasonType").getAsString());
        Spinner reasons = noShow.findViewById(R.id.spn_planned_reason);
        // Three entries. Picking position 2 below sends reasonId 4 for the no-show; the same
        // position sends 2 for the refusal.
        assertEquals(3, reasons.getAdapter().getCount());
        // Save stays disabled until notes are typed.
        assertFalse("notes are required", noShow.findViewById(R.id.bt_save).isEnabled());
        reasons.setSelection(2);
        type(noShow, "Nessuno in casa alle 9");
        noShow.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        JsonObject sent = server.received("mosNoShow").get(0);
        assertEquals(13001, sent.get("operationCode").getAsLong());
        assertEquals("Nessuno in casa alle 9", sent.get("notes").getAsString());
        assertEquals(4, sent.get("reasonId").getAsInt());
        assertEquals("PLANNED_ACTION", lockOf(sent).get("lockGroup").getAsString());
        // The no-show removes 13001 from the server's booked operations.
        assertFalse(booked(13001));
        assertTrue(noShow.isFinishing());

        PlannedActionDetailActivity other = open("NN222NN");
        other.findViewById(R.id.bt_unavailable_appointment).performClick();
        PlannedActionDetailMoreActivity refused = AppDriver.follow(other);
        // Index 1 is the second reasons request of this test, made for the refusal.
        assertEquals("REFUSED", server.received("mosGetMissedOperationReasons").get(1).get("reasonType").getAsString());
        ((Spinner) refused.findViewById(R.id.spn_planned_reason)).setSelection(2);
        type(refused, "Ha venduto l'auto");
        refused.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        sent = server.received("mosRefusedByCustomer").get(0);
        assertEquals(13002, sent.get("operationCode").getAsLong());
        assertEquals("Ha venduto l'auto", sent.get("notes").getAsString());
        assertEquals(2, sent.get("reasonId").getAsInt());
        assertFalse(booked(13002));
    }

    @Test
    public void aRefusalWithTheReasonsUntouchedSendsNoReason() {
        PlannedActionDetailActivity detail = open("NN222NN");
        detail.findViewById(R.id.bt_unavailable_appointment).performClick();
        PlannedActionDetailMoreActivity refused = AppDriver.follow(detail);
        type(refused, "Ci sta pensando");
        refused.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        JsonObject sent = server.received("mosRefusedByCustomer").get(0);
        assertEquals(13002, sent.get("operationCode").getAsLong());
        // Leaving the reason spinner untouched sends no reasonId field at all.
        assertFalse(sent.toString(), sent.has("reasonId"));
    }

    @Test
    public void rejectSendsNotesAndTheAlternativePeriodOnlyWhereTheOperationAsksForIt() {
        PlannedActionDetailActivity plain = open("NN222NN");
        plain.findViewById(R.id.bt_reject_appointment).performClick();
        PlannedActionDetailMoreActivity reject = AppDriver.follow(plain);
        // Rejecting fetches no reasons at all.
        assertTrue(server.received("mosGetMissedOperationReasons").isEmpty());
        // 13002 does not ask for an alternative period, so the date container stays hidden and no
        // alternativeRange is sent.
        assertFalse("no alternative period asked", shown(reject.getWindow().getDecorView(), R.id.planned_actions_date_check_container));
        type(reject, "Officina chiusa");
        reject.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        JsonObject sent = server.received("mosRejectAppointment").get(0);
        assertEquals(13002, sent.get("operationCode").getAsLong());
        assertEquals("Officina chiusa", sent.get("rejectionNotes").getAsString());
        assertFalse(sent.has("alternativeRange"));

        PlannedActionDetailActivity withPeriod = open("MM111MM");
        withPeriod.findViewById(R.id.bt_reject_appointment).performClick();
        PlannedActionDetailMoreActivity period = AppDriver.follow(withPeriod);
        // 13001 offers the period. Ticking the checkbox makes save wait for both dates besides the
        // notes.
        period.findViewById(R.id.checkBox_enable_data_change).performClick();
        type(period, "Disponibile la settimana prossima");
        assertFalse("the period needs both dates", period.findViewById(R.id.bt_save).isEnabled());

        // Begin two days and end five days from now, in the default time zone.
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, 2);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 5);
        DatePicker picker = period.findViewById(R.id.planned_action_data_picker);
        // Each date is set by opening the picker from its field, updating the picker, then
        // confirming with select. The same picker serves both fields.
        period.findViewById(R.id.planned_actions_date_from_value).performClick();
        picker.updateDate(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), begin.get(Calendar.DAY_OF_MONTH));
        period.findViewById(R.id.planned_actions_select_date).performClick();
        period.findViewById(R.id.planned_actions_date_to_value).performClick();
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        period.findViewById(R.id.planned_actions_select_date).performClick();
        assertTrue(period.findViewById(R.id.bt_save).isEnabled());
        period.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        sent = server.received("mosRejectAppointment").get(1);
        assertEquals(13001, sent.get("operationCode").getAsLong());
        assertEquals("Disponibile la settimana prossima", sent.get("rejectionNotes").getAsString());
        JsonObject range = sent.getAsJsonObject("alternativeRange");
        // Dividing by 60,000 compares whole minutes, so seconds or milliseconds between the test's
        // Calendar and the sent time do not matter; for example, 125,000 and 170,000 ms both give
        // minute 2.
        assertEquals(begin.getTimeInMillis() / 60_000, range.get("beginDate").getAsLong() / 60_000);
        assertEquals(end.getTimeInMillis() / 60_000, range.get("endDate").getAsLong() / 60_000);
        assertTrue(period.isFinishing());
    }

    @Test
    public void reopeningThePickerShowsTheBeginDateAlreadyChosen() {
        PlannedActionDetailActivity withPeriod = open("MM111MM");
        withPeriod.findViewById(R.id.bt_reject_appointment).performClick();
        PlannedActionDetailMoreActivity period = AppDriver.follow(withPeriod);
        period.findViewById(R.id.checkBox_enable_data_change).performClick();
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, 4);
        DatePicker picker = period.findViewById(R.id.planned_action_data_picker);
        period.findViewById(R.id.planned_actions_date_from_value).performClick();
        picker.updateDate(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), begin.get(Calendar.DAY_OF_MONTH));
        period.findViewById(R.id.planned_actions_select_date).performClick();

        // Reopening the begin field must load the picker with the chosen date, not today; only day
        // and month are compared.
        period.findViewById(R.id.planned_actions_date_from_value).performClick();

        assertEquals(begin.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        assertEquals(begin.get(Calendar.MONTH), picker.getMonth());
    }

    @Test
    public void leavingALockedDetailByTheDrawerUnlocksIt() {
        PlannedActionDetailActivity detail = open("MM111MM");

        // Leaving through the drawer instead of back must still release the lock.
        OpsScreens.pickInDrawer(detail, MenuSectionType.MAINTENACE);

        AppDriver.waitFor("the unlock", () -> !server.received("mosLockEntityManagement").isEmpty());
        JsonObject lock = lockOf(server.received("mosLockEntityManagement").get(0));
        assertEquals("PLANNED_ACTION", lock.get("lockGroup").getAsString());
        // The lock id is sent as the string form of the operation code.
        assertEquals("13001", lock.get("lockId").getAsString());
        assertTrue(OpsScreens.started(detail, SelectMaintenanceActivity.class));
        assertTrue(detail.isFinishing());
    }
}
