/*
 * Drives the device test ("collaudo") screens under Robolectric against a MosStubServer: login,
 * the first installer on Home, the operations list, then one operation's phase screen. Static
 * helpers navigate (openOperations, tapOperation, openProcess) and read what the screens and the
 * local database hold (plates, phaseRow, storedPhase). Command results reach the app through sync:
 * runSync creates SyncService, takes its static sSyncAdapter by reflection and calls onPerformSync
 * directly with the given extras. Push tests hand a RemoteMessage to FirebaseBroadcastReceiver and
 * read the sync it requested from ShadowContentResolver. Tests edit the server's state before
 * opening a screen, or call gatewayDown(503), to reach other paths.
 */
package com.ralroren.cobrainstallatori.feature.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.dao.DashboardNewsDao;
import com.ralroren.cobrainstallatori.data.dao.VerificationModelDAO;
import com.ralroren.cobrainstallatori.feature.screencode.ScreenCodeActivity;
import com.ralroren.cobrainstallatori.feature.test.calendar.CobraCaldroidFragment;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsListAdapter;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.test.process.ProcessOperationActivity;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.network.firebase.FirebaseBroadcastReceiver;
import com.ralroren.cobrainstallatori.network.sync.SyncAdapter;
import com.ralroren.cobrainstallatori.network.sync.SyncService;
import com.ralroren.cobrainstallatori.network.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import hirondelle.date4j.DateTime;

import com.google.gson.JsonParser;

import stubserver.MosStubServer;

/** The device test ("collaudo") jobs: operations list, processing an operation's phases, results by sync and push, locks. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestJobsTest {

    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test uses the server this call returns.
        server = AppDriver.startHost();
    }

    /** Login, the first installer on Home, the collaudo tile. */
    public static OperationsActivity openOperations() {
        Activity home = AppDriver.loginAsSeededUser();
        ListView installers = home.findViewById(android.R.id.list);
        // Position 0 picks the first installer, which the collaudo tile needs.
        installers.performItemClick(installers.getAdapter().getView(0, null, installers), 0, installers.getAdapter().getItemId(0));
        AppDriver.settle();
        // A plain performClick, with none of the visibility or enabled checks a user tap would
        // need.
        home.findViewById(R.id.bt_collaudo).performClick();
        return AppDriver.follow(home);
    }

    static ListView operationsList(OperationsActivity ops) {
        return ((ListFragment) ops.getSupportFragmentManager().findFragmentById(R.id.operations_list)).getListView();
    }

    /** Plate numbers of the listed operations, in order. */
    static String plates(OperationsActivity ops) {
        ListView list = operationsList(ops);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only enabled positions are counted as operations; rows the adapter reports as
            // disabled are left out.
            if (list.getAdapter().isEnabled(i)) {
                out.append(((OperationsListAdapter) list.getAdapter()).getOperation(i).getPlateNumber()).append(' ');
            }
        }
        // trim drops the trailing space; with no operations the result is the empty string.
        return out.toString().trim();
    }

    /** Taps the listed operation with that code. */
    public static void tapOperation(OperationsActivity ops, long code) {
        ListView list = operationsList(ops);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast to OperationsListAdapter lets the row's operation code be compared
            // directly.
            if (list.getAdapter().isEnabled(i) && ((OperationsListAdapter) list.getAdapter()).getOperation(i).getOperationCode() == code) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppDriver.settle();
                return;
            }
        }
        // The message lists the plates that are listed, to show what was there instead.
        throw new AssertionError("operation " + code + " not listed: " + plates(ops));
    }

    static ProcessOperationActivity openProcess(long code) {
        OperationsActivity ops = openOperations();
        tapOperation(ops, code);
        return AppDriver.follow(ops);
    }

    static ListView phases(ProcessOperationActivity process) {
        return ((ListFragment) process.getSupportFragmentManager().findFragmentById(R.id.phases_list_fragment)).getListView();
    }

    static View phaseRow(ProcessOperationActivity process, int position) {
        ListView list = phases(process);
        // A new row view is built on each call, so callers call again after settling to see
        // updated state.
        return list.getAdapter().getView(position, null, list);
    }

    static Phase storedPhase(long code, String phaseId) throws Exception {
        // Reads the phases stored on the device for that operation, not the server's copy; returns
        // null when no phase has that id.
        for (Phase phase : CommandDAO.getPhasesByOperation(RuntimeEnvironment.getApplication(), code)) {
            if (phase.getPhaseId().equals(phaseId)) {
                return phase;
            }
        }
        return null;
    }

    /** Runs a sync as the system would: the adapter that SyncService hands out, with the extras of the request. */
    static void runSync(Bundle extras) throws Exception {
        // Creating the service runs its onCreate, which the next lines expect to have filled the
        // static sSyncAdapter field.
        Robolectric.buildService(SyncService.class).create().get();
        Field field = SyncService.class.getDeclaredField("sSyncAdapter");
        field.setAccessible(true);
        // The field is static, so it is read with a null instance.
        SyncAdapter adapter = (SyncAdapter) field.get(null);
        // Runs the sync on the test thread, with a null provider client and a SyncResult that is
        // not checked afterwards.
        adapter.onPerformSync(new Account(SyncUtils.ACCOUNT, SyncUtils.ACCOUNT_TYPE), extras, SyncUtils.AUTHORITY, null, new SyncResult());
    }

    static Bundle periodicSync() {
        Bundle extras = new Bundle();
        // Marks the request as periodic, the kind of sync that polls for command results.
        extras.putInt(SyncAdapter.EXTRA_REQUEST_TYPE, SyncAdapter.PERIODIC_REQUEST);
        return extras;
    }

    static DialogFragment alert(androidx.fragment.app.FragmentActivity activity) {
        // Unlike the shipping test's dialog helper, this does not wait: it returns null when no
        // alert is showing.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.tag_alert_dialog_fragment));
    }

    @Test
    public void operationsListShowsTheDaysOperationsAndTheFilterNarrowsThem() {
        OperationsActivity ops = openOperations();

        // Opening the list makes exactly one mosGetOperations request.
        assertEquals(1, server.received("mosGetOperations").size());
        // Plates appear in list order, separated by single spaces.
        assertEquals("AB123CD EF456GH OP404QR IL789MN", plates(ops));

        ((EditText) ops.findViewById(R.id.operation_filters_plate_number)).setText("EF456");
        ops.findViewById(R.id.operation_filters_button_apply).performClick();
        AppDriver.settle();

        assertEquals("EF456GH", plates(ops));
    }

    @Test
    public void theCalendarMarksTheDaysWithOperationsAndPickingADayLoadsItsMonth() {
        OperationsActivity ops = openOperations();
        CobraCaldroidFragment calendar = (CobraCaldroidFragment) ops.getSupportFragmentManager().findFragmentById(R.id.operations_calendar);
        ViewGroup header = (ViewGroup) calendar.getView();
        // The day grid is taken as the last child of the calendar fragment's view.
        GridView days = (GridView) header.getChildAt(header.getChildCount() - 1);
        assertEquals(1, server.received("mosGetCountDailyOperations").size());

        Calendar now = Calendar.getInstance();
        // date4j months run 1 to 12 while Calendar months start at 0, hence the +1.
        DateTime today = DateTime.forDateOnly(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        int white = ops.getColor(R.color.white);
        int position = -1;
        // Today's cell must have white text; other days of the month more than two days from today
        // must not. Days within two days are left unchecked, e.g. for the 10th the 8th to the 12th
        // are skipped.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            DateTime day = (DateTime) days.getAdapter().getItem(i);
            TextView cell = (TextView) days.getAdapter().getView(i, null, days);
            if (day.isSameDayAs(today)) {
                position = i;
                assertEquals("a day with operations is marked", white, cell.getCurrentTextColor());
            } else if (day.getMonth().equals(today.getMonth()) && Math.abs(day.numDaysFrom(today)) > 2) {
                assertFalse("day " + day + " has no operations", cell.getCurrentTextColor() == white);
            }
        }

        // The position is also passed as the item id.
        days.performItemClick(days.getAdapter().getView(position, null, days), position, position);
        AppDriver.settle();

        // Index 1 is the request made by picking the day; index 0 was made when the list opened.
        JsonObject range = server.received("mosGetOperations").get(1).getAsJsonObject("range");
        // Midnight on the first of the current month, local time, with milliseconds cleared: the
        // beginDate the month load must send.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 0, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        assertEquals(now.getTimeInMillis(), range.get("beginDate").getAsLong());
        // startsWith allows more operations after the three expected plates.
        assertTrue(plates(ops).startsWith("AB123CD EF456GH OP404QR"));
    }

    @Test
    public void aRowReusedForAHomeOperationDropsTheWorkshopLabel() {
        OperationsActivity ops = openOperations();
        ListView list = operationsList(ops);
        OperationsListAdapter adapter = (OperationsListAdapter) list.getAdapter();
        int workshop = -1;
        int home = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i)) {
                long code = adapter.getOperation(i).getOperationCode();
                // Records the positions of operations 5001 and 5002; a code that is not listed
                // leaves its position at -1.
                workshop = code == 5001 ? i : workshop;
                home = code == 5002 ? i : home;
            }
        }

        // Builds the 5002 row by recycling the 5001 row as convertView, so labels set for the
        // workshop operation must be cleared on reuse.
        View row = adapter.getView(home, adapter.getView(workshop, null, list), list);

        assertFalse(AppDriver.texts(row).contains(ops.getString(R.string.workshop)));
    }

    @Test
    public void anOperationOpensItsPhasesAndAnExternalOneTheScreenCodeWizard() throws Exception {
        OperationsActivity ops = openOperations();

        tapOperation(ops, 5002);
        // Operation 5002 starts the screen code wizard instead of the phase screen.
        Intent wizard = shadowOf(ops).getNextStartedActivity();
        assertEquals(ScreenCodeActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(5002L, wizard.getLongExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", 0));
        assertEquals("EF456GH", wizard.getStringExtra("extraPlateNumber"));

        tapOperation(ops, 5001);
        ProcessOperationActivity process = AppDriver.follow(ops);

        JsonObject detail = server.received("mosGetOperation").get(0);
        assertEquals(5001, detail.get("operationCode").getAsLong());
        // lockEntity is sent as the string "true", not a JSON boolean.
        assertEquals("true", detail.get("lockEntity").getAsString());
        // Opening the operation stores its verification model id on the device.
        assertEquals("VM-1", VerificationModelDAO.getVerificationModelId(process, 5001));
        AppDriver.assertShows(process, "AB123CD");
        AppDriver.assertShows(process, "Fiat Panda");
        assertEquals(2, phases(process).getAdapter().getCount());
        AppDriver.assertShows(process, "Accensione quadro");
        // The second phase row shows the GPS phase's name.
        assertEquals("Posizione GPS", ((TextView) phaseRow(process, 1).findViewById(R.id.phase_name)).getText().toString());
    }

    @Test
    public void anExternalMaintenanceAsksForTheDeviceReplacementFirst() {
        OperationsActivity ops = openOperations();

        tapOperation(ops, 5004);
        // The confirm dialog appears before any wizard starts.
        DialogFragment confirm = alert(ops);
        assertNotNull("no confirm dialog", confirm);
        assertTrue(AppDriver.texts(confirm.requireView()).contains(ops.getString(R.string.device_replacement_mandatory_alert_message)));
        confirm.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();

        JsonObject replacement = server.received("mosDoDeviceReplacement").get(0);
        assertEquals(5004, replacement.get("operationCode").getAsLong());
        // Reads the flag from the fourth entry of the server's operations array.
        assertTrue(server.state().getAsJsonArray("operations").get(3).getAsJsonObject().get("deviceReplacementRequested").getAsBoolean());
        Intent wizard = shadowOf(ops).getNextStartedActivity();
        assertEquals(ScreenCodeActivity.class.getName(), wizard.getComponent().getClassName());
    }

    @Test
    public void sentCommandsGetTheirOkAndKoResultsBySync() throws Exception {
        ProcessOperationActivity process = openProcess(5001);

        phaseRow(process, 0).findViewById(R.id.phase_check_button).performClick();
        AppDriver.settle();
        JsonObject sent = server.received("mosDoCommand").get(0);
        assertEquals("IGNITION", sent.get("phaseId").getAsString());
        // The command's correlation id is stored with the phase, and the server's ids begin with
        // "CORR-".
        String correlationId = storedPhase(5001, "IGNITION").getCommand().getCorrelationId();
        assertTrue(correlationId, correlationId.startsWith("CORR-"));

        phaseRow(process, 1).findViewById(R.id.phase_check_button).performClick();
        AppDriver.settle();

        // The periodic sync polls mosGetDiagNotifications, which supplies the OK and KO outcomes
        // read below.
        runSync(periodicSync());
        AppDriver.settle();

        assertFalse(server.received("mosGetDiagNotifications").isEmpty());
        assertEquals("OK", storedPhase(5001, "IGNITION").getCommand().getStatus().name());
        assertEquals("KO", storedPhase(5001, "GPS").getCommand().getStatus().name());
        View ok = phaseRow(process, 0);
        // A phase with an OK result no longer offers its check button.
        assertEquals(View.GONE, ok.findViewById(R.id.phase_check_button).getVisibility());
        assertEquals("ON", ((TextView) ok.findViewById(R.id.ignition_key_status_lbl)).getText().toString());
        View ko = phaseRow(process, 1);
        // A KO phase offers a reset, and the GPS row shows zero satellites.
        assertEquals(View.VISIBLE, ko.findViewById(R.id.reset_button).getVisibility());
        assertEquals("0", ((TextView) ko.findViewById(R.id.satellites_lbl)).getText().toString());
    }

    @Test
    public void skippingTheOptionalPhaseLetsTheTestClose() throws Exception {
        ProcessOperationActivity process = openProcess(5001);
        phaseRow(process, 0).findViewById(R.id.phase_check_button).performClick();
        AppDriver.settle();
        runSync(periodicSync());
        AppDriver.settle();
        // Ending stays off while the GPS phase is neither passed nor skipped.
        assertFalse(process.findViewById(R.id.bt_end_test).isEnabled());

        View skip = phaseRow(process, 1).findViewById(R.id.phase_skip_button);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        AppDriver.settle();

        assertEquals("GPS", server.received("mosSkipCheck").get(0).get("phaseId").getAsString());
        boolean skipped = false;
        for (Phase phase : CommandDAO.getPhaseStatusesByOperation(process, 5001)) {
            // The flag is ORed over all stored phase statuses, so it is true if any GPS status is
            // marked skipped.
            skipped |= phase.getPhaseId().equals("GPS") && phase.isSkip();
        }
        assertTrue("GPS marked as skipped", skipped);
        assertTrue(process.findViewById(R.id.bt_end_test).isEnabled());

        process.findViewById(R.id.bt_end_test).performClick();
        AppDriver.settle();

        assertEquals(5001, server.received("mosCloseOperation").get(0).get("operationCode").getAsLong());
        assertTrue(process.isFinishing());
        // The result asks the operations list to reload.
        assertEquals(OperationsActivity.ACTION_RELOAD_OPERATIONS,
                shadowOf(process).getResultIntent().getIntExtra(OperationsActivity.EXTRA_RESULT_ACTION_TYPE, 0));
    }

    @Test
    public void twoBackofficePhasesAnsweredNoAreBothStoredAsKo() throws Exception {
        // Every check in the first operation's checklist is made a back office call before the
        // screen opens, so each row shows yes and no answers.
        for (com.google.gson.JsonElement check : server.state().getAsJsonArray("operations").get(0).getAsJsonObject()
                .getAsJsonObject("verificationModel").getAsJsonArray("checkList")) {
            check.getAsJsonObject().addProperty("callBackOffice", true);
        }
        ProcessOperationActivity process = openProcess(5001);

        // Both answers are given before a single settle, so the two requests are in flight
        // together and both phases must still end as KO.
        phaseRow(process, 0).findViewById(R.id.call_backoffice_no_button).performClick();
        phaseRow(process, 1).findViewById(R.id.call_backoffice_no_button).performClick();
        AppDriver.settle();

        assertEquals("KO", storedPhase(5001, "IGNITION").getCommand().getStatus().name());
        assertEquals("KO", storedPhase(5001, "GPS").getCommand().getStatus().name());
    }

    @Test
    public void aCommandTheServerCannotTakeShowsAnErrorAndCanBeSentAgain() {
        ProcessOperationActivity process = openProcess(5001);
        // The gateway is taken down after the screen has loaded, so only the command request
        // fails.
        server.gatewayDown(503);

        phaseRow(process, 0).findViewById(R.id.phase_check_button).performClick();
        AppDriver.settle();

        assertNotNull("no error dialog", alert(process));
        // The check button stays enabled, so the command can be sent again.
        assertTrue(phaseRow(process, 0).findViewById(R.id.phase_check_button).isEnabled());
    }

    @Test
    public void aCloseTheServerCannotTakeKeepsTheTestOpen() throws Exception {
        ProcessOperationActivity process = openProcess(5001);
        phaseRow(process, 0).findViewById(R.id.phase_check_button).performClick();
        AppDriver.settle();
        runSync(periodicSync());
        AppDriver.settle();
        phaseRow(process, 1).findViewById(R.id.phase_skip_button).performClick();
        AppDriver.settle();
        // Everything up to the skip succeeded; only the close request meets the failing gateway.
        server.gatewayDown(503);

        process.findViewById(R.id.bt_end_test).performClick();
        AppDriver.settle();

        assertFalse(process.isFinishing());
        assertNotNull("no error dialog", alert(process));
    }

    @Test
    public void rolesGateTheSendAndSkipButtons() {
        // Two functions are removed from the INSTALLER role before login.
        JsonObject roles = server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("rolesAndFunctions");
        JsonArray installer = roles.getAsJsonArray("INSTALLER");
        installer.remove(new com.google.gson.JsonPrimitive("MOS_VALIDATION_SEND_COMMAND"));
        installer.remove(new com.google.gson.JsonPrimitive("MOS_VALIDATION_UNAVAILABLE_SERVICEON_CHECK"));

        ProcessOperationActivity process = openProcess(5001);

        View row = phaseRow(process, 1);
        // Without those functions the GPS row offers neither sending a command nor skipping.
        assertEquals(View.GONE, row.findViewById(R.id.phase_check_button).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.phase_skip_button).getVisibility());
    }

    @Test
    public void aCommandCheckPushRequestsTheSyncAndItsNotificationOpensTheOperation() throws Exception {
        ProcessOperationActivity process = openProcess(5001);
        phaseRow(process, 0).findViewById(R.id.phase_check_button).performClick();
        AppDriver.settle();
        String correlationId = storedPhase(5001, "IGNITION").getCommand().getCorrelationId();

        // The push data carries the type, the operation code, the stored correlation id and the
        // text to show in the notification.
        RemoteMessage push = new RemoteMessage.Builder("installatori@fcm")
                .addData("pushType", "COMMAND_CHECK")
                .addData("operationCode", "5001")
                .addData("correlationId", correlationId)
                .addData("alertBody", "Collaudo AB123CD: esito disponibile")
                .build();
        // The service is created and its onMessageReceived called directly, as the messaging
        // library would on delivery.
        Robolectric.buildService(FirebaseBroadcastReceiver.class).create().get().onMessageReceived(push);

        Account account = new Account(SyncUtils.ACCOUNT, SyncUtils.ACCOUNT_TYPE);
        // ShadowContentResolver records the sync requested for this account and authority; null
        // means no sync was asked for.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, SyncUtils.AUTHORITY);
        assertNotNull("no sync requested", status);
        Bundle extras = status.syncExtras;
        assertEquals(5001L, extras.getLong("operationCode"));
        assertEquals("COMMAND_CHECK", extras.getString(SyncAdapter.EXTRA_PUSH_TYPE));

        // The sync runs with exactly the extras the push requested.
        runSync(extras);
        // (checked before the screen, which shows the result, takes the notification away)

        assertEquals("OK", storedPhase(5001, "IGNITION").getCommand().getStatus().name());
        NotificationManager notifications = (NotificationManager) process.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first notification posted is expected to be the command result.
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Collaudo AB123CD: esito disponibile", shadowOf(posted).getContentText().toString());
        // The PendingIntent's saved Intent shows which screen the notification opens.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ProcessOperationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(5001L, opens.getLongExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", 0));
    }

    @Test
    public void aDashboardNewsPushAddsANewsItem() throws Exception {
        // Only a logged-in session is needed; no screen beyond Home is opened.
        AppDriver.loginAsSeededUser();
        RemoteMessage push = new RemoteMessage.Builder("installatori@fcm")
                .addData("pushType", "DASHBOARD_NEWS")
                .addData("operationCode", "0")
                .addData("alertBody", "Nuovo listino in vigore")
                .build();
        Robolectric.buildService(FirebaseBroadcastReceiver.class).create().get().onMessageReceived(push);

        // The sync extras are read without a null check; a missing request fails with an exception
        // here.
        Bundle extras = ShadowContentResolver.getStatus(new Account(SyncUtils.ACCOUNT, SyncUtils.ACCOUNT_TYPE), SyncUtils.AUTHORITY).syncExtras;
        runSync(extras);
        AppDriver.settle();

        // The pushed alert text becomes the first stored news item.
        assertEquals("Nuovo listino in vigore", DashboardNewsDao.getAllNews(RuntimeEnvironment.getApplication()).get(0).getAlertBody());
    }

    @Test
    public void leavingAnOperationUnlocksIt() {
        ProcessOperationActivity process = openProcess(5001);

        process.findViewById(R.id.bt_back).performClick();
        // The unlock request is sent asynchronously, so the test polls until one is recorded.
        AppDriver.waitFor("unlock", () -> !server.received("mosLockEntityManagement").isEmpty());

        JsonObject unlock = server.received("mosLockEntityManagement").get(0);
        // The lock id is the operation code as a string.
        assertEquals("5001", unlock.getAsJsonObject("lock").get("lockId").getAsString());
        assertTrue(process.isFinishing());
    }

    @Test
    public void anOperationLockedByAnotherSessionShowsTheE08Dialog() throws Exception {
        // A second session logs in by posting directly to the server, with the organization code
        // taken from the seeded user's state.
        JsonObject login = post("mosLogin", "{\"username\":\"mario.rossi\",\"password\":\"Collaudo#2026\",\"organizationCode\":\""
                + server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("organizationCode").getAsString() + "\"}");
        // That session requests operation 5001 with lockEntity set, so the operation is locked
        // before the app opens it.
        post("mosGetOperation", "{\"sessionCode\":\"" + login.get("session").getAsString() + "\",\"operationCode\":5001,\"lockEntity\":\"true\"}");

        ProcessOperationActivity process = openProcess(5001);

        DialogFragment dialog = alert(process);
        assertNotNull("no dialog", dialog);
        String text = String.join(" ", AppDriver.texts(dialog.requireView()));
        assertTrue(text, text.contains(process.getString(R.string.tests_operation_locked_msg_android)));
        // The dialog text includes the error code E08.
        assertTrue(text, text.contains("E08"));
        dialog.requireView().findViewById(R.id.confirm_button).performClick();
        // The activity is finishing straight after the click, with no settle needed.
        assertTrue(process.isFinishing());
    }

    private JsonObject post(String name, String body) throws Exception {
        // Endpoints are addressed as baseUrl plus name plus ".json", e.g. mosLogin.json.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + name + ".json").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // Writing and closing the stream sends the body; the response is read afterwards.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response as UTF-8 and parses it as a JSON object; an HTTP error status
        // makes getInputStream throw an IOException.
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
