/*
 * Drives the app under Robolectric against a stub server to check the server-driven verification
 * wizard. Each test first edits the server's operation data, then opens the wizard from the
 * operations list. It presses wizard buttons by their labels and moves the main looper's clock
 * forward to run timed steps. It then checks both the wizard's views and the requests the server
 * recorded. Small helpers handle the steps the tests share: finding an operation, reading and
 * pressing buttons, recreating the activity, finding the alert dialog and posting raw requests to
 * the server.
 */
package com.ralroren.cobrainstallatori.feature.screencode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.DataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.feature.test.DeviceTestJobsTest;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** The server-driven verification wizard that a completed (external) operation opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCodeJobsTest {

    /**
     * Stub server started fresh before each test; tests read what it received and change its state
     * to set up each case.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        // Starting it in @Before gives every test its own server, so edits to the operation data
        // and recorded requests don't leak between tests.
        server = AppDriver.startHost();
    }

    /**
     * Scans the server state's operations array for the entry whose operationCode equals the given
     * code, and returns that same object, so tests can change it in place before opening the
     * wizard.
     */
    private JsonObject operation(long code) {
        for (com.google.gson.JsonElement op : server.state().getAsJsonArray("operations")) {
            if (op.getAsJsonObject().get("operationCode").getAsLong() == code) {
                return op.getAsJsonObject();
            }
        }
        // An unknown code fails the test with the code as the message rather than returning null.
        throw new AssertionError(code);
    }

    /** From the app's start to the wizard of operation 5002 (external installation). */
    private ScreenCodeActivity openWizard() {
        // Opening the operations list and tapping 5002 makes the list start the wizard;
        // AppDriver.follow then hands back that started wizard.
        OperationsActivity ops = DeviceTestJobsTest.openOperations();
        DeviceTestJobsTest.tapOperation(ops, 5002);
        return AppDriver.follow(ops);
    }

    /**
     * Returns the labels of the wizard's action buttons in the order their rows appear in the
     * container, so tests can compare the order as well as the set.
     */
    private static List<String> buttons(ScreenCodeActivity wizard) {
        List<String> out = new ArrayList<>();
        LinearLayout container = wizard.findViewById(R.id.layout_btn);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each child of layout_btn is a row holding one btn_screencode button; its label is
            // read from that button, not from the row.
            out.add(((Button) container.getChildAt(i).findViewById(R.id.btn_screencode)).getText().toString());
        }
        return out;
    }

    /**
     * Presses the first button whose label equals the given string resource, so the press uses the
     * same localized text the wizard shows.
     */
    private static void press(ScreenCodeActivity wizard, int action) {
        LinearLayout container = wizard.findViewById(R.id.layout_btn);
        String label = wizard.getString(action);
        for (int i = 0; i < container.getChildCount(); i++) {
            View button = container.getChildAt(i);
            if (((Button) button.findViewById(R.id.btn_screencode)).getText().toString().equals(label)) {
                // A matching but disabled button fails the test instead of being clicked silently.
                assertTrue(label + " enabled", button.isEnabled());
                // The click goes to the row, which is also the view whose enabled state was just
                // checked.
                button.performClick();
                // Settling after the click lets the action request and the wizard's redraw finish
                // before the test asserts.
                AppDriver.settle();
                return;
            }
        }
        // Lists the labels that were present, to make a missing action easy to diagnose.
        throw new AssertionError("no button " + label + " in " + buttons(wizard));
    }

    private static void advance(Duration time) {
        // Idles the main looper for this much simulated time, so delayed tasks posted by the
        // wizard, such as polling and countdowns, run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AppDriver.settle();
    }

    /**
     * Returns the actionCode of the most recent mosExecuteOperationAction request the server
     * received; it throws if none has been received yet.
     */
    private String lastAction() {
        List<JsonObject> actions = server.received("mosExecuteOperationAction");
        return actions.get(actions.size() - 1).get("actionCode").getAsString();
    }

    @Test
    public void theWizardRunsAStepThroughTheServersStates() {
        ScreenCodeActivity wizard = openWizard();

        // The wizard's first screen-code read must ask for the tapped operation, 5002.
        assertEquals(5002, server.received("mosGetOperationScreenCode").get(0).get("operationCode").getAsLong());
        AppDriver.assertShows(wizard, "Premere Avvia per iniziare il collaudo");
        AppDriver.assertShows(wizard, "Collaudo guidato");
        AppDriver.assertShows(wizard, "CTR-5002");
        // Before the procedure starts, start is the only action offered.
        assertEquals(List.of(wizard.getString(R.string.CHECKS_START)), buttons(wizard));

        press(wizard, R.string.CHECKS_START);
        assertEquals("CHECKS_START", lastAction());
        AppDriver.assertShows(wizard, "Girare la chiave e accendere il quadro");
        AppDriver.assertShows(wizard, "Salire a bordo del veicolo");
        // ordered by weight: skip (170) before execute (240)
        assertEquals(List.of(wizard.getString(R.string.CHECKS_SKIP_STEP), wizard.getString(R.string.CHECKS_EXECUTE_STEP)), buttons(wizard));

        press(wizard, R.string.CHECKS_EXECUTE_STEP);
        AppDriver.assertShows(wizard, "Verifica in corso sul dispositivo");
        // While the step is being executed, the horizontal progress bar is shown.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layout_progress_horizontal).getVisibility());

        // Five simulated seconds let the wizard's next reload see the server move the step on to
        // evaluation.
        advance(Duration.ofSeconds(5));
        AppDriver.assertShows(wizard, "Valutare l'esito del passo");
        AppDriver.assertShows(wizard, "Tensione batteria");
        AppDriver.assertShows(wizard, "12.6 V");
        AppDriver.assertShows(wizard, "Verifica del passo 1");
        // As with the step buttons, the failure outcome comes before the success outcome.
        assertEquals(List.of(wizard.getString(R.string.CHECKS_SET_OUTCOME_FAILURE), wizard.getString(R.string.CHECKS_SET_OUTCOME_SUCCESS)),
                buttons(wizard));

        // the next step must wait 30 s first: the countdown holds the buttons, then the wizard reloads
        press(wizard, R.string.CHECKS_SET_OUTCOME_SUCCESS);
        AppDriver.assertShows(wizard, "Attendere prima di avviare il passo");
        // During the wait, the circular progress indicator is shown instead of the horizontal one.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layout_progress_circle).getVisibility());
        // The first button stays disabled while the countdown runs.
        assertFalse(((LinearLayout) wizard.findViewById(R.id.layout_btn)).getChildAt(0).isEnabled());

        // 31 seconds is one second past the 30 s wait, so the countdown's end and the reload that
        // follows both fall inside this idle.
        advance(Duration.ofSeconds(31));
        AppDriver.assertShows(wizard, "Portare il veicolo all'aperto");
        assertTrue(((LinearLayout) wizard.findViewById(R.id.layout_btn)).getChildAt(0).isEnabled());
        // After the reload the wizard is on the next step, offering skip and execute again.
        assertEquals(List.of(wizard.getString(R.string.CHECKS_SKIP_STEP), wizard.getString(R.string.CHECKS_EXECUTE_STEP)), buttons(wizard));
    }

    @Test
    public void aCompletedVerificationGoesOnToDocumentsCollection() {
        // Both fields are set before the wizard opens, so its first read already gets the
        // completed state.
        operation(5002).addProperty("screenCode", "CHECKS_SUCCESS");
        operation(5002).addProperty("currentStep", 2);
        ScreenCodeActivity wizard = openWizard();
        AppDriver.assertShows(wizard, "Collaudo superato");
        AppDriver.assertShows(wizard, "Esito positivo");

        press(wizard, R.string.CHECKS_COMPLETE_PROCEDURE);

        assertEquals("CHECKS_COMPLETE_PROCEDURE", lastAction());
        // Completing must also fetch validations before the app moves on to data collection.
        assertFalse(server.received("mosGetValidations").isEmpty());
        // Returns the intent of the activity the wizard started, without running that activity.
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(DataCollectionActivity.class.getName(), next.getComponent().getClassName());
        // The operation code and plate are handed on as extras; 5002's plate in the server data is
        // EF456GH.
        assertEquals(5002L, next.getLongExtra(DataCollectionActivity.EXTRA_OPERATION_CODE, 0));
        assertEquals("EF456GH", next.getStringExtra(DataCollectionActivity.EXTRA_PLATE));
        // The wizard finishes, so going back does not return to a completed procedure.
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void alreadyCompletedWithNothingToCollectShowsTheServersTextAndGoesBack() {
        // With this state, the wizard shows an alert instead of step buttons.
        operation(5002).addProperty("screenCode", "CHECKS_ALREADY_COMPLETED");
        ScreenCodeActivity wizard = openWizard();

        // The dialog's title and message come from the server's answer.
        DialogFragment dialog = alert(wizard);
        assertTrue(dialog instanceof CustomAlertDialogFragment);
        assertEquals("Collaudo già completato", ((TextView) dialog.requireView().findViewById(R.id.lbl_text_title)).getText().toString());
        assertEquals("Collaudo guidato", ((TextView) dialog.requireView().findViewById(R.id.lbl_text_mess)).getText().toString());

        dialog.requireView().findViewById(R.id.confirm_button).performClick();
        assertTrue(wizard.isFinishing());
        // The result tells the operations list that the operation was already completed.
        assertTrue(shadowOf(wizard).getResultIntent().getBooleanExtra(OperationsActivity.EXTRA_CODE_IS_ALREADY_COMPLETED, false));
    }

    @Test
    public void turningTheDeviceOnAnAlreadyCompletedVerificationShowsTheServersTextAgain() {
        operation(5002).addProperty("screenCode", "CHECKS_ALREADY_COMPLETED");
        // The alert must be shown again by the recreated instance, not only by the one that first
        // opened it.
        ScreenCodeActivity turned = turn(openWizard());

        assertEquals("Collaudo già completato", ((TextView) alert(turned).requireView().findViewById(R.id.lbl_text_title)).getText().toString());
    }

    @Test
    public void anActionPressedAfterTurningTheDeviceReachesTheServer() {
        ScreenCodeActivity wizard = openWizard();
        press(wizard, R.string.CHECKS_START);
        // After recreation, the old instance is gone and presses must go to the returned one.
        ScreenCodeActivity turned = turn(wizard);

        press(turned, R.string.CHECKS_EXECUTE_STEP);
        assertEquals("CHECKS_EXECUTE_STEP", lastAction());
        AppDriver.assertShows(turned, "Verifica in corso sul dispositivo");
    }

    /** Turns the device: the system makes the wizard again, which then shows what it showed. */
    private static ScreenCodeActivity turn(ScreenCodeActivity wizard) {
        // Recreate builds a new activity instance, so the old reference can't be used for later
        // checks.
        wizard.recreate();
        AppDriver.settle();
        // Finds the new instance among the resumed activities; it fails if no wizard is resumed.
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown instanceof ScreenCodeActivity) {
                return (ScreenCodeActivity) shown;
            }
        }
        throw new AssertionError("the wizard is no longer shown");
    }

    @Test
    public void aSecondOperationOpenedOnTheWizardShowsItsHeader() {
        // Marking 5001 external makes tapping it start the wizard as well, like 5002.
        operation(5001).addProperty("isExternal", true);
        OperationsActivity ops = DeviceTestJobsTest.openOperations();
        DeviceTestJobsTest.tapOperation(ops, 5002);
        ScreenCodeActivity wizard = AppDriver.follow(ops);

        // a second tap before the wizard covers the list: the singleTop wizard gets the new start
        DeviceTestJobsTest.tapOperation(ops, 5001);
        // Hands the list's latest started intent to the existing wizard through onNewIntent, as
        // the system does for a singleTop activity already on top.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(wizard, AppDriver.nextStarted(ops));
        AppDriver.settle();

        AppDriver.assertShows(wizard, "AB123CD");
        // The header must show 5001's plate and drop 5002's, not add to it.
        assertFalse(AppDriver.shows(wizard, "EF456GH"));
    }

    @Test
    public void aCoordinatesStepDetailIsPlacedOnTheMap() {
        JsonObject op = operation(5004);
        op.addProperty("screenCode", "CHECKS_WAITING_EVALUATION");
        OperationsActivity ops = DeviceTestJobsTest.openOperations();
        DeviceTestJobsTest.tapOperation(ops, 5004);
        // Opening 5004 first raises an alert on the list; confirming it is what starts the wizard.
        alert(ops).requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        ScreenCodeActivity wizard = AppDriver.follow(ops);

        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ll_map_location).getVisibility());
        // The coordinates text is latitude then longitude, joined by a comma, each with four
        // decimals.
        assertEquals("45.4642,9.1900", ((TextView) wizard.findViewById(R.id.tv_map_coord)).getText().toString());
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);

        // the map service hands the map over: the marker goes on the step's place
        List<MarkerOptions> markers = new ArrayList<>();
        // Dynamic proxy standing in for the map delegate: it records the MarkerOptions passed to
        // each addMarker call and returns null from every method.
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) {
                        markers.add((MarkerOptions) args[0]);
                    }
                    return null;
                });
        // The camera factory must have a delegate before onMapReady, or building a camera update
        // fails before the test can see the marker.
        mapsServiceReady();
        try {
            wizard.onMapReady(new GoogleMap(delegate));
        } catch (RuntimeException ignored) {
            // the camera and ui settings need the real map service; the marker was placed before them
        }
        // The marker must sit on the same coordinates the text shows, within 1e-6 degrees.
        assertEquals(45.4642, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(9.19, markers.get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void anExpiredSessionLeadsToLoginAndALockedOperationToTheE08Dialog() throws Exception {
        ScreenCodeActivity wizard = openWizard();

        // another session takes the operation's lock: the next reload meets it
        JsonObject other = post("mosLogin", "{\"username\":\"mario.rossi\",\"password\":\"Collaudo#2026\",\"organizationCode\":\""
                + server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("organizationCode").getAsString() + "\"}");
        // Reading 5002 with lockEntity true makes the other session hold the operation's lock.
        post("mosGetOperation", "{\"sessionCode\":\"" + other.get("session").getAsString() + "\",\"operationCode\":5002,\"lockEntity\":\"true\"}");
        // Refreshing makes the wizard read the operation again and meet the lock held by the other
        // session.
        wizard.findViewById(R.id.im_action_refresh).performClick();
        AppDriver.settle();
        DialogFragment locked = alert(wizard);
        String text = String.join(" ", AppDriver.texts(locked.requireView()));
        // The dialog text must contain both the locked-operation message and the code E08.
        assertTrue(text, text.contains(wizard.getString(R.string.tests_operation_locked_msg_android)) && text.contains("E08"));
        locked.requireView().findViewById(R.id.confirm_button).performClick();
        assertTrue(wizard.isFinishing());

        // the app's session ends on the server: an action is answered with the login screen
        post("mosLogout", "{\"sessionCode\":\"" + other.get("session").getAsString() + "\"}");
        // A fresh wizard reads its screen code again, so its session code shows up among the
        // recorded requests.
        ScreenCodeActivity again = openWizard();
        List<JsonObject> reads = server.received("mosGetOperationScreenCode");
        // Logs out the session the app used on its latest read, so the next action is sent with a
        // session the server has ended.
        post("mosLogout", "{\"sessionCode\":\"" + reads.get(reads.size() - 1).get("sessionCode").getAsString() + "\"}");
        press(again, R.string.CHECKS_START);
        DialogFragment expired = alert(again);
        assertNotNull("no dialog", expired);
        expired.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        // Confirming the expired-session dialog must start the login screen.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** What MapsInitializer does with the maps service: the camera factory gets its delegate (a plain one here). */
    private static void mapsServiceReady() {
        // The proxy implements both the camera factory delegate and IObjectWrapper; any method
        // whose return type is an IObjectWrapper type gets the proxy itself, and every other
        // method gets null.
        Object factory = Proxy.newProxyInstance(ScreenCodeJobsTest.class.getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class, IObjectWrapper.class}, (proxy, method, args) ->
                        IObjectWrapper.class.isAssignableFrom(method.getReturnType()) ? proxy : null);
        // Looks among CameraUpdateFactory's declared methods for each static method whose one
        // parameter is the delegate interface, and calls it with the proxy.
        for (java.lang.reflect.Method init : CameraUpdateFactory.class.getDeclaredMethods()) {
            if (java.lang.reflect.Modifier.isStatic(init.getModifiers()) && init.getParameterCount() == 1
                    && init.getParameterTypes()[0] == ICameraUpdateFactoryDelegate.class) {
                try {
                    // setAccessible lets the call reach such a method whatever its visibility.
                    init.setAccessible(true);
                    init.invoke(null, factory);
                } catch (ReflectiveOperationException e) {
                    // Any reflection failure fails the test instead of leaving the factory unset.
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Finds the dialog the activity shows under the tag_alert_dialog_fragment tag, and fails the
     * test if there is none.
     */
    private static DialogFragment alert(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no dialog on " + activity.getClass().getSimpleName(), dialog);
        return dialog;
    }

    /**
     * Sends a raw JSON request to the stub server, at its base URL plus the request name plus
     * .json, from outside the app.
     */
    private JsonObject post(String name, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + name + ".json").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // The output stream is closed before the response is read, so the whole UTF-8 body has
        // been sent by then.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response as UTF-8 and parses it as one JSON object; on a non-success
        // status, getInputStream throws and the test fails.
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
