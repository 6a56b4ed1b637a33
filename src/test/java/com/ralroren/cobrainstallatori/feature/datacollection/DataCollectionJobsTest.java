/*
 * Drives the documents-collection feature end to end under Robolectric: tests edit the JSON state
 * of a MosStubServer as needed, log in through AppDriver, open the practices list and a practice's
 * form, walk its sections, and then check the screens, the local database, stored photo files and
 * the requests the server received. Server state is changed before openList or openPractice, since
 * opening the list and a practice is when the app fetches them. The helpers share the server field
 * and the form controller. openPractice stores the controller that pickPhoto later pauses and
 * resumes, so pickPhoto only works after openPractice. Photo tests grant camera and image
 * permissions, then hand a generated JPEG back through the chooser result.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.StandInServer;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationAttachedDocumentDAO;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.AttachmentsHelper;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.DBFilesystemUtility;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.DataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.common.FullscreenImageActivity;
import com.ralroren.cobrainstallatori.model.datacollection.attachment.DamageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** The jobs of the documents collection: practices list, the tabbed form, photos, local save and send. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionJobsTest {

    static {
        // Robolectric's spinner otherwise fires onItemSelected with a null view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Replaced in setUp before every test. Tests edit its state() JSON to shape the practices, and
     * read its received(endpoint) lists to check the bodies the app posted.
     */
    private MosStubServer server;
    /** The form's lifecycle, driven as the system would around the camera. */
    private ActivityController<DataCollectionActivity> form;

    /**
     * Runs before each test, so every test starts with a host freshly started by
     * AppDriver.startHost and unaffected by earlier tests' edits.
     */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    /** Home, an installer picked, the documents-collection tile: the practices list. */
    private SelectDataCollectionActivity openList() {
        // The seeded user's login lands on Home, whose installers list is the standard
        // android.R.id.list.
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        ListView installers = home.findViewById(android.R.id.list);
        // performItemClick needs a row view, a position and an id. The view is built straight from
        // the adapter with no recycled view, and row 0, the first installer, is chosen.
        installers.performItemClick(installers.getAdapter().getView(0, null, installers), 0, installers.getAdapter().getItemId(0));
        // Lets posted work and server replies finish before the documents-collection tile is
        // tapped.
        AppDriver.settle();
        home.findViewById(R.id.bt_dataentry).performClick();
        // Returns the activity Home started, the practices list.
        return AppDriver.follow(home);
    }

    /**
     * Builds every row through the adapter rather than reading laid-out children, so rows outside
     * the visible area are counted too.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row's texts are joined with spaces so a test can look for a plate or VIN as a
            // substring.
            out.add(String.join(" ", AppDriver.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Taps the practice at the row and confirms the plate/VIN check by typing the key: the form opens. */
    private DataCollectionActivity openPractice(SelectDataCollectionActivity list, int row, String key) {
        // The row index is the practice's position in the list. A null key skips the key-check
        // dialog; tests that don't grant the key-check role pass null.
        ListView practices = list.findViewById(android.R.id.list);
        practices.performItemClick(practices.getAdapter().getView(row, null, practices), row, practices.getAdapter().getItemId(row));
        AppDriver.settle();
        if (key != null) {
            // The check is a dialog fragment found under the shared alert-dialog tag.
            Fragment check = list.getSupportFragmentManager().findFragmentByTag(list.getString(R.string.tag_alert_dialog_fragment));
            assertNotNull("no plate/VIN check", check);
            ((EditText) check.requireView().findViewById(R.id.et_text)).setText(key);
            // Only the text is typed and settled, with no button pressed: entering the matching
            // key is what lets the form start.
            AppDriver.settle();
        }
        // Robolectric records the start without launching it, so the recorded intent is built into
        // a controller and taken through create, start and resume. It is kept in the form field so
        // pickPhoto can drive the lifecycle around the camera result.
        form = Robolectric.buildActivity(DataCollectionActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        AppDriver.settle();
        return form.get();
    }

    /**
     * Row 0 needs its plate typed before the form opens, because the key-check role is added to
     * the first user's INSTALLER functions before login.
     */
    @Test
    public void practicesListShowsPlateOrVinAndOpensTheFormAfterTheKeyCheck() {
        // The role that asks the installer to type the practice's key before opening it.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("rolesAndFunctions")
                .getAsJsonArray("INSTALLER").add("MOS_DOCUMENTS_COLLECTION_VEHICLE_KEY_CHECK");
        SelectDataCollectionActivity list = openList();

        ListView practices = list.findViewById(android.R.id.list);
        List<String> shown = rows(practices);
        // Two practices are seeded. The first is shown by plate and the second by VIN.
        assertEquals(shown.toString(), 2, shown.size());
        assertTrue(shown.toString(), shown.get(0).contains("CC333CC"));
        assertTrue(shown.toString(), shown.get(1).contains("ZFA00000000007002"));

        // The matching key for row 0 is its plate, which the form then shows in the plate field.
        DataCollectionActivity form = openPractice(list, 0, "CC333CC");
        AppDriver.assertShows(form, form.getString(R.string.general_data));
        assertEquals("CC333CC", ((EditText) form.findViewById(R.id.plateNumber)).getText().toString());
        // Opening the practice fetched its detail from the server exactly once.
        assertEquals(1, server.received("mosGetValidationDetail").size());
    }

    /** Taps "next" through the sections (picking a device position where asked) to the last one: the titles passed. */
    private static List<String> toLastSection(DataCollectionActivity form) {
        // Collects the title reached after each tap, so the list starts with the second section
        // and ends with the last.
        List<String> sections = new ArrayList<>();
        // Stops when next is no longer shown, which happens on the last section. The cap of 10
        // keeps a form that never hides next from looping forever.
        for (int i = 0; i < 10 && form.findViewById(R.id.bt_next).isShown(); i++) {
            // The position tree may be missing from the current section's layout (null) or present
            // but hidden; only a shown tree gets a pick.
            if (form.findViewById(R.id.spinnersTree) != null && form.findViewById(R.id.spinnersTree).isShown()) {
                // the device position: the last entry of the position tree's first level
                Spinner level = (Spinner) ((ViewGroup) form.findViewById(R.id.spinnersTree)).getChildAt(0);
                // With a count of n entries, position n - 1 is the last. Selecting it is what
                // enables next on the device-location section.
                level.setSelection(level.getCount() - 1);
                AppDriver.settle();
            }
            // On failure the message lists the sections passed and every text on screen, showing
            // where the walk stopped.
            assertTrue(sections + " " + AppDriver.texts(form.getWindow().getDecorView()), form.findViewById(R.id.bt_next).isEnabled());
            form.findViewById(R.id.bt_next).performClick();
            AppDriver.settle();
            sections.add(((TextView) form.findViewById(R.id.title)).getText().toString());
        }
        return sections;
    }

    /** Clicks the first clickable view in the tree. */
    private static boolean clickFirst(View view) {
        // Walks the tree depth-first in child order and clicks the first view with a listener,
        // returning performClick's result. It returns false if no view in the tree has one.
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
        return false;
    }

    /** 7002 asks for one document (the registration booklet); the camera and pictures are granted. */
    private void requireRegistrationDocument() {
        // The fields of one requested document as the practice's requirements list them.
        JsonObject document = new JsonObject();
        document.addProperty("requestedDocumentDescription", "Libretto di circolazione");
        document.addProperty("requestedDocument", true);
        document.addProperty("requestedDocumentId", 1);
        // Validation index 1 is practice 7002, row 1 of the list. Adding the document to its
        // mandatory list makes a photo needed before the send.
        server.state().getAsJsonArray("validations").get(1).getAsJsonObject().getAsJsonObject("verificationModel")
                .getAsJsonObject("documentsCollectionRequirements").getAsJsonArray("mandatoryAttachedDocuments").add(document);
        // Both permissions are granted on the application up front, before the form is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The camera/gallery chooser the form opened: hands back a picked 64x48 image file, as the system would. */
    private void pickPhoto(DataCollectionActivity form) throws Exception {
        // Takes the activity the form started for a result, which must be the system chooser.
        // Reading it consumes it, so each pickPhoto needs a fresh start by the form.
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A 64x48 solid image written as JPEG at quality 90 into the app's cache, so the form
        // reads a real, non-empty file.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Pausing, delivering the result and resuming is the order the system follows when another
        // activity returns. The result is matched to the request by the chooser intent.
        this.form.pause();
        // The picked image comes back as a file Uri in the result data.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        this.form.resume();
        AppDriver.settle();
    }

    /**
     * The save button stays disabled until the mandatory document has a photo. Tapping the first
     * grid cell opens the chooser.
     */
    @Test
    public void aPhotoTakenForARequiredDocumentIsStoredShownAndSent() throws Exception {
        requireRegistrationDocument();
        DataCollectionActivity form = openPractice(openList(), 1, null);

        toLastSection(form);
        assertEquals(form.getString(R.string.attachments), ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertFalse(form.findViewById(R.id.bt_save).isEnabled());
        GridView grid = form.findViewById(R.id.attachmentsGridView);
        assertTrue(clickFirst(grid.getAdapter().getView(0, null, grid)));
        AppDriver.settle();

        pickPhoto(form);

        // The local attachment records are looked up by the practice's operation code, 7002.
        List<AttachedDocument> stored = ValidationAttachedDocumentDAO.getAttachedDocumentsByValidation(form, 7002);
        assertEquals(1, stored.size());
        assertNotNull(stored.get(0).getFileName());
        // The stored copy is found from the operation code and the record's file name, and must be
        // non-empty.
        assertTrue(new File(AttachmentsHelper.getStoredImagePath(7002, stored.get(0).getFileName())).length() > 0);
        assertTrue(form.findViewById(R.id.bt_save).isEnabled());

        form.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();
        // The last request body sent on save must name the stored file.
        List<JsonObject> sent = server.received("mosValidate");
        String last = sent.get(sent.size() - 1).toString();
        assertTrue(last, last.contains(stored.get(0).getFileName()));
    }

    /**
     * The km is typed on the first section before the walk, and the notes are typed on the last
     * section.
     */
    @Test
    public void sendingAMaintenancePracticeRecordsItsValuesAndNotesAndClearsTheDraft() {
        // A maintenance practice adds the notes section, whose complexity and charged-subject notes go with the send.
        JsonObject practice = server.state().getAsJsonArray("validations").get(1).getAsJsonObject();
        // Set before the practice is opened, so the form is built as a maintenance practice and
        // ends on the notes section.
        practice.addProperty("operationType", "MAINTENANCE");
        DataCollectionActivity form = openPractice(openList(), 1, null);

        ((EditText) form.findViewById(R.id.kmInput)).setText("48200");
        List<String> sections = toLastSection(form);
        assertEquals(form.getString(R.string.notes), sections.get(sections.size() - 1));
        ((EditText) form.findViewById(R.id.txt_val_complexity_notes)).setText("Cablaggio nascosto");
        ((EditText) form.findViewById(R.id.txt_val_charged_notes)).setText("A carico cliente");
        form.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        List<JsonObject> sent = server.received("mosValidate");
        JsonObject last = sent.get(sent.size() - 1);
        // The final send asks for authorization, unlike the per-step saves checked elsewhere.
        assertTrue(last.toString(), last.get("doAuthorizationRequest").getAsBoolean());
        assertEquals("Cablaggio nascosto", last.get("complexityNotes").getAsString());
        assertEquals("A carico cliente", last.get("chargedSubjectNotes").getAsString());
        JsonObject values = last.getAsJsonObject("documentsCollection");
        // The km goes as a number. The VIN goes as the seeded one for 7002, unchanged.
        assertEquals(48200, values.get("km").getAsInt());
        assertEquals("ZFA00000000007002", values.get("vin").getAsString());

        // The success message appears in the alert-dialog fragment. Confirming it finishes the
        // form.
        Fragment done = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertTrue(AppDriver.texts(done.requireView()).contains(form.getString(R.string.data_collect_save_success_android)));
        done.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        assertTrue(form.isFinishing());
        // After a successful send, the local draft record for 7002 is gone.
        assertNull(ValidationDAO.getDocumentId(form, 7002));
    }

    /**
     * The gateway is taken down only after the walk, so the step saves go through and only the
     * final send is refused.
     */
    @Test
    public void aSendTheGatewayRefusesIsNotReportedAsSaved() {
        server.state().getAsJsonArray("validations").get(1).getAsJsonObject().addProperty("operationType", "MAINTENANCE");
        DataCollectionActivity form = openPractice(openList(), 1, null);
        ((EditText) form.findViewById(R.id.kmInput)).setText("48200");
        toLastSection(form);
        ((EditText) form.findViewById(R.id.txt_val_complexity_notes)).setText("Cablaggio nascosto");
        ((EditText) form.findViewById(R.id.txt_val_charged_notes)).setText("A carico cliente");
        // From here on the server answers with status 503.
        server.gatewayDown(503);
        form.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        Fragment shown = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        List<String> texts = AppDriver.texts(shown.requireView());
        // The dialog shows the server error instead of the success text.
        assertFalse(texts.toString(), texts.contains(form.getString(R.string.data_collect_save_success_android)));
        assertTrue(texts.toString(), texts.contains(form.getString(R.string.error_server_android)));
        // The local draft for 7002 is kept so the work isn't lost.
        assertNotNull(ValidationDAO.getDocumentId(form, 7002));
    }

    /**
     * Marking fgStarterBlockInstalled as OPT adds the anti-start section. The form is walked with
     * next until its yes radio exists, at most 5 taps.
     */
    @Test
    public void theAntiStartAnswerGoesWithNext() {
        // 7002 asks the anti-start question; its device position is optional.
        server.state().getAsJsonArray("validations").get(1).getAsJsonObject().getAsJsonObject("verificationModel")
                .getAsJsonObject("documentsCollectionRequirements").addProperty("fgStarterBlockInstalled", "OPT");
        DataCollectionActivity form = openPractice(openList(), 1, null);
        for (int i = 0; i < 5 && form.findViewById(R.id.radioButtonYes) == null; i++) {
            form.findViewById(R.id.bt_next).performClick();
            AppDriver.settle();
        }
        assertEquals(form.getString(R.string.startup_block), ((TextView) form.findViewById(R.id.title)).getText().toString());

        form.findViewById(R.id.radioButtonYes).performClick();
        // Next after the answer saves the step. The last mosValidate body must carry
        // starterBlockInstalled as true.
        form.findViewById(R.id.bt_next).performClick();
        AppDriver.settle();

        List<JsonObject> sent = server.received("mosValidate");
        assertFalse("nothing sent on next", sent.isEmpty());
        JsonObject values = sent.get(sent.size() - 1).getAsJsonObject("documentsCollection");
        assertTrue(values.toString(), values.get("starterBlockInstalled").getAsBoolean());
    }

    /** Posts a request to the stand-in server as another device would: its JSON answer. */
    private JsonObject post(String endpoint, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint + ".json").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * A second session is logged in over HTTP and asks for 7001's detail with lockEntity set,
     * holding the practice. The app's own opening of row 0 then gets an error containing E08, and
     * confirming it finishes the form.
     */
    @Test
    public void aPracticeLockedByAnotherSessionShowsE08AndCloses() throws Exception {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("username", AppDriver.USER);
        credentials.addProperty("password", AppDriver.PASSWORD);
        credentials.addProperty("organizationCode", StandInServer.ORGANIZATION_CODE);
        JsonObject detail = new JsonObject();
        // The session code comes from the session field of the mosLogin reply.
        detail.addProperty("sessionCode", post("mosLogin", credentials).get("session").getAsString());
        detail.addProperty("installerId", StandInServer.INSTALLER_ID);
        // Operation 7001 is row 0 of the practices list.
        detail.addProperty("operationCode", 7001);
        detail.addProperty("lockEntity", "true");
        post("mosGetValidationDetail", detail);

        DataCollectionActivity form = openPractice(openList(), 0, null);

        Fragment error = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no error dialog", error);
        String shown = AppDriver.texts(error.requireView()).toString();
        assertTrue(shown, shown.contains("E08"));
        error.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRequiredSectionLeftEmptyKeepsTheFormFromGoingOn() {
        // 7001 asks for VIN, km and fuel: without them the general section is incomplete.
        DataCollectionActivity form = openPractice(openList(), 0, null);
        // CAR_COLOR counts as a required section for DataCollectionHelper.
        assertTrue(DataCollectionHelper.isTabRequired(SectionType.CAR_COLOR));
        assertEquals(form.getString(R.string.general_data), ((TextView) form.findViewById(R.id.title)).getText().toString());
        // On the general section with km, VIN and fuel still empty, next is disabled.
        assertFalse(form.findViewById(R.id.bt_next).isEnabled());

        ((EditText) form.findViewById(R.id.kmInput)).setText("120500");
        ((EditText) form.findViewById(R.id.vin)).setText("ZFA00000000007001");
        // Km and VIN together are not enough; fuel must be picked too.
        assertFalse(form.findViewById(R.id.bt_next).isEnabled());
        Spinner fuel = form.findViewById(R.id.supply_spinner);
        // Picking the last fuel entry completes the section, and next becomes enabled.
        fuel.setSelection(fuel.getCount() - 1);
        AppDriver.settle();
        assertTrue(form.findViewById(R.id.bt_next).isEnabled());
        form.findViewById(R.id.bt_next).performClick();
        AppDriver.settle();
        // the device position (YES) is not chosen yet: no going on, nothing but the step save sent
        assertEquals(form.getString(R.string.device_location), ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertFalse(form.findViewById(R.id.bt_next).isEnabled());
        // Every body sent so far is a step save, with doAuthorizationRequest false.
        for (JsonObject sent : server.received("mosValidate")) {
            assertFalse(sent.toString(), sent.get("doAuthorizationRequest").getAsBoolean());
        }
    }

    /**
     * Marking 7001's VIN as OPT lets next be enabled with km and fuel set and the VIN field empty.
     */
    @Test
    public void anOptionalVinLeftEmptyLetsTheFormGoOn() {
        server.state().getAsJsonArray("validations").get(0).getAsJsonObject().getAsJsonObject("verificationModel")
                .getAsJsonObject("documentsCollectionRequirements").addProperty("fgVin", "OPT");
        DataCollectionActivity form = openPractice(openList(), 0, null);
        ((EditText) form.findViewById(R.id.kmInput)).setText("120500");
        Spinner fuel = form.findViewById(R.id.supply_spinner);
        fuel.setSelection(fuel.getCount() - 1);
        AppDriver.settle();
        assertEquals("", ((EditText) form.findViewById(R.id.vin)).getText().toString());
        assertTrue(form.findViewById(R.id.bt_next).isEnabled());
    }

    /**
     * The photo is stored under the document description plus ".jpg" for practice 7002.
     */
    @Test
    public void aPhotoOfAListedPracticeStaysWhenThePracticesListLoadsAgain() throws Exception {
        requireRegistrationDocument();
        DataCollectionActivity form = openPractice(openList(), 1, null);
        toLastSection(form);
        GridView grid = form.findViewById(R.id.attachmentsGridView);
        assertTrue(clickFirst(grid.getAdapter().getView(0, null, grid)));
        AppDriver.settle();
        pickPhoto(form);
        File photo = new File(AttachmentsHelper.getStoredImagePath(7002, "Libretto di circolazione.jpg"));
        assertTrue(photo.length() > 0);

        // the practices list again: 7002 is still listed, so its photo stays
        assertEquals(2, rows(openList().findViewById(android.R.id.list)).size());
        assertTrue(photo.getPath(), photo.exists());
    }

    /**
     * Saving locally on exit keeps the photo on the device without sending it. The practice is
     * then opened again from Home and walked to its end.
     */
    @Test
    public void aPhotoSavedLocallyStaysOnTheDeviceAndGoesWithThePracticeWhenReopened() throws Exception {
        // the seeded user holds MOS_DOCUMENTS_LOCAL_SAVE
        requireRegistrationDocument();
        DataCollectionActivity form = openPractice(openList(), 1, null);
        assertTrue(form.findViewById(R.id.bt_exit).isShown());

        toLastSection(form);
        GridView grid = form.findViewById(R.id.attachmentsGridView);
        assertTrue(clickFirst(grid.getAdapter().getView(0, null, grid)));
        AppDriver.settle();
        pickPhoto(form);
        // The number of mosValidate bodies before exit. Later counts are compared to it, and the
        // first body after it is the first one sent after reopening.
        int sentBefore = server.received("mosValidate").size();

        // exit: the confirm dialog offers "save locally and exit"
        form.findViewById(R.id.bt_exit).performClick();
        AppDriver.settle();
        Fragment confirm = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no exit dialog", confirm);
        // Chooses the save-locally-and-exit button in the exit dialog.
        confirm.requireView().findViewById(R.id.saveLocalAndExitButton).performClick();
        AppDriver.settle();
        // nothing sent, the practice record dropped, the photo kept on the device, back to Home
        assertEquals(sentBefore, server.received("mosValidate").size());
        // The practice's draft record is dropped while images stay stored under operation code
        // 7002.
        assertNull(ValidationDAO.getDocumentId(form, 7002));
        assertTrue(DBFilesystemUtility.isImagesPresentByOperationCode(form, 7002));
        // The form's next started activity is Home.
        HomeActivity home = AppDriver.follow(form);

        // reopened: the kept photo goes with the first "next"
        home.findViewById(R.id.bt_dataentry).performClick();
        DataCollectionActivity again = openPractice(AppDriver.follow(home), 1, null);
        toLastSection(again);
        // the first save after reopening carries the photo kept on the device
        List<JsonObject> sent = server.received("mosValidate");
        assertTrue(sent.size() > sentBefore);
        // The body at index sentBefore is the first sent after reopening. It carries the image
        // bytes and the kept file name.
        String first = sent.get(sentBefore).toString();
        assertTrue(first, first.contains("byteImage") && first.contains("Libretto di circolazione.jpg"));
        // the server now holds the photo (its address comes back with the practice): the send is open
        assertTrue(again.findViewById(R.id.bt_save).isEnabled());
    }

    /**
     * Discarding starts the practices list again; the started intent's component is checked by
     * class name.
     */
    @Test
    public void exitDiscardingTheChangesGoesBackToThePracticesList() {
        DataCollectionActivity form = openPractice(openList(), 1, null);
        form.findViewById(R.id.bt_exit).performClick();
        AppDriver.settle();
        Fragment confirm = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no exit dialog", confirm);
        confirm.requireView().findViewById(R.id.discardAndSaveButton).performClick();
        AppDriver.settle();
        assertEquals(SelectDataCollectionActivity.class.getName(), AppDriver.nextStarted(form).getComponent().getClassName());
    }

    /**
     * Only the permissions are granted, with no document added, so 7002's grid starts with the
     * damage adder. The first picked photo becomes a damage.
     */
    @Test
    public void aDamagePhotoGetsItsTypeAndGoesWithThePractice() throws Exception {
        // 7002 asks for no document and allows two damage photos: the grid holds only the adder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        DataCollectionActivity form = openPractice(openList(), 1, null);
        toLastSection(form);
        GridView grid = form.findViewById(R.id.attachmentsGridView);
        assertTrue(clickFirst(grid.getAdapter().getView(0, null, grid)));
        AppDriver.settle();
        pickPhoto(form);

        // a damage without its type keeps the send back
        assertFalse(form.findViewById(R.id.bt_save).isEnabled());
        // The first laid-out grid cell now holds the damage's type spinner.
        Spinner type = grid.getChildAt(0).findViewById(R.id.damageTypeSpinner);
        // The spinner position used is DEN's ordinal in DamageType, and the sent damageType is
        // then checked to be "DEN".
        type.setSelection(DamageType.DEN.ordinal());
        AppDriver.settle();
        assertTrue(form.findViewById(R.id.bt_save).isEnabled());
        form.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        List<JsonObject> sent = server.received("mosValidate");
        JsonObject damage = sent.get(sent.size() - 1).getAsJsonObject("documentsCollection")
                .getAsJsonArray("surveyAttachedDocuments").get(0).getAsJsonObject();
        assertEquals("DEN", damage.get("damageType").getAsString());
        // The first damage is named damage_prefix followed by 1.
        assertEquals(form.getString(R.string.damage_prefix) + "1", damage.get("documentName").getAsString());
        // The damage goes with its image bytes in byteImage, which must be non-empty.
        assertTrue(damage.toString(), damage.get("byteImage").getAsString().length() > 0);
    }

    /**
     * A second tap on a cell that already has a photo shows the preview. Tapping the preview
     * starts FullscreenImageActivity with the stored path as an extra.
     */
    @Test
    public void aTakenPhotoTappedAgainOpensFullScreen() throws Exception {
        requireRegistrationDocument();
        DataCollectionActivity form = openPractice(openList(), 1, null);
        toLastSection(form);
        GridView grid = form.findViewById(R.id.attachmentsGridView);
        assertTrue(clickFirst(grid.getAdapter().getView(0, null, grid)));
        AppDriver.settle();
        pickPhoto(form);

        // the taken photo, tapped again, shows in the preview; tapping the preview opens it full screen
        assertTrue(clickFirst(grid.getAdapter().getView(0, null, grid)));
        AppDriver.settle();
        ImageView preview = form.findViewById(R.id.taken_picture_image_preview);
        assertTrue(preview.isShown());
        preview.performClick();
        FullscreenImageActivity full = AppDriver.follow(form);
        // The path passed is the same one the photo was stored under for 7002.
        assertEquals(AttachmentsHelper.getStoredImagePath(7002, "Libretto di circolazione.jpg"),
                full.getIntent().getStringExtra(FullscreenImageActivity.EXTRA_IMAGE_PATH));
        // The full-screen image view is the first child of the activity's content view.
        ImageView shown = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        // The drawable is set some time after start, so it is polled for instead of read at once.
        AppDriver.waitFor("the full-screen photo", () -> shown.getDrawable() != null);
        // the 64x48 photo handed back, fitted to the screen
        Bitmap photo = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Equal cross products keep the 4:3 shape of the 64x48 photo. A bitmap scaled to 1080x810
        // passes: 64 × 810 = 51840 = 48 × 1080. The message shows the actual size.
        assertEquals(photo.getWidth() + "x" + photo.getHeight(), 64 * photo.getHeight(), 48 * photo.getWidth());
    }
}
