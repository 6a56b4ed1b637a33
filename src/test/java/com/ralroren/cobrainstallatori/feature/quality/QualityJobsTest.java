/*
 * Tests the quality implementation screens: the practice list, the compilation form with its
 * pages, the embedded OBD diagnostic, local drafts, skipping the OBD, and sending to the server.
 * openList logs in and taps the quality tile, and openPractice opens row 0, the seeded practice
 * 8001. fillOneXGeneralPage fills the general page through select, which matches spinner entries
 * either by equality or by their shown text. Background work is awaited with AppDriver.settle, and
 * the diagnostic's timed steps with pollUntil, which advances the main looper in 5 s steps. Some
 * tests post to the server over HTTP as a second session, or write the JPEG file the form expects
 * from the camera.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.feature.quality.compilation.QICompilationActivity;

import com.ralroren.cobrainstallatori.feature.quality.camera.CenterTargetActivity;
import com.ralroren.cobrainstallatori.model.AnswerType;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.ResealableCoverType;

import com.ralroren.cobrainstallatori.data.dao.QualityImplementationDAO;
import com.ralroren.cobrainstallatori.feature.quality.compilation.dialog.CheckDiagnosticKOdialog;
import com.ralroren.cobrainstallatori.feature.quality.compilation.dialog.QIconfirmExitDialog;
import com.ralroren.cobrainstallatori.feature.quality.compilation.general.QIGeneralFormFragment;
import com.google.gson.JsonParser;

import androidx.fragment.app.DialogFragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** The quality implementation jobs: the list, the form, the embedded diagnostic, saving and sending. */
@RunWith(RobolectricTestRunner.class)
public class QualityJobsTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void listShowsThePracticesAroundThisMonthAndOpensTheForm() {
        JsonArray practices = server.state().getAsJsonArray("qualityImplementations");
        // A copy of the seeded practice with its own code and plate, dated 120 days before now.
        JsonObject old = practices.get(0).getAsJsonObject().deepCopy();
        old.addProperty("operationCode", 8002);
        old.addProperty("plateNumber", "FF666FF");
        old.addProperty("date", System.currentTimeMillis() - 120 * DAY);
        practices.add(old);

        SelectQualityImplementation list = openList();

        AppDriver.assertShows(list, "EE555EE");
        AppDriver.assertShows(list, "Q-1");
        // FF666FF is absent because the 120-day-old copy falls outside the list's date window,
        // while the seeded practice's plate and Q-1 show.
        assertFalse(AppDriver.shows(list, "FF666FF"));
        // The add-new container shows while the free OBD function is present, in contrast with the
        // next test.
        assertTrue(list.findViewById(R.id.addNewItemContainer).isShown());

        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Row 0 is the seeded practice, and the started form intent carries its operation code
        // 8001.
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(QICompilationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(8001L, form.getLongExtra(QICompilationActivity.EXTRA_SELECTED_OPERATION_CODE, 0));
    }

    @Test
    public void newFreeObdIsHiddenWithoutItsFunction() {
        // Reaches the INSTALLER functions of the first user in the seeded state; the removal must
        // happen before login.
        JsonArray functions = server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("rolesAndFunctions").getAsJsonArray("INSTALLER");
        functions.remove(new com.google.gson.JsonPrimitive("MOS_QUALITY_IMPLEMENTATION_FREEOBD"));

        SelectQualityImplementation list = openList();

        AppDriver.assertShows(list, "EE555EE");
        assertEquals(View.GONE, list.findViewById(R.id.addNewItemContainer).getVisibility());
    }

    @Test
    public void regularObdFormIsFilledWithFourPhotosAndSent() throws Exception {
        QICompilationActivity form = openPractice();

        // The form asks for the detail with a lock on it, sent as the string "true".
        JsonObject detailCall = server.received("mosGetQualityImplementationDetail").get(0);
        assertEquals("true", detailCall.get("lockEntity").getAsString());
        // The brand comes preset from the practice and shows as Fiat.
        assertEquals("Fiat", shown(form, R.id.brandSpinner));
        // The text OBD_EMBEDDED appears nowhere on the form for this practice.
        assertFalse(AppDriver.shows(form, "OBD_EMBEDDED"));

        // Passing true answers the short beep, so validation lets next through.
        fillOneXGeneralPage(form, true);
        form.findViewById(R.id.bt_next).performClick();
        AppDriver.settle();
        // The save button shows only on the photo page reached by next.
        assertTrue(form.findViewById(R.id.bt_save).isShown());

        // One photo per slot, each written under the file name of its PictureType.
        takePicture(form, R.id.panoramicImage, PictureType.OBD_PANORAMIC);
        takePicture(form, R.id.coverLessImage, PictureType.OBD_COVERLESS);
        takePicture(form, R.id.withCoverImage, PictureType.OBD_WITH_COVER);
        takePicture(form, R.id.dongleInstalledImage, PictureType.OBD_DONGLE_INSTALLED);
        form.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        List<JsonObject> sent = server.received("mosQualityImplementationSave");
        assertEquals(1, sent.size());
        // A full save asks for authorisation, unlike the save on exit, which sends false.
        assertTrue(sent.get(0).get("doAuthorizationRequest").getAsBoolean());
        JsonObject qi = sent.get(0).getAsJsonObject("qualityImplementation");
        assertEquals(8001, qi.get("operationCode").getAsLong());
        // The general page's answers map onto the request: device OBD_1X as the code, model Doblò
        // as id 11, the chosen position as OBD_SX, the YES/NO answers, and the easiness rating 4.
        assertEquals("OBD_1X", qi.get("qualityImplementationCode").getAsString());
        assertEquals(11, qi.getAsJsonObject("vehicleModel").get("modelId").getAsInt());
        assertEquals("OBD_SX", qi.getAsJsonObject("position").get("positionCode").getAsString());
        assertEquals("YES", qi.get("installationShortBeep").getAsString());
        assertEquals("NO", qi.get("installationECUErrors").getAsString());
        assertEquals(4, qi.get("easyInstallation").getAsInt());
        assertEquals("Presa dietro il cruscotto", qi.get("notes").getAsString());
        // Each photo field must carry a non-empty byteImage string.
        for (String photo : List.of("panoramicImage", "positionCoverLessImage", "positionWithCoverImage", "dongleInstalledImage")) {
            assertTrue(photo, qi.getAsJsonObject(photo).get("byteImage").getAsString().length() > 0);
        }
        // Picking the model asked for its years with model id 11.
        assertEquals(11, server.received("mosGetModelYearByModelId").get(0).getAsJsonObject("vehicleModel").get("modelId").getAsInt());
        NotificationManager notifications = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // After sending, the first posted notification carries the validation completed text.
        assertEquals(form.getString(R.string.validation_completed_notification_text_android),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void missingBeepAnswerRefusesTheNextStepWithTheValidationMessage() {
        QICompilationActivity form = openPractice();

        // false leaves the short beep unanswered.
        fillOneXGeneralPage(form, false);
        form.findViewById(R.id.bt_next).performClick();
        AppDriver.settle();

        // Validation stops at the missing short beep: it shows its message as a toast, stays on
        // the general page and sends nothing.
        assertEquals(form.getString(R.string.error_short_beep_android), ShadowToast.getTextOfLatestToast());
        assertFalse(form.findViewById(R.id.bt_save).isShown());
        assertTrue(server.received("mosQualityImplementationSave").isEmpty());
    }

    @Test
    public void practiceLockedByAnotherSessionShowsE08() throws Exception {
        // Logs in a second session directly over HTTP with the seeded credentials.
        JsonObject login = new JsonObject();
        login.addProperty("username", AppDriver.USER);
        login.addProperty("password", AppDriver.PASSWORD);
        login.addProperty("organizationCode", "ORG1");
        String otherSession = post("mosLogin", login).get("session").getAsString();
        JsonObject detail = new JsonObject();
        detail.addProperty("sessionCode", otherSession);
        detail.addProperty("operationCode", 8001);
        detail.addProperty("qualityImplementationType", "REGULAR_OBD");
        detail.addProperty("lockEntity", "true");
        // That session opens practice 8001 with a lock, so the app's own detail request later
        // finds it locked.
        post("mosGetQualityImplementationDetail", detail);

        QICompilationActivity form = openPractice();

        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no dialog", dialog);
        assertTrue(AppDriver.texts(dialog.requireView()).toString(),
                AppDriver.texts(dialog.requireView()).toString().contains("E08"));
        dialog.requireView().findViewById(R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void regularDetailWithoutVehicleModelsIsRefused() {
        // Empties vehicleModels in the requirements, so the regular detail has no models to offer.
        server.state().getAsJsonObject("qualityRequirements").add("vehicleModels", new JsonArray());

        QICompilationActivity form = openPractice();

        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no dialog", dialog);
        assertTrue(AppDriver.texts(dialog.requireView()).contains(form.getString(R.string.error_server_response_not_complete)));
        // The pager never gets an adapter, so no form page is built, and confirming the error
        // closes the form.
        assertNull(((ViewPager) form.findViewById(R.id.form_pager)).getAdapter());
        dialog.requireView().findViewById(R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void freeEmbeddedObdRunsTheElectricalCheckAndOffersTheKoChoices() {
        SelectQualityImplementation list = openList();
        // The add button opens the form for a new free practice.
        list.findViewById(R.id.addNewQualityImplementation).performClick();
        QICompilationActivity form = AppDriver.follow(list);

        // The DeviceType value is matched by equality rather than by text.
        select(form, R.id.deviceTypeSpinner, DeviceType.OBD_EMBEDDED);
        select(form, R.id.equipmentPresenceSpinner, "Presa OBD libera");
        // For an embedded device with a free OBD port, the diagnostic check shows in place of the
        // cabling type and installation signals.
        assertFalse(form.findViewById(R.id.cablingTypeContainer).isShown());
        assertTrue(form.findViewById(R.id.diagnosticCheckContainer).isShown());
        assertFalse(form.findViewById(R.id.installationSignalsContainer).isShown());
        select(form, R.id.brandSpinner, "Fiat");
        // Choosing brand Fiat asks for models with manufacturer id FIAT.
        assertEquals("FIAT", server.received("mosGetVehicleModelsByManufacturer").get(0)
                .getAsJsonObject("vehicleManufacturer").get("manufacturerId").getAsString());
        select(form, R.id.model_spinner, "Dobl\u00f2");
        // Golf is not listed after the Fiat models load.
        assertFalse(AppDriver.shows(form, "Golf"));

        // checkActivities(true) makes Robolectric refuse to start intents that no declared
        // activity handles, so the scanner start must resolve to CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        form.findViewById(R.id.bt_open_scanner).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.resolveActivity(form.getPackageManager()).getClassName());
        // Returns the scanned serial in the SCAN_RESULT extra, as the scanner's result.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN100004"));
        AppDriver.settle();
        form.findViewById(R.id.bt_init_device).performClick();
        // Device initialisation completes across the polling delays. The test waits for the OK
        // alert and closes it before the verify request is checked.
        pollUntil(form, () -> alertShows(form, form.getString(R.string.qi_diagnostic_init_device_ok)));
        dismissAlert(form);
        assertEquals("SN100004", server.received("mosQualityImplementationElectricalCheckVerifyEmbedded").get(0)
                .get("serialNumber").getAsString());

        form.findViewById(R.id.bt_perform_check).performClick();
        // The check runs on the same delays and, with the seeded data, ends in the KO dialog.
        pollUntil(form, () -> form.getSupportFragmentManager().findFragmentByTag(
                form.getString(R.string.tag_alert_dialog_fragment)) instanceof CheckDiagnosticKOdialog);
        CheckDiagnosticKOdialog ko = (CheckDiagnosticKOdialog) form.getSupportFragmentManager()
                .findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertTrue(AppDriver.texts(ko.requireView()).contains(form.getString(R.string.qi_diagnostic_perform_check_ko)));
        assertTrue(ko.requireView().findViewById(R.id.retryButton).isShown());
        // Choosing KO sets the status label to the KO diagnostics text and disables further
        // checks.
        ko.requireView().findViewById(R.id.setKObutton).performClick();
        AppDriver.settle();
        assertEquals(form.getString(R.string.qi_ko_diagnostics), ((TextView) form.findViewById(R.id.statusLabel)).getText().toString());
        assertFalse(form.findViewById(R.id.bt_perform_check).isEnabled());
    }

    @Test
    public void freeObdShowsTheQuestionsOfEachDeviceTypeChosenInTurn() {
        SelectQualityImplementation list = openList();
        list.findViewById(R.id.addNewQualityImplementation).performClick();
        QICompilationActivity form = AppDriver.follow(list);

        // OBD_1X offers an occupied-port entry that EASYFIT lacks.
        select(form, R.id.deviceTypeSpinner, DeviceType.OBD_1X);
        assertTrue(entries(form, R.id.equipmentPresenceSpinner).contains("Presa OBD occupata: serve un installatore"));
        select(form, R.id.equipmentPresenceSpinner, "Presa OBD libera");
        assertTrue(form.findViewById(R.id.installationSignalsContainer).isShown());
        assertFalse(form.findViewById(R.id.easyFitSignalsContainer).isShown());
        assertFalse(form.findViewById(R.id.cablingTypeContainer).isShown());

        select(form, R.id.deviceTypeSpinner, DeviceType.OBD_EASYFIT);
        // Changing the device type fetches the detail again, making two requests in all.
        assertEquals(2, server.received("mosGetQualityImplementationDetail").size());
        List<String> presence = entries(form, R.id.equipmentPresenceSpinner);
        assertTrue(presence.containsAll(List.of("Presa OBD libera", "Veicolo senza presa OBD")));
        assertFalse(presence.contains("Presa OBD occupata: serve un installatore"));
        select(form, R.id.equipmentPresenceSpinner, "Presa OBD libera");
        // With EASYFIT and a free port, the easy-fit signals and the cabling type show instead of
        // the installation signals.
        assertFalse(form.findViewById(R.id.installationSignalsContainer).isShown());
        assertTrue(form.findViewById(R.id.easyFitSignalsContainer).isShown());
        assertTrue(form.findViewById(R.id.cablingTypeContainer).isShown());
        assertTrue(entries(form, R.id.cablingTypeSpinner).containsAll(List.of("Cavo a Y", "Prolunga")));
    }

    @Test
    public void leavingTheFormSavesTheLocalDraftWithoutAuthorisation() {
        QICompilationActivity form = openPractice();
        fillOneXGeneralPage(form, true);
        // Filling the page already stores a local draft id for practice 8001.
        assertNotNull(QualityImplementationDAO.getQualityImplementationId(form, 8001));

        // Back opens an exit confirmation instead of leaving at once.
        form.onBackPressed();
        AppDriver.settle();
        QIconfirmExitDialog exit = (QIconfirmExitDialog) form.getSupportFragmentManager()
                .findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertTrue(AppDriver.texts(exit.requireView()).contains(form.getString(R.string.qi_confirm_exit_message)));
        exit.requireView().findViewById(R.id.saveAndExitButton).performClick();
        AppDriver.settle();

        JsonObject sent = server.received("mosQualityImplementationSave").get(0);
        // Save and exit sends the draft without authorisation but with its notes, and then removes
        // the local draft id.
        assertFalse(sent.get("doAuthorizationRequest").getAsBoolean());
        assertTrue(sent.toString(), sent.toString().contains("Presa dietro il cruscotto"));
        assertNull(QualityImplementationDAO.getQualityImplementationId(form, 8001));
        assertTrue(form.isFinishing());
    }

    @Test
    public void savedDraftReopensFromTheListWithItsValues() {
        SelectQualityImplementation list = openList();
        // Both opens go through the same list, so the reopen starts a fresh form for the same
        // practice.
        QICompilationActivity form = openPractice(list);
        fillOneXGeneralPage(form, true);
        form.onBackPressed();
        AppDriver.settle();
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment)))
                .requireView().findViewById(R.id.saveAndExitButton).performClick();
        AppDriver.settle();

        QICompilationActivity reopened = openPractice(list);
        // The reopened form shows the saved notes and model Doblò.
        assertEquals("Presa dietro il cruscotto", ((EditText) reopened.findViewById(R.id.notes)).getText().toString());
        assertEquals("Dobl\u00f2", shown(reopened, R.id.model_spinner));
    }

    @Test
    public void skipObdAsksForNotesAndSendsTheSkip() {
        QICompilationActivity form = openPractice();
        assertTrue(form.findViewById(R.id.bt_skip_obd).isShown());

        form.findViewById(R.id.bt_skip_obd).performClick();
        AppDriver.settle();
        DialogFragment skip = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(form.getString(R.string.tag_skip_obd_fragment));
        // Confirming with empty notes sets the mandatory notes error on the field and sends
        // nothing.
        skip.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        assertEquals(form.getString(R.string.error_mandatory_notes),
                ((EditText) skip.requireView().findViewById(R.id.notes)).getError().toString());
        assertTrue(server.received("mosQualityImplementationSave").isEmpty());

        ((EditText) skip.requireView().findViewById(R.id.notes)).setText("Cliente rinuncia all'OBD");
        skip.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();

        JsonObject qi = server.received("mosQualityImplementationSave").get(0).getAsJsonObject("qualityImplementation");
        assertTrue(qi.toString(), qi.toString().contains("Cliente rinuncia all'OBD"));
        // The skip is sent with the typed notes and with fgRegistrationNotNecessary set to true.
        assertTrue(qi.toString(), qi.get("fgRegistrationNotNecessary").getAsBoolean());
    }

    @Test
    public void aListTheServerRefusesStillLeadsToLoginAfterTurningTheDevice() {
        Activity home = AppDriver.loginAsSeededUser();
        // From here the server answers with status 503, so the list load fails.
        server.gatewayDown(503);
        home.findViewById(R.id.bt_quality).performClick();
        AppDriver.settle();
        // recreate rebuilds the list as a configuration change would. The error dialog must come
        // back and still lead to login.
        AppDriver.follow(home).recreate();
        AppDriver.settle();

        // The rebuilt list is looked up among the resumed activities, because recreate yields a
        // new instance.
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown instanceof SelectQualityImplementation) {
                ((DialogFragment) ((SelectQualityImplementation) shown).getSupportFragmentManager()
                        .findFragmentByTag(shown.getString(R.string.tag_alert_dialog_fragment)))
                        .requireView().findViewById(R.id.confirm_button).performClick();
                AppDriver.settle();
                Intent next = AppDriver.nextStarted(shown);
                assertNotNull("the error's OK opens nothing", next);
                // Confirming the error must start the login screen.
                assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                return;
            }
        }
        // Reached only if no resumed activity is the quality list.
        throw new AssertionError("the list is no longer shown");
    }

    // ------------------------------------------------------------------ helpers

    private static String shown(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Joins the texts of the selected entry's view with spaces, for example "Fiat".
        return String.join(" ", AppDriver.texts(spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner)));
    }

    private static QIGeneralFormFragment generalPage(QICompilationActivity form) {
        for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QIGeneralFormFragment) {
                return (QIGeneralFormFragment) fragment;
            }
        }
        throw new AssertionError("no general page");
    }

    /** Lets the 5 s polling delays pass until the condition holds. */
    private static void pollUntil(QICompilationActivity form, BooleanSupplier condition) {
        // Runs at most 20 rounds of 5 s, or 100 s of simulated time, and stops as soon as the
        // condition holds. The assert fails if it never did.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppDriver.settle();
        }
        assertTrue("the check did not end", condition.getAsBoolean());
    }

    private static boolean alertShows(QICompilationActivity form, String text) {
        Fragment dialog = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        // False while the dialog or its view does not exist yet.
        return dialog != null && dialog.getView() != null && AppDriver.texts(dialog.getView()).contains(text);
    }

    private static void dismissAlert(QICompilationActivity form) {
        Fragment dialog = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        dialog.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
    }

    /** Posts a request to the stand-in server as another session would. */
    private JsonObject post(String endpoint, JsonObject body) throws Exception {
        // The URL is the base followed by the endpoint and .json, for example baseUrl +
        // "mosLogin.json".
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint + ".json").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is written and its stream closed before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // Parses the whole response body as one JSON object.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The list, then its seeded practice 8001. */
    private QICompilationActivity openPractice() {
        return openPractice(openList());
    }

    private QICompilationActivity openPractice(SelectQualityImplementation list) {
        ListView rows = list.findViewById(android.R.id.list);
        // Row 0 is passed with item id 0, and the started form is returned.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return AppDriver.follow(list);
    }

    /** Device OBD_1X, model Dobl\u00f2, OBD free, the first position, every beep answered (the short one only if asked), ratings, notes. */
    private void fillOneXGeneralPage(QICompilationActivity form, boolean answerShortBeep) {
        select(form, R.id.deviceTypeSpinner, DeviceType.OBD_1X);
        select(form, R.id.model_spinner, "Dobl\u00f2");
        select(form, R.id.equipmentPresenceSpinner, "Presa OBD libera");
        // The position whose label is sent later as OBD_SX.
        select(form, R.id.obdPositionSpinner, "Sotto il volante a sinistra");
        // When false, the short beep spinner is left untouched so validation has something to
        // reject.
        if (answerShortBeep) {
            select(form, R.id.shortBeepSpinner, AnswerType.YES);
        }
        select(form, R.id.longBeepSpinner, AnswerType.YES);
        select(form, R.id.threeShortBeepsSpinner, AnswerType.NO);
        select(form, R.id.ecuErrorsSpinner, AnswerType.NO);
        select(form, R.id.reclosablePositionSpinner, ResealableCoverType.YES);
        ((RatingBar) form.findViewById(R.id.easinessRatingBar)).setRating(4);
        ((RatingBar) form.findViewById(R.id.aestheticResultRatingBar)).setRating(5);
        ((EditText) form.findViewById(R.id.notes)).setText("Presa dietro il cruscotto");
        // One settle after the ratings and notes lets the form take in the last changes.
        AppDriver.settle();
    }

    /** The texts of every entry that the spinner offers. */
    private static List<String> entries(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> texts = new ArrayList<>();
        // Starts at 0, so any first entry is included as well.
        for (int i = 0; i < spinner.getCount(); i++) {
            texts.addAll(AppDriver.texts(spinner.getAdapter().getView(i, null, spinner)));
        }
        return texts;
    }

    /** Selects the spinner's entry that equals the item or shows it as text. */
    private static void select(Activity activity, int spinnerId, Object item) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            Object entry = spinner.getItemAtPosition(i);
            // Equality covers enum items such as DeviceType or AnswerType. The text check covers
            // entries matched by label through item.toString().
            if (entry.equals(item) || AppDriver.texts(spinner.getAdapter().getView(i, null, spinner)).contains(item.toString())) {
                spinner.setSelection(i);
                AppDriver.settle();
                return;
            }
        }
        // Names the spinner by its resource entry name in the failure.
        throw new AssertionError("no " + item + " in spinner " + activity.getResources().getResourceEntryName(spinnerId));
    }

    /** Taps the photo slot; the camera app writes a small JPEG where it was asked; the centred shot is confirmed. */
    private static void takePicture(QICompilationActivity form, int slotId, PictureType type) throws Exception {
        // Grants camera and media permissions so the slot tap starts the camera directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(slotId).findViewById(R.id.attachmentImage).performClick();
        AppDriver.settle();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form reads the shot from its storage path under the type's file name and extension
        // plus .tmp; writing the file there plays the camera app's part.
        File shot = new File(form.getStoragePath() + File.separator + type.getFileName() + type.getFileExt() + ".tmp");
        // A 16 × 16 blue bitmap saved as JPEG at quality 90 keeps the file small.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data: the form finds the picture by its path.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        AppDriver.settle();

        // After the shot the form starts CenterTargetActivity. It is built on its own, confirmed,
        // and its result code and intent are handed back to the form.
        Intent centre = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CenterTargetActivity.class.getName(), centre.getComponent().getClassName());
        Activity target = Robolectric.buildActivity(CenterTargetActivity.class, centre).setup().get();
        target.findViewById(R.id.center_target_confirm_button).performClick();
        shadowOf(form).receiveResult(centre, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        AppDriver.settle();
    }

    /** Login, Home (first installer chosen), the quality tile. */
    private SelectQualityImplementation openList() {
        Activity home = AppDriver.loginAsSeededUser();
        home.findViewById(R.id.bt_quality).performClick();
        AppDriver.settle();
        // Returns the list screen that the quality tile started.
        return AppDriver.follow(home);
    }
}
