/*
 * Tests the ticket screens end to end against the MosStubServer returned by AppDriver.startHost:
 * login, pick the first installer on Home, open the tickets tile, then drive the list, the detail,
 * the status change and the new-ticket form. Each test builds its own screens. Some tests first
 * edit server.state(), to remove a role or empty the tickets. Afterwards they read back the JSON
 * requests the server recorded per path through received and last. The private helpers wait for
 * the list to load, clear earlier started intents, and find the alert dialog by its shared tag.
 */
package com.ralroren.cobrainstallatori.feature.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AttachmentImageView;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.ticket.details.TicketDetailActivity;
import com.ralroren.cobrainstallatori.feature.ticket.status.TicketStatusModifyActivity;
import com.ralroren.cobrainstallatori.feature.ticket.view.TicketActivity;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** Tickets: the open and closed lists, the detail, the status change, a new ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

    /**
     * Replaced before every test by setUp. Tests edit its state() before opening screens and read
     * its recorded requests afterwards.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void listShowsOpenThenClosedTicketsAndOpensTheDetail() {
        SelectTicketManagementActivity tickets = openTickets();

        // rows with a text waits until a row holding that number is loaded, because the list loads
        // asynchronously. The regex then demands a dd/dd/yyyy date somewhere in the same row.
        List<String> open = rows(tickets, "14001");
        assertEquals(1, open.size());
        assertTrue(open.get(0), open.get(0).contains("14001") && open.get(0).contains("Problema di associazione")
                && open.get(0).contains("Aperto") && open.get(0).matches(".*\\d\\d/\\d\\d/\\d{4}.*"));

        // The closed-tickets button reloads the same list, so the next wait is keyed on 14002
        // rather than on the list being non-empty.
        tickets.findViewById(R.id.bt_closed_tickets).performClick();
        AppDriver.settle();
        List<String> closed = rows(tickets, "14002");
        assertEquals(1, closed.size());
        assertTrue(closed.get(0), closed.get(0).contains("14002") && closed.get(0).contains("Problema di collaudo")
                && closed.get(0).contains("Chiuso"));

        // Position 0 of the closed list is 14002, so the detail must show that ticket's body and
        // the Chiuso status.
        click(tickets, 0);
        TicketDetailActivity detail = AppDriver.follow(tickets);
        AppDriver.assertShows(detail, "Collaudo bloccato sulla fase GPS");
        AppDriver.assertShows(detail, "Chiuso");
    }

    @Test
    public void changingTheStatusShowsItInTheDetail() {
        SelectTicketManagementActivity tickets = openTickets();
        click(tickets, 0);
        // The detail is built through its own controller rather than AppDriver.follow, so that the
        // status screen's result intent can later be handed to this same instance with newIntent.
        ActivityController<TicketDetailActivity> detail = Robolectric.buildActivity(TicketDetailActivity.class,
                shadowOf(tickets).getNextStartedActivity()).setup();
        AppDriver.settle();
        AppDriver.assertShows(detail.get(), "Il seriale non viene riconosciuto");
        AppDriver.assertShows(detail.get(), "Aperto");

        detail.get().findViewById(R.id.bt_modify_status).performClick();
        TicketStatusModifyActivity modify = AppDriver.follow(detail.get());
        Spinner statuses = modify.findViewById(R.id.ticket_status_spinner);
        List<String> shown = new ArrayList<>();
        // Each spinner entry is rendered with getView and its texts collected, so the assertion
        // checks what the user sees, in order.
        for (int i = 0; i < statuses.getAdapter().getCount(); i++) {
            shown.addAll(AppDriver.texts(statuses.getAdapter().getView(i, null, statuses)));
        }
        assertEquals(List.of("Aperto", "In lavorazione", "Chiuso", "Annullato"), shown);

        // Selecting an entry is what enables the save button. The request recorded under
        // mosTicketModifyStatus must then carry ticketStatusCode WORKING.
        statuses.setSelection(2);
        AppDriver.settle();
        assertTrue(modify.findViewById(R.id.bt_home).isEnabled());
        modify.findViewById(R.id.bt_home).performClick();
        // Saving is asynchronous, so the test waits for the alert dialog fragment to appear before
        // reading the request and confirming.
        AppDriver.waitFor("the status saved", () -> dialog(modify) != null);
        assertEquals("WORKING", last("mosTicketModifyStatus").get("ticketStatusCode").getAsString());
        dialog(modify).requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();

        // The intent the status screen started after confirmation is delivered to the existing
        // detail. The detail must then reload and show In lavorazione.
        detail.newIntent(shadowOf(modify).getNextStartedActivity());
        AppDriver.settle();
        AppDriver.assertShows(detail.get(), "In lavorazione");
    }

    @Test
    public void withoutTheSaveRoleTheStatusCannotBeModified() {
        // roles returns a live array inside the server state, so removing MOS_TICKET_SAVE changes
        // the user the next login receives. The assertTrue also fails the test if the role was not
        // there.
        assertTrue(roles().remove(new JsonPrimitive("MOS_TICKET_SAVE")));
        SelectTicketManagementActivity tickets = openTickets();
        click(tickets, 0);
        TicketDetailActivity detail = AppDriver.follow(tickets);
        AppDriver.assertShows(detail, "Il seriale non viene riconosciuto");
        assertEquals(View.GONE, detail.findViewById(R.id.bt_modify_status).getVisibility());
    }

    @Test
    public void turningTheDeviceWhileTheDetailIsAskedShowsItsFailureOnTheTurnedScreen() {
        SelectTicketManagementActivity tickets = openTickets();
        click(tickets, 0);
        // JsonObject.add replaces the tickets member with an empty array. The detail request
        // therefore finds no ticket and should end in the incomplete-response error.
        server.state().add("tickets", new JsonArray());
        TicketDetailActivity turned;
        // Holding the server's monitor across setup() and recreate() keeps the first instance's
        // request unanswered until the recreated instance exists. The error dialog must then
        // appear on turned, not on the destroyed instance.
        synchronized (server) {
            // the stand-in answers only once the screen has turned
            turned = Robolectric.buildActivity(TicketDetailActivity.class, shadowOf(tickets).getNextStartedActivity()).setup().recreate().get();
        }
        AppDriver.settle();

        assertNotNull("no dialog on the turned screen", dialog(turned));
        assertTrue(AppDriver.texts(dialog(turned).requireView()).contains(turned.getString(R.string.error_server_response_not_complete)));
    }

    @Test
    public void newTicketIsSentAndThenListedAmongTheOpenOnes() {
        SelectTicketManagementActivity tickets = openTickets();
        tickets.findViewById(R.id.topbar_sos).performClick();
        TicketActivity form = AppDriver.follow(tickets);

        Spinner types = form.findViewById(R.id.ticket_type_spinner);
        // Six ticket types are expected. selectType picks one by its shown description, not by
        // position.
        assertEquals(6, types.getAdapter().getCount());
        selectType(types, "Problema di attivazione");
        ((EditText) form.findViewById(R.id.plate)).setText("ZZ999ZZ");
        ((EditText) form.findViewById(R.id.phone_number)).setText("3470001122");
        ((EditText) form.findViewById(R.id.issue_detail)).setText("La centralina non si attiva");
        AppDriver.settle();
        View save = form.findViewById(R.id.bt_save);
        assertTrue(save.isEnabled());
        save.performClick();
        AppDriver.waitFor("the upload result", () -> dialog(form) != null);

        // The latest mosTicketCreate request must carry the type code, plate and call-back phone
        // typed into the form.
        JsonObject sent = last("mosTicketCreate");
        assertEquals("ACTIVATION_ISSUE", sent.get("ticketTypeCode").getAsString());
        assertEquals("ZZ999ZZ", sent.get("plateNumber").getAsString());
        assertEquals("3470001122", sent.get("phoneBackNumber").getAsString());
        DialogFragment done = dialog(form);
        assertNotNull("no upload result shown", done);
        assertTrue(AppDriver.texts(done.requireView()).contains(form.getString(R.string.ticket_upload_success)));
        done.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        // Confirming the success dialog finishes the form, so nothing remains to return to.
        assertTrue(form.isFinishing());

        // A fresh login and list load are needed, because the list is fetched each time it is
        // shown. The open list must then hold 14001 plus the new ticket, in the Nuovo status.
        SelectTicketManagementActivity again = openTicketsFrom((HomeActivity) AppDriver.loginAsSeededUser());
        List<String> open = rows(again, "Problema di attivazione");
        assertEquals(open.toString(), 2, open.size());
        assertTrue(open.toString(), open.toString().contains("Problema di attivazione") && open.toString().contains("Nuovo"));
    }

    @Test
    public void newTicketIsRefusedWithoutTypeOrWithoutPhone() {
        SelectTicketManagementActivity tickets = openTickets();
        tickets.findViewById(R.id.topbar_sos).performClick();
        TicketActivity form = AppDriver.follow(tickets);
        EditText phone = form.findViewById(R.id.phone_number);
        ((EditText) form.findViewById(R.id.plate)).setText("ZZ999ZZ");
        phone.setText("3470001122");
        ((EditText) form.findViewById(R.id.issue_detail)).setText("Testo");
        AppDriver.settle();
        View save = form.findViewById(R.id.bt_save);
        // With plate, phone and text filled but no type chosen, save stays disabled. Choosing a
        // type enables it, and clearing the phone disables it again.
        assertFalse("saved without a type", save.isEnabled());

        selectType(form.findViewById(R.id.ticket_type_spinner), "Problema di collaudo");
        AppDriver.settle();
        assertTrue(save.isEnabled());
        phone.setText("");
        AppDriver.settle();
        assertFalse("saved without a call-back phone", save.isEnabled());
        // Because save was never enabled, no create request may have reached the server.
        assertTrue(server.received("mosTicketCreate").isEmpty());
    }

    @Test
    public void newTicketWithoutTextShowsTheServersReason() {
        SelectTicketManagementActivity tickets = openTickets();
        tickets.findViewById(R.id.topbar_sos).performClick();
        TicketActivity form = AppDriver.follow(tickets);
        selectType(form.findViewById(R.id.ticket_type_spinner), "Problema di attivazione");
        ((EditText) form.findViewById(R.id.plate)).setText("ZZ999ZZ");
        ((EditText) form.findViewById(R.id.phone_number)).setText("3470001122");
        AppDriver.settle();
        // No issue text is entered, so the form is still sent. The dialog must show the reason
        // text the server returned.
        form.findViewById(R.id.bt_save).performClick();
        AppDriver.waitFor("the upload result", () -> dialog(form) != null);

        assertTrue(AppDriver.texts(dialog(form).requireView()).contains("Tipo di ticket o testo mancante"));
    }

    @Test
    public void aPhotoTakenForANewTicketIsShownKeptUntilTheTicketIsSentAndThenCleared() throws Exception {
        // Both permissions are granted up front, so tapping an attachment slot goes straight to
        // the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        SelectTicketManagementActivity tickets = openTickets();
        tickets.findViewById(R.id.topbar_sos).performClick();
        ActivityController<TicketActivity> controller = Robolectric.buildActivity(TicketActivity.class,
                AppDriver.nextStarted(tickets)).setup();
        AppDriver.settle();
        TicketActivity form = controller.get();

        GridView slots = form.findViewById(R.id.attachments_view);
        // The grid offers three attachment slots, and all start without an image.
        assertEquals(3, slots.getAdapter().getCount());
        AttachmentImageView first = slots.getAdapter().getView(0, null, slots).findViewById(R.id.attachmentImageView);
        assertFalse(first.isImgChoosed());
        // clickFirst searches the slot's view tree for the view that carries the click listener.
        assertTrue(clickFirst(first));
        AppDriver.settle();

        // the camera/gallery chooser: hand back a picked image file, as the system would
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A 64×48 solid red JPEG at quality 90 is written to the cache directory and returned as
        // the chosen file's Uri.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "guasto.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered between pause and resume, the order an activity sees when coming
        // back from a started activity.
        controller.pause();
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume();
        AppDriver.settle();

        // shown in the first slot only, and stored among the ticket images
        assertEquals(View.GONE, form.findViewById(R.id.take_picture_fragment_container).getVisibility());
        // Every slot is re-rendered, to prove that only the first one took the image.
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            shown.add(((AttachmentImageView) slots.getAdapter().getView(i, null, slots)
                    .findViewById(R.id.attachmentImageView)).isImgChoosed());
        }
        assertEquals(List.of(true, false, false), shown);
        // The picked image must have been copied, non-empty, to the path StorageUtils gives for
        // TICKET_IMG_1.
        File stored = new File(StorageUtils.getTicketImgPath("TICKET_IMG_1"));
        assertTrue(stored.length() > 0);

        selectType(form.findViewById(R.id.ticket_type_spinner), "Problema di attivazione");
        ((EditText) form.findViewById(R.id.plate)).setText("ZZ999ZZ");
        ((EditText) form.findViewById(R.id.phone_number)).setText("3470001122");
        ((EditText) form.findViewById(R.id.issue_detail)).setText("Centralina fotografata");
        AppDriver.settle();
        form.findViewById(R.id.bt_save).performClick();
        AppDriver.waitFor("the upload result", () -> dialog(form) != null);

        // the request carries the ticket's fields; the serializer sends no attachment
        JsonObject sent = last("mosTicketCreate");
        assertEquals("ACTIVATION_ISSUE", sent.get("ticketTypeCode").getAsString());
        assertEquals("Centralina fotografata", sent.get("ticketBody").getAsString());
        // The whole request is searched as text, so neither the image name nor an image byte field
        // may appear anywhere in it.
        assertFalse(sent.toString(), sent.toString().contains("TICKET_IMG") || sent.toString().contains("byteImage"));
        assertTrue("the photo is kept until the result is confirmed", stored.exists());

        DialogFragment done = dialog(form);
        assertTrue(AppDriver.texts(done.requireView()).contains(form.getString(R.string.ticket_upload_success)));
        done.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        assertTrue(form.isFinishing());
        // The stored photo survives sending, and is deleted only once the success dialog is
        // confirmed and the form finishes.
        assertFalse("the ticket photos are cleared once the ticket is sent", stored.exists());
    }

    /** Clicks the first clickable view in the tree (the attachment's image): true if one was found. */
    private static boolean clickFirst(View view) {
        // Depth-first, parent before children. The first view that has a listener is clicked, and
        // its performClick result is returned at once. Without that result, siblings would be
        // searched in vain.
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirst(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // A leaf without a listener, or a group whose subtree has none, yields false.
        return false;
    }

    /** Login, Home with the first installer picked, the tickets tile. */
    private SelectTicketManagementActivity openTickets() {
        return openTicketsFrom((HomeActivity) AppDriver.loginAsSeededUser());
    }

    /**
     * Clicks row 0 of Home's installer list and waits, so the installer is picked before the
     * tickets tile is tapped.
     */
    private static SelectTicketManagementActivity openTicketsFrom(HomeActivity home) {
        ListView installers = home.findViewById(android.R.id.list);
        installers.performItemClick(installers.getAdapter().getView(0, null, installers), 0, installers.getAdapter().getItemId(0));
        AppDriver.settle();
        home.findViewById(R.id.bt_ticketmanagement).performClick();
        return AppDriver.follow(home);
    }

    /**
     * The list lives in the fragment in ticket_list_container. ListFragment.getListView throws
     * IllegalStateException until that fragment's view exists.
     */
    private static ListView list(SelectTicketManagementActivity tickets) {
        return ((TicketManagementListFragment) tickets.getSupportFragmentManager()
                .findFragmentById(R.id.ticket_list_container)).getListView();
    }

    private static List<String> rows(SelectTicketManagementActivity tickets) {
        ListView list = list(tickets);
        List<String> rows = new ArrayList<>();
        // A missing adapter yields an empty list. Each row's texts are joined with " | " into one
        // string, so one contains call checks a whole row.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", AppDriver.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The rows once the list holds the text (the list loads each time it is shown). */
    private static List<String> rows(SelectTicketManagementActivity tickets, String text) {
        // The IllegalStateException from a list not yet created counts as "not loaded yet" instead
        // of failing the wait.
        AppDriver.waitFor("a ticket row with " + text, () -> {
            try {
                return rows(tickets).toString().contains(text);
            } catch (IllegalStateException notYetShown) {
                return false;
            }
        });
        return rows(tickets);
    }

    private static void click(SelectTicketManagementActivity tickets, int position) {
        // Waits for a loaded row; both seeded ticket numbers, 14001 and 14002, contain 1400.
        rows(tickets, "1400");
        // Drains every earlier started intent, so the next one read by the caller is the detail
        // opened by this click.
        while (shadowOf(tickets).getNextStartedActivity() != null) {
            // what the screen started before is not the ticket's detail
        }
        ListView list = list(tickets);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppDriver.settle();
    }

    /**
     * Picks the first entry whose rendered texts contain the description. A missing type fails the
     * test instead of silently keeping the current selection.
     */
    private static void selectType(Spinner types, String description) {
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (AppDriver.texts(types.getAdapter().getView(i, null, types)).contains(description)) {
                types.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no ticket type " + description);
    }

    /**
     * All alert dialogs share one tag, so this returns whichever one is showing, or null when none
     * is.
     */
    private static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.tag_alert_dialog_fragment));
    }

    /**
     * Path in the server state: users[0].rolesAndFunctions.COORDINATOR. A missing member would
     * fail with a null dereference here.
     */
    private JsonArray roles() {
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("rolesAndFunctions").getAsJsonArray("COORDINATOR");
    }

    /**
     * Fails with the path named when nothing was received. Otherwise it returns the most recent
     * request, so earlier sends to the same path are ignored.
     */
    private JsonObject last(String path) {
        List<JsonObject> sent = server.received(path);
        assertFalse("nothing sent to " + path, sent.isEmpty());
        return sent.get(sent.size() - 1);
    }
}
