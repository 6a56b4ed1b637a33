/*
 * Drives the outbound shipping screens end to end under Robolectric, with the app talking to a
 * MosStubServer. Each test logs in as the seeded user, picks the first installer on Home, opens
 * the shippings list and then one shipping's detail. Assertions read what the screens show (list
 * rows flattened to text, header labels, the alert dialog's message) alongside what the server
 * received or holds in its state. A scan is simulated by answering the scanner Intent with a
 * SCAN_RESULT extra. Some tests edit the server's state before login to change what the app is
 * allowed to do.
 */
package com.ralroren.cobrainstallatori.feature.shippings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.shippings.detail.ShippingDetailActivity;
import com.ralroren.cobrainstallatori.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.MosStubServer;

/** Outbound shippings: list, detail, adding devices by scan, confirming the content. */
@RunWith(RobolectricTestRunner.class)
public class ShippingsJobsTest {

    /**
     * Assigned by setUp before each test; the server-side helpers at the end of the class read its
     * state and the request bodies it recorded.
     */
    private MosStubServer server;
    /**
     * The Intent that last opened a detail, set by openDetail; the confirm test hands it back to
     * the list with receiveResult so the result arrives as the answer to that launch.
     */
    private Intent detailIntent;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void listShowsTheShippingsWithStatusAndDateAndOpensTheDetail() {
        ShippingsActivity list = openShippings();

        List<String> rows = rows(list, R.id.shippings_fragment);
        // The expected date comes from the server's own shippingDate, formatted with the same
        // pattern as the row, so the check holds whatever timestamp the server seeded.
        String shippedDate = DateUtils.getDate(shipping(15002).get("shippingDate").getAsLong(), "dd/MM/yyyy");
        // Rows are the row texts joined by spaces, e.g. "15001", the status label and the date
        // become one string; passing rows.toString() as the message prints every row when no row
        // matches.
        assertTrue(rows.toString(), rows.contains("15001 Da confermare "
                + DateUtils.getDate(shipping(15001).get("shippingDate").getAsLong(), "dd/MM/yyyy")));
        assertTrue(rows.toString(), rows.contains("15002 Spedita " + shippedDate));

        ShippingDetailActivity detail = openDetail(list, 15002);

        assertEquals(list.getString(R.string.shipping) + " 15002", text(detail, R.id.shipping_header_title));
        assertEquals("Spedita", text(detail, R.id.shipping_header_status));
        assertEquals(List.of("SN099999 BOX"), rows(detail, R.id.shipping_detail_fragment));
        // A shipped shipping can no longer be changed.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_open_scanner).getVisibility());
        // The confirm button stays on screen but cannot be used.
        assertFalse(detail.findViewById(R.id.bt_confirm_shipping).isEnabled());
    }

    @Test
    public void withoutTheDetailFunctionAShippingDoesNotOpen() {
        // The function is removed before login, so the app receives the seeded user's roles
        // without MOS_SHIPPING_DETAIL.
        rolesOfSeededUser().getAsJsonArray("COORDINATOR").remove(new JsonPrimitive("MOS_SHIPPING_DETAIL"));
        ShippingsActivity list = openShippings();

        clickRow(list, 15001);

        // started() drains every Intent the list started; null means none of them targeted
        // ShippingDetailActivity.
        assertNull(started(list, ShippingsJobsTest::isDetail));
    }

    @Test
    public void scannedDevicesAreCheckedAcceptedOnceOrRefusedWithTheServersMessage() {
        ShippingDetailActivity detail = openDetail(openShippings(), 15001);
        View scanner = detail.findViewById(R.id.bt_open_scanner);
        assertTrue(scanner.isShown());
        // With no device scanned the shipping is below its minimum of one, so confirming is off.
        assertFalse("minimum 1 device, none scanned", detail.findViewById(R.id.bt_confirm_shipping).isEnabled());

        scan(detail, "SN100002");

        assertEquals(detail.getString(R.string.shipping_scanresult_serial_accepted, "SN100002"), dialogText(detail));
        // lastReceived returns the newest body sent to that path, so this reads the check made for
        // this scan.
        assertEquals("SN100002", lastReceived("mosCheckDeviceToAdd").get("serialNumber").getAsString());
        assertEquals(15001, lastReceived("mosCheckDeviceToAdd").get("shippingId").getAsLong());
        assertEquals(List.of("SN100002 " + detail.getString(R.string.shippings_scanned)),
                rows(detail, R.id.shipping_detail_fragment));
        // One accepted serial is enough to enable confirming.
        assertTrue(detail.findViewById(R.id.bt_confirm_shipping).isEnabled());

        // The same serial again: the list already holds it, so it is neither checked again nor added twice.
        dismissDialog(detail);
        scan(detail, "SN100002");
        assertEquals(detail.getString(R.string.shipping_scanresult_serial_accepted, "SN100002"), dialogText(detail));
        // The count over all mosCheckDeviceToAdd requests is still 1 after the second scan of the
        // same serial.
        assertEquals(1, server.received("mosCheckDeviceToAdd").size());
        assertEquals(1, rows(detail, R.id.shipping_detail_fragment).size());

        // An installed device is refused with the server's message and is not added.
        dismissDialog(detail);
        scan(detail, "SN100001");
        // The server's refusal text is shown as it arrives.
        assertEquals("Il dispositivo SN100001 non può essere spedito", dialogText(detail));
        assertEquals(List.of("SN100002 " + detail.getString(R.string.shippings_scanned)),
                rows(detail, R.id.shipping_detail_fragment));
    }

    @Test
    public void confirmSendsTheScannedDevicesAndTheListShowsTheNewStatus() {
        ShippingsActivity list = openShippings();
        ShippingDetailActivity detail = openDetail(list, 15001);
        scan(detail, "SN100003");
        dismissDialog(detail);

        // tap() asserts the button is shown and enabled, so this also checks that one scan made
        // confirming possible.
        tap(detail.findViewById(R.id.bt_confirm_shipping));
        // The confirm question carries the device count, formatted as the string "1".
        assertEquals(detail.getString(R.string.shipping_scan_confirm, "1"), dialogText(detail));
        clickDialogButton(detail, R.id.right_button);

        // dialog() waits for the next message dialog, so by the time this reminder is read the
        // confirm request has been recorded.
        assertEquals(detail.getString(R.string.shipping_confirm_print_label_reminder), dialogText(detail));
        JsonObject sent = lastReceived("mosConfirmOutboundShippingContent");
        assertEquals(15001, sent.get("shippingId").getAsLong());
        // The devices array holds one object per scanned serial, each with only its serialNumber.
        assertEquals("[{\"serialNumber\":\"SN100003\"}]", sent.getAsJsonArray("devices").toString());
        clickDialogButton(detail, R.id.left_button);
        assertTrue(detail.isFinishing());

        // Feeds the detail's result code and Intent to the list as the result of detailIntent, as
        // the system does when the detail closes.
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The description string is built once before polling, so on timeout it shows the rows as
        // they were when the wait began.
        AppDriver.waitFor("the new status in the list " + rows(list, R.id.shippings_fragment),
                () -> rows(list, R.id.shippings_fragment).stream().anyMatch(row -> row.startsWith("15001 Pronta per la spedizione")));
    }

    @Test
    public void scansSavedOnLeavingAreKeptInTheShippingsTableAndShownAgain() {
        ShippingsActivity list = openShippings();
        ShippingDetailActivity detail = openDetail(list, 15001);
        scan(detail, "SN100004");
        dismissDialog(detail);

        tap(detail.findViewById(R.id.bt_back_shipping));
        // Leaving with unsent scans asks whether to save them.
        assertEquals(detail.getString(R.string.shipping_scan_save_all), dialogText(detail));
        clickDialogButton(detail, R.id.right_button);
        assertTrue(detail.isFinishing());

        // started() consumed the earlier start, so this finds only the Intent from the new click.
        ShippingDetailActivity again = openDetail(list, 15001);

        // Both activities share the app's resources, so the label from the closed detail matches
        // the one shown in the new one.
        assertEquals(List.of("SN100004 " + detail.getString(R.string.shippings_scanned)),
                rows(again, R.id.shipping_detail_fragment));
        assertTrue(again.findViewById(R.id.bt_confirm_shipping).isEnabled());
    }

    // ---------------------------------------------------------------- the way there

    /** Login, Home with an installer picked, the shippings tile. */
    private ShippingsActivity openShippings() {
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        ListView installers = home.findViewById(android.R.id.list);
        // Clicks position 0 with a freshly built row view, which selects the first installer in
        // the list.
        installers.performItemClick(installers.getAdapter().getView(0, null, installers), 0, installers.getAdapter().getItemId(0));
        AppDriver.settle();
        assertEquals("Autofficina Rossi", text(home, R.id.selected_installer_lbl));
        tap(home.findViewById(R.id.bt_shippings));
        ShippingsActivity list = AppDriver.follow(home);
        // The shippings load asynchronously, so the list is only returned once the adapter has at
        // least one row.
        AppDriver.waitFor("the shippings", () -> listFragment(list, R.id.shippings_fragment).getListAdapter().getCount() > 0);
        return list;
    }

    private ShippingDetailActivity openDetail(ShippingsActivity list, long shippingId) {
        clickRow(list, shippingId);
        detailIntent = started(list, ShippingsJobsTest::isDetail);
        assertNotNull("no detail opened", detailIntent);
        ShippingDetailActivity detail = (ShippingDetailActivity) AppDriver.start(detailIntent);
        // The header title is filled only after the detail has loaded, so an empty title means
        // still loading.
        AppDriver.waitFor("the shipping's detail", () -> !text(detail, R.id.shipping_header_title).isEmpty());
        return detail;
    }

    private static boolean isDetail(Intent intent) {
        // Intents without an explicit component, such as implicit action Intents, are rejected
        // before their class name is read.
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(ShippingDetailActivity.class.getName());
    }

    /** The last activity that {@code from} started and that matches (other starts, e.g. permission requests, skipped). */
    private static Intent started(Activity from, Predicate<Intent> what) {
        Intent found = null;
        Intent intent;
        // Drains the whole queue of started activities, so a later call sees only starts made
        // after this one; when several match, the last one wins.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (what.test(intent)) {
                found = intent;
            }
        }
        return found;
    }

    /** A tap on a view that the user can see and use. */
    private static void tap(View view) {
        // Tapping a hidden or disabled control fails the test here instead of calling performClick
        // on something the user could not press.
        assertTrue("shown: " + view, view.isShown());
        assertTrue("enabled: " + view, view.isEnabled());
        view.performClick();
        // settle() lets the work triggered by the click finish before the caller asserts.
        AppDriver.settle();
    }

    private void clickRow(ShippingsActivity list, long shippingId) {
        ListView view = listFragment(list, R.id.shippings_fragment).getListView();
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row's first text is the shipping id, compared as a string, e.g. 15001 must equal
            // "15001".
            if (AppDriver.texts(adapter.getView(i, null, view)).get(0).equals(String.valueOf(shippingId))) {
                view.performItemClick(adapter.getView(i, null, view), i, adapter.getItemId(i));
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no row for shipping " + shippingId);
    }

    /** Taps the scanner button and hands back the scanner app's result, as the system would. */
    private void scan(ShippingDetailActivity detail, String serial) {
        // With activity checking on, Robolectric only starts an Intent that resolves to a known
        // activity, so the scanner Intent has to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(detail.findViewById(R.id.bt_open_scanner));
        // The scanner launch is recognised by its ZXing SCAN action rather than by component.
        Intent scan = started(detail, i -> "com.google.zxing.client.android.SCAN".equals(i.getAction()));
        assertEquals(CaptureActivity.class.getName(), scan.resolveActivity(detail.getPackageManager()).getClassName());
        // RESULT_OK with the serial in SCAN_RESULT is the shape of answer the scanner sends back.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", serial));
        AppDriver.settle();
    }

    // ---------------------------------------------------------------- what the screens show

    private static ListFragment listFragment(FragmentActivity activity, int id) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(id);
    }

    /** Each list row's texts joined by spaces. */
    private static List<String> rows(FragmentActivity activity, int fragmentId) {
        ListView view = listFragment(activity, fragmentId).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, so the text reflects the adapter's
            // current data.
            rows.add(String.join(" ", AppDriver.texts(view.getAdapter().getView(i, null, view))));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message dialog on top, once the work that shows it is over. */
    private static DialogFragment dialog(FragmentActivity activity) {
        String tag = activity.getString(R.string.tag_alert_dialog_fragment);
        // The dialog appears after asynchronous work, so the lookup is retried until the fragment
        // with the alert tag exists.
        AppDriver.waitFor("a message dialog", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String dialogText(FragmentActivity activity) {
        // requireView throws if the dialog fragment has no view yet.
        return ((TextView) dialog(activity).requireView().findViewById(R.id.lbl_text)).getText().toString();
    }

    private static void clickDialogButton(FragmentActivity activity, int button) {
        tap(dialog(activity).requireView().findViewById(button));
    }

    /** The left button ("Termina") of the scan result dialogs. */
    private static void dismissDialog(FragmentActivity activity) {
        clickDialogButton(activity, R.id.left_button);
    }

    // ---------------------------------------------------------------- the stand-in server

    private JsonObject shipping(long id) {
        // Linear search of the server's shippings array by shippingId.
        for (JsonElement shipping : server.state().getAsJsonArray("shippings")) {
            if (shipping.getAsJsonObject().get("shippingId").getAsLong() == id) {
                return shipping.getAsJsonObject();
            }
        }
        throw new AssertionError("no shipping " + id);
    }

    private JsonObject rolesOfSeededUser() {
        // The seeded user is taken as the first entry of the server's users array; edits to the
        // returned object act on the object that state() returned.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("rolesAndFunctions");
    }

    private JsonObject lastReceived(String path) {
        List<JsonObject> bodies = server.received(path);
        // Fails with the path named when nothing was sent there, instead of an index error.
        assertFalse("nothing sent to " + path, bodies.isEmpty());
        return bodies.get(bodies.size() - 1);
    }
}
