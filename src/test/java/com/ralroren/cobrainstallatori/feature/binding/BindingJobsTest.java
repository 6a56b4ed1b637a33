/*
 * Drives the binding screens under Robolectric against MosStubServer. Each test logs in as the
 * seeded user, picks the first installer on Home and opens the bindings list; most tests then open
 * one binding's serial screen. Assertions read what the screens show, and read what the app sent
 * and the server's data through server.received and server.state. The private helpers at the
 * bottom repeat the user's taps along that path. Dialogs are looked up by one shared tag, so only
 * the one on top is checked.
 */
package com.ralroren.cobrainstallatori.feature.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.VerifyInputDialogFragment;
import com.ralroren.cobrainstallatori.feature.binding.serial.InputSerialActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** Binding a device to a vehicle: the pending bindings, the serial check and save, the lock. */
@RunWith(RobolectricTestRunner.class)
public class BindingJobsTest {

    /**
     * Set anew by setUp before each test; every helper that reads roles, sent requests or server
     * state goes through it.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void bindingsListShowsPendingBindingsAndFiltersByPlate() {
        SelectBindingActivity bindings = openBindings();

        // Plates appear in list order; plates() keeps only the row texts shaped like two letters,
        // three digits, two letters.
        assertEquals(List.of("AA111AA", "BB222BB", "CC333DD"), plates(bindings));

        EditText plate = bindings.findViewById(R.id.operation_filters_plate_number);
        // The filter text is lower case and only part of a plate, yet BB222BB still matches, so
        // the filter ignores case and accepts a fragment.
        plate.setText("bb2");
        bindings.findViewById(R.id.operation_filters_button_apply).performClick();
        AppDriver.settle();

        assertEquals(List.of("BB222BB"), plates(bindings));
    }

    @Test
    public void aDatePickedThenCancelledLeavesTheDateFieldEmpty() {
        SelectBindingActivity bindings = openBindings();
        // Opening the filters header shows the calendar, and shownDay only finds days that are
        // visible on screen.
        bindings.findViewById(R.id.operation_filters_header).performClick();
        AppDriver.settle();
        TextView date = bindings.findViewById(R.id.operation_filters_date);
        // Day 15 exists in every month, so the test works whatever month the calendar shows.
        shownDay(bindings.findViewById(R.id.operation_filters_calendar), "15").performClick();
        assertFalse(date.getText().toString().isEmpty());

        // Cancel empties the date field even though a day was picked.
        bindings.findViewById(R.id.operation_filters_button_cancel).performClick();
        AppDriver.settle();
        assertEquals("", date.getText().toString());
    }

    @Test
    public void vehicleKeyCheckAsksThePlateBeforeOpeningAndRefusesAWrongOne() {
        // Adding this function to the seed before login turns the plate check on. Without it,
        // clickBinding opens the binding at once, which openBinding relies on.
        roles().add("MOS_BINDING_VEHICLE_KEY_CHECK");
        SelectBindingActivity bindings = openBindings();

        clickBinding(bindings, "AA111AA");
        VerifyInputDialogFragment check = (VerifyInputDialogFragment) dialog(bindings);
        assertNotNull("no vehicle key check", check);
        assertTrue(AppDriver.texts(check.requireView()).contains(bindings.getString(R.string.vehicle_key_check_plate_msg)));
        // Nothing has started yet: the binding opens only after the check passes.
        assertNull("opened before the check", shadowOf(bindings).getNextStartedActivity());

        EditText key = check.requireView().findViewById(R.id.et_text);
        // A plate one letter off leaves the dialog showing and opens nothing.
        key.setText("AA111AB");
        AppDriver.settle();
        assertNull("a wrong plate opened the binding", shadowOf(bindings).getNextStartedActivity());
        assertTrue(check.isAdded());

        // The right plate typed in lower case is accepted, so the check ignores case. The screen
        // it starts carries 6001, the operation code of the AA111AA binding.
        key.setText("aa111aa");
        AppDriver.settle();
        Intent opened = shadowOf(bindings).getNextStartedActivity();
        assertEquals(InputSerialActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(6001L, opened.getLongExtra(InputSerialActivity.EXTRA_SELECTED_OPERATION_CODE, 0));
    }

    @Test
    public void callCenterButtonDialsTheNumberThatLoginStored() {
        SelectBindingActivity bindings = openBindings();
        // The permission is granted just before the tap, so the button places the call directly
        // instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        bindings.findViewById(R.id.call_helpdesk_button).performClick();

        Intent call = shadowOf(bindings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0287654321", call.getDataString());
    }

    @Test
    public void typedSerialIsCheckedThenSavedOnConfirmation() {
        InputSerialActivity serial = openBinding("AA111AA");

        // lockEntity "true" shows that opening a binding's detail also locks it.
        JsonObject detail = last("mosGetBindingDetail");
        assertEquals("true", detail.get("lockEntity").getAsString());
        AppDriver.assertShows(serial, "AA111AA");
        AppDriver.assertShows(serial, "Fiat 500");
        AppDriver.assertShows(serial, "KIT-A");

        // type only fills the field; the check runs on the save tap.
        type(serial, "SN100002");
        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        // The first save sends a CHECK, with insertMode MANUAL because the serial was typed;
        // nothing is saved yet.
        JsonObject check = last("mosBindingCheckOrSave");
        assertEquals("CHECK", check.get("type").getAsString());
        assertEquals("MANUAL", check.get("insertMode").getAsString());
        assertEquals("SN100002", check.get("serialNumber").getAsString());
        DialogFragment confirm = dialog(serial);
        assertTrue(AppDriver.texts(confirm.requireView()).contains(
                serial.getString(R.string.binding_validation_ok, "SN100002", "Fiat 500")));

        // Confirming the check's dialog sends the SAVE.
        confirm.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();

        JsonObject save = last("mosBindingCheckOrSave");
        assertEquals("SAVE", save.get("type").getAsString());
        // The SAVE's serial differs from the typed SN100002; the test expects the DM-SN100002-B
        // form.
        assertEquals("DM-SN100002-B", save.get("serialNumber").getAsString());
        // After the save the device is INSTALLED in the server state, and operation 6001 is gone
        // from the pending bindings.
        assertEquals("INSTALLED", device("SN100002").get("status").getAsString());
        assertFalse(pendingCodes().contains(6001L));
        DialogFragment done = dialog(serial);
        assertTrue(AppDriver.texts(done.requireView()).contains(
                serial.getString(R.string.binding_success_android, "SN100002", "AA111AA")));
        done.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        // Confirming the success dialog closes the serial screen.
        assertTrue(serial.isFinishing());
    }

    @Test
    public void aCallAskedForAfterAMaintenanceSaveIsPlacedOnceThePermissionIsGranted() {
        // Saving this binding ends on a dialog that offers a call button.
        InputSerialActivity serial = openBinding("CC333DD");
        type(serial, "SN100002");
        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();
        dialog(serial).requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        // The call permission has not been granted here, so tapping call asks for it, and the
        // screen must not finish yet.
        dialog(serial).requireView().findViewById(R.id.call_button).performClick();
        AppDriver.settle();

        // the system asks for the call permission; the screen waits for the answer
        assertFalse(serial.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The test grants the permission and hands the result to the activity, using the request
        // code the activity itself used.
        serial.onRequestPermissionsResult(shadowOf(serial).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only once the permission result arrives is the call started and the screen finished.
        Intent call = AppDriver.nextStarted(serial);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0287654321", call.getDataString());
        assertTrue(serial.isFinishing());
    }

    @Test
    public void scannedSerialIsCheckedAsScan() {
        InputSerialActivity serial = openBinding("AA111AA");

        // checkActivities(true) makes Robolectric resolve intents against the manifest, so the
        // scanner intent has to name a declared activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        serial.findViewById(R.id.bt_open_scanner).performClick();
        Intent scan = shadowOf(serial).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.resolveActivity(serial.getPackageManager()).getClassName());
        // The scanned text has spaces around it; the field shows it trimmed.
        shadowOf(serial).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " DM-SN100003-C "));
        AppDriver.settle();
        assertEquals("DM-SN100003-C", ((EditText) serial.findViewById(R.id.serial_input)).getText().toString());

        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        JsonObject check = last("mosBindingCheckOrSave");
        // A serial filled in by the scanner is checked with insertMode SCAN, and the full scanned
        // string is sent.
        assertEquals("SCAN", check.get("insertMode").getAsString());
        assertEquals("DM-SN100003-C", check.get("serialNumber").getAsString());
        // The confirmation still names the short serial SN100003.
        assertTrue(AppDriver.texts(dialog(serial).requireView()).contains(
                serial.getString(R.string.binding_validation_ok, "SN100003", "Fiat 500")));
    }

    @Test
    public void incompleteBindingAsksTheServicePointAttributesAndSendsThem() {
        // The check on this binding finds missing service point attributes, so the screen switches
        // to an attribute form instead of the confirmation.
        InputSerialActivity serial = openBinding("BB222BB");
        type(serial, "SN100003");
        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        // The serial part stays hidden while the attributes are being asked.
        assertEquals(View.GONE, serial.findViewById(R.id.input_serial_main).getVisibility());
        AppDriver.assertShows(serial, "Alimentazione");
        Spinner power = serial.findViewById(R.id.attribute_spinner);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < power.getCount(); i++) {
            values.add(((AllowedValueAdapter) power.getAdapter()).getItem(i).getValueName());
        }
        assertTrue(values.toString(), values.containsAll(List.of("12 Volt", "24 Volt")));
        // Save stays disabled until a value is chosen.
        assertFalse(serial.findViewById(R.id.bt_save).isEnabled());

        // The value is picked by its label, not by a fixed position.
        power.setSelection(values.indexOf("24 Volt"));
        AppDriver.settle();
        assertTrue(serial.findViewById(R.id.bt_save).isEnabled());
        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        // The request carries the operation code of BB222BB and the code of the chosen value, not
        // its label.
        JsonObject sent = last("mosSetServicePointAttributes");
        assertEquals(6002L, sent.get("operationCode").getAsLong());
        JsonObject attribute = sent.getAsJsonArray("attributes").get(0).getAsJsonObject();
        assertEquals("SP_POWER", attribute.get("code").getAsString());
        assertEquals("24V", attribute.get("currentValueCode").getAsString());
        // the check runs again, now complete
        assertEquals(2, server.received("mosBindingCheckOrSave").size());
        // The serial part comes back, and the confirmation names this binding's vehicle.
        assertEquals(View.VISIBLE, serial.findViewById(R.id.input_serial_main).getVisibility());
        assertTrue(AppDriver.texts(dialog(serial).requireView()).contains(
                serial.getString(R.string.binding_validation_ok, "SN100003", "Fiat Tipo")));
    }

    @Test
    public void emptySerialIsRefusedAndASerialNotInStockShowsTheServersError() {
        InputSerialActivity serial = openBinding("AA111AA");

        // Blanks only: the screen refuses them with a toast, and no check request reaches the
        // server.
        type(serial, "   ");
        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();
        assertEquals(serial.getString(R.string.binding_input_code_empty_android), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("mosBindingCheckOrSave").isEmpty());

        type(serial, "SN999999");
        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();
        // The dialog shows the server's own error text.
        assertTrue(AppDriver.texts(dialog(serial).requireView()).contains("Seriale SN999999 non presente a magazzino"));
        // The failed check leaves binding 6001 first among the pending ones.
        assertEquals(6001L, pendingCodes().get(0).longValue());
    }

    @Test
    public void serialCheckWithTheServerUnreachableShowsAnError() {
        InputSerialActivity serial = openBinding("AA111AA");
        // From here on the server answers with status 503, so the check ends on the generic server
        // error dialog.
        server.gatewayDown(503);

        type(serial, "SN100002");
        serial.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(dialog(serial).requireView()).contains(serial.getString(R.string.error_server_android)));
    }

    @Test
    public void leavingALockedBindingUnlocksIt() {
        InputSerialActivity serial = openBinding("AA111AA");

        // The unlock request can arrive after the tap returns, so the test polls for it with
        // waitFor.
        serial.findViewById(R.id.bt_back).performClick();
        AppDriver.waitFor("the unlock", () -> !server.received("mosLockEntityManagement").isEmpty());

        JsonObject lock = last("mosLockEntityManagement").getAsJsonObject("lock");
        // The lock is identified by the operation code together with the BINDING group.
        assertEquals("6001", lock.get("lockId").getAsString());
        assertEquals("BINDING", lock.get("lockGroup").getAsString());
        assertTrue(serial.isFinishing());
    }

    @Test
    public void bindingLockedByAnotherSessionShowsTheLockError() throws Exception {
        // A second session logs in directly over HTTP and opens binding 6001 with a lock, before
        // the app under test does.
        JsonObject login = post("mosLogin", "{\"username\":\"mario.rossi\",\"password\":\"Collaudo#2026\","
                + "\"organizationCode\":\"ORG1\"}");
        post("mosGetBindingDetail", "{\"sessionCode\":\"" + login.get("session").getAsString()
                + "\",\"installerId\":101,\"operationCode\":6001,\"lockEntity\":\"true\"}");

        // Opening the same binding in the app now runs into the existing lock.
        InputSerialActivity serial = openBinding("AA111AA");

        DialogFragment error = dialog(serial);
        assertNotNull("no lock error", error);
        // The shown message is the lock text followed by the server's error code in parentheses.
        assertTrue(AppDriver.texts(error.requireView()).toString(), AppDriver.texts(error.requireView())
                .contains(serial.getString(R.string.tests_operation_locked_msg_android) + "( E08 )"));
        error.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        // Confirming the lock error closes the screen.
        assertTrue(serial.isFinishing());
    }

    // ---------------------------------------------------------------- the app's way there

    /** Login, Home with the first installer picked, the binding tile. */
    private SelectBindingActivity openBindings() {
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        ListView installers = home.findViewById(android.R.id.list);
        // The row view is taken from the adapter and clicked as a user tap would be; position 0 is
        // the first installer.
        installers.performItemClick(installers.getAdapter().getView(0, null, installers), 0, installers.getAdapter().getItemId(0));
        AppDriver.settle();
        // The binding tile is tapped only after an installer has been picked.
        home.findViewById(R.id.bt_binding).performClick();
        return AppDriver.follow(home);
    }

    /** From the bindings list, the binding of that plate (no key check role in the seed). */
    private InputSerialActivity openBinding(String plate) {
        SelectBindingActivity bindings = openBindings();
        // The seed has no plate check function, so the tap opens the serial screen directly.
        clickBinding(bindings, plate);
        return AppDriver.follow(bindings);
    }

    private static ListView list(FragmentActivity activity) {
        // The list sits inside a fragment, so it is reached through the fragment manager.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.bindings_list_fragment);
        return ((BindingsListFragment) fragment).getListView();
    }

    private static List<String> plates(SelectBindingActivity bindings) {
        ListView list = list(bindings);
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (String text : AppDriver.texts(list.getAdapter().getView(i, null, list))) {
                // Only plate-shaped texts count: "AA111AA" matches, while "aa111aa" or any other
                // row text is skipped.
                if (text.matches("[A-Z]{2}\\d{3}[A-Z]{2}")) {
                    plates.add(text);
                }
            }
        }
        return plates;
    }

    private static void clickBinding(SelectBindingActivity bindings, String plate) {
        // Empties the queue of started activities first, so the caller's next
        // getNextStartedActivity returns only what this tap starts.
        while (shadowOf(bindings).getNextStartedActivity() != null) {
            // what the screen started before (e.g. a permission request) is not the binding's detail
        }
        ListView list = list(bindings);
        // Using the index from plates() as the row position only holds while each row shows
        // exactly one plate.
        int position = plates(bindings).indexOf(plate);
        assertTrue(plate + " not listed", position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppDriver.settle();
    }

    /** The calendar's day of the shown month with that number. */
    private static View shownDay(View view, String number) {
        // Searches depth first and returns the first CheckedTextView with that text that is
        // visible on screen; matching days that are not on screen are passed over.
        if (view instanceof CheckedTextView && ((CheckedTextView) view).getText().toString().equals(number)
                && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View day = shownDay(((ViewGroup) view).getChildAt(i), number);
                if (day != null) {
                    return day;
                }
            }
        }
        // Returns null when no visible day matches; the caller's performClick would then throw.
        return null;
    }

    private static void type(InputSerialActivity serial, String code) {
        ((EditText) serial.findViewById(R.id.serial_input)).setText(code);
    }

    /** The dialog on top (message, confirm and check dialogs share one tag). */
    private static DialogFragment dialog(FragmentActivity activity) {
        // Returns null when no dialog is shown, so callers that need one check it themselves.
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.tag_alert_dialog_fragment));
    }

    private JsonArray roles() {
        // The INSTALLER function list of the first seeded user. Changes to it take effect only if
        // made before login.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("rolesAndFunctions").getAsJsonArray("INSTALLER");
    }

    private JsonObject last(String path) {
        List<JsonObject> sent = server.received(path);
        assertFalse("nothing sent to " + path, sent.isEmpty());
        // The most recent body sent to that path; the assertion above fails if none was sent.
        return sent.get(sent.size() - 1);
    }

    private JsonObject device(String serialNumber) {
        // Fails with the serial as its message when no seeded device has it.
        for (var d : server.state().getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("serialNumber").getAsString().equals(serialNumber)) {
                return d.getAsJsonObject();
            }
        }
        throw new AssertionError(serialNumber);
    }

    private List<Long> pendingCodes() {
        List<Long> codes = new ArrayList<>();
        // Operation codes of the bindings still pending in the server state, in the order stored.
        for (var b : server.state().getAsJsonArray("bindings")) {
            codes.add(b.getAsJsonObject().get("operationCode").getAsLong());
        }
        return codes;
    }

    /** A call by another session, straight to the server. */
    private JsonObject post(String path, String body) throws Exception {
        // Bypasses the app and posts to the server's base URL, with the path followed by .json.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path + ".json").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // A reply with an error field fails at once, so a failed lock setup cannot pass unnoticed.
        assertFalse(answer.toString(), answer.has("error"));
        return answer;
    }
}
