/*
 * Drives the failed-activations feature end to end. Each test edits the server state, logs in
 * through OpsScreens.homeWithInstaller and taps Home's failed-installations tile. It then follows
 * the started list and detail activities and checks both the requests the server received and the
 * rows and labels on screen. State edits are made before the tile is tapped, so the list and
 * detail are built from the edited data. The last test holds the server's monitor while the detail
 * is built and recreated, which keeps its answer back until the screen has turned.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations;

import static com.ralroren.cobrainstallatori.feature.OpsScreens.rowShowing;
import static com.ralroren.cobrainstallatori.feature.OpsScreens.rows;
import static com.ralroren.cobrainstallatori.feature.OpsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.OpsScreens;
import com.ralroren.cobrainstallatori.feature.failedinstallations.errors.FailedInstallationDetailActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.MosStubServer;

/** Failed activations: the list from Home's tile and the detail with its errors. */
@RunWith(RobolectricTestRunner.class)
public class FailedInstallationsJobsTest {

    /**
     * A fresh server per test from AppDriver.startHost, so state edits in one test never reach
     * another.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void tileListsTheFailedActivationsAndTheDetailShowsTheirErrorsUnderTheHeader() {
        // a code the app has no text for is shown as it is
        JsonObject unknown = new JsonObject();
        unknown.addProperty("errorCode", "ERR-99");
        // Appends the unknown code after the errors already seeded on the first failed activation,
        // so it is expected as the last error row.
        server.state().getAsJsonArray("failedActivations").get(0).getAsJsonObject().getAsJsonArray("errorList").add(unknown);
        HomeActivity home = OpsScreens.homeWithInstaller();
        home.findViewById(R.id.bt_failedInstallations).performClick();
        SelectFailedInstallationActivity list = AppDriver.follow(home);

        ListView failed = list.findViewById(android.R.id.list);
        // Only one failed activation is seeded, so the list has exactly one row and it is the one
        // tapped below.
        assertEquals(1, failed.getAdapter().getCount());
        assertTrue(rows(failed).get(0).containsAll(List.of("LL000LL", "Toyota Yaris")));
        tapRow(failed, 0);
        FailedInstallationDetailActivity detail = AppDriver.follow(list);

        JsonObject asked = server.received("mosGetFailedActivationDetail").get(0);
        // 12001 is the operation code of the only seeded activation, the one whose row was tapped;
        // lockEntity travels as the string "true", not a JSON boolean.
        assertEquals(12001, asked.get("operationCode").getAsLong());
        assertEquals("true", asked.get("lockEntity").getAsString());
        AppDriver.assertShows(detail, "LL000LL");
        List<List<String>> errors = rows(detail.findViewById(R.id.list_failedinstallation_detail));
        // Expected order: the header row first, then each known code as its two description
        // strings, then the unknown code alone as its raw text, all in the seed's order.
        assertEquals(List.of(List.of(detail.getString(R.string.failedinstallations_errors_header)),
                List.of(detail.getString(R.string.error_1_desc1_android), detail.getString(R.string.error_1_desc2_android)),
                List.of(detail.getString(R.string.error_7_desc1_android), detail.getString(R.string.error_7_desc2_android)),
                List.of("ERR-99")), errors);
    }

    @Test
    public void aSecondStartForAnotherActivationShowsThatActivation() {
        // deepCopy keeps the first activation untouched while the copy inherits its remaining
        // fields, such as its error list.
        JsonObject other = server.state().getAsJsonArray("failedActivations").get(0).getAsJsonObject().deepCopy();
        other.addProperty("operationCode", 12002);
        other.addProperty("plateNumber", "PP333PP");
        other.addProperty("productName", "Box OBD");
        other.addProperty("serialNumber", "SN100009");
        other.addProperty("operationPlace", "HOME");
        server.state().getAsJsonArray("failedActivations").add(other);
        HomeActivity home = OpsScreens.homeWithInstaller();
        home.findViewById(R.id.bt_failedInstallations).performClick();
        SelectFailedInstallationActivity list = AppDriver.follow(home);
        ListView failed = list.findViewById(android.R.id.list);
        // Rows are found by the plate they show, so the test does not depend on the order in which
        // the list sorts the two activations.
        tapRow(failed, rowShowing(failed, "LL000LL"));
        FailedInstallationDetailActivity detail = AppDriver.follow(list);

        // a second tap before the detail covers the list: the singleTop detail gets the new start
        tapRow(failed, rowShowing(failed, "PP333PP"));
        // Hands the intent the list just started to the existing detail through onNewIntent, as
        // the platform does for a singleTop activity, instead of building a second detail.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, AppDriver.nextStarted(list));
        AppDriver.settle();

        AppDriver.assertShows(detail, "PP333PP");
        AppDriver.assertShows(detail, "Box OBD");
        AppDriver.assertShows(detail, "SN100009");
        // The copy's operationPlace is "HOME", and for that place the workshop label is left empty
        // rather than showing a name.
        assertEquals("a home activation names no workshop", "", ((TextView) detail.findViewById(R.id.operationPlaceLbl)).getText().toString());
    }

    @Test
    public void turningTheDeviceWhileTheDetailIsAskedShowsTheRefusalOnTheTurnedScreen() throws Exception {
        // Makes the server refuse the detail request for 12001 as locked elsewhere; the refusal is
        // expected to surface as "E08" in a dialog.
        OpsScreens.lockedByAnotherSession(server, "mosGetFailedActivationDetail", 12001);
        HomeActivity home = OpsScreens.homeWithInstaller();
        home.findViewById(R.id.bt_failedInstallations).performClick();
        SelectFailedInstallationActivity list = AppDriver.follow(home);
        tapRow(list.findViewById(android.R.id.list), 0);
        FailedInstallationDetailActivity turned;
        synchronized (server) {
            // the stand-in answers only once the screen has turned
            turned = Robolectric.buildActivity(FailedInstallationDetailActivity.class, AppDriver.nextStarted(list)).setup().recreate().get();
        }
        // Lets the answer released at the end of the synchronized block reach the recreated
        // screen.
        AppDriver.settle();

        // The dialog is looked up on the recreated instance, so the test fails if the refusal is
        // delivered only to the destroyed one.
        assertTrue(AppDriver.texts(OpsScreens.dialog(turned).requireView()).contains("E08"));
    }
}
