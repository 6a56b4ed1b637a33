/*
 * Checks the app's start: the organisation spinner filled from the server, login leading to Home,
 * to change password or to an error, remember-me, the push token sent at login, and the
 * minimum-version check. Each test edits the server state before launching, since the screens read
 * organisations, users, roles and the minimum version as they start or log in. The last test calls
 * CobraApplication.isVersionCompatible directly after setting the installed versionName, with no
 * screen involved.
 */
package com.ralroren.cobrainstallatori.feature.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.changepassword.ChangePasswordActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.model.Organization;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** The jobs of the app's start: version check, login, Home. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * A fresh server per test, so user and version edits stay within one test.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void loginScreenOffersTheServersOrganisations() {
        LoginActivity login = AppDriver.launch();

        Spinner organizations = login.findViewById(R.id.organizations_spinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < organizations.getCount(); i++) {
            Organization organization = (Organization) organizations.getItemAtPosition(i);
            // Entries whose isDummy() is true are left out, so only the server's organisations are
            // compared, in spinner order.
            if (!organization.isDummy()) {
                names.add(organization.getName());
            }
        }
        assertEquals(List.of("Officine Nord", "Centro Installazioni Sud"), names);
        AppDriver.assertShows(login, "Accedi");
    }

    @Test
    public void loginOpensHomeWithTheUsersInstallersAndTilesOfItsRoles() {
        // Without the coordinator role, its tiles (tickets, planned actions, shippings) are not offered.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("rolesAndFunctions").remove("COORDINATOR");

        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();

        ListView installers = home.findViewById(android.R.id.list);
        // The seeded user has two installers, both named on Home.
        assertEquals(2, installers.getAdapter().getCount());
        AppDriver.assertShows(home, "Autofficina Rossi");
        AppDriver.assertShows(home, "Elettrauto Verdi");

        // Choosing position 1 must update both the drawer header and the selected-installer label.
        installers.performItemClick(installers.getAdapter().getView(1, null, installers), 1,
                installers.getAdapter().getItemId(1));
        AppDriver.settle();
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertEquals(List.of("Elettrauto Verdi"), AppDriver.texts(drawer.getAdapter().getView(0, null, drawer)));
        assertEquals("Elettrauto Verdi", ((TextView) home.findViewById(R.id.selected_installer_lbl)).getText().toString());

        // Tile visibility is checked on the containers, which hide as a whole when a role is
        // missing.
        assertTrue(home.findViewById(R.id.bt_binding_container).isShown());
        assertTrue(home.findViewById(R.id.bt_collaudo_container).isShown());
        assertTrue(home.findViewById(R.id.bt_failedInstallations_container).isShown());
        assertFalse(home.findViewById(R.id.bt_ticketmanagement_container).isShown());
        assertFalse(home.findViewById(R.id.bt_plannedactions_container).isShown());
        assertFalse(home.findViewById(R.id.bt_shippings_container).isShown());
    }

    @Test
    public void aSecondUserWithoutLogoutGetsOnlyTheTilesOfItsOwnRoles() {
        // The first user logs in and no logout follows, so the second login happens over an
        // existing session.
        AppDriver.loginAsSeededUser();
        // The app is closed without logout; the next user has no coordinator role and fewer installer functions.
        server.state().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("fgPasswordChangeRequired", false);

        // The second login runs on a fresh launch of the login screen.
        HomeActivity home = (HomeActivity) AppDriver.login(AppDriver.launch(), "anna.verdi", "Provvisoria1");

        assertTrue(home.findViewById(R.id.bt_binding_container).isShown());
        assertTrue(home.findViewById(R.id.bt_maintenance_container).isShown());
        assertFalse(home.findViewById(R.id.bt_quality_container).isShown());
        assertFalse(home.findViewById(R.id.bt_failedInstallations_container).isShown());
        assertFalse(home.findViewById(R.id.bt_ticketmanagement_container).isShown());
        assertFalse(home.findViewById(R.id.bt_shippings_container).isShown());
    }

    @Test
    public void loginSendsThePushTokenThatRegistrationStored() {
        AppDriver.loginAsSeededUser();

        String token = PFmanager.getInstance().getGCMregId();
        // Registration stores a non-empty token before login, so the equality below cannot pass on
        // two empty strings.
        assertFalse(token.isEmpty());
        assertEquals(token, server.received("mosLogin").get(0).get("deviceToken").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndStays() {
        LoginActivity login = AppDriver.launch();

        AppDriver.submitLogin(login, AppDriver.USER, "Sbagliata#1");

        AppDriver.assertShows(login, login.getString(R.string.login_error));
        // A wrong password starts nothing and keeps the login screen open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberMeShowsTheSavedUserAtTheNextStart() {
        LoginActivity first = AppDriver.launch();
        ((CheckBox) first.findViewById(R.id.remember_me)).setChecked(true);
        AppDriver.login(first, AppDriver.USER, AppDriver.PASSWORD);

        // The second launch fills the fields from what the first login saved.
        LoginActivity next = AppDriver.launch();

        assertEquals(AppDriver.USER, ((EditText) next.findViewById(R.id.username)).getText().toString());
        assertEquals(AppDriver.PASSWORD, ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.remember_me)).isChecked());
        Spinner organizations = next.findViewById(R.id.organizations_spinner);
        assertEquals(AppDriver.ORGANIZATION, ((Organization) organizations.getSelectedItem()).getName());
    }

    @Test
    public void userWhoMustChangePasswordLandsOnChangePassword() {
        // With the seeded flag unchanged, this user must change password and does not reach Home.
        Activity opened = AppDriver.login(AppDriver.launch(), "anna.verdi", "Provvisoria1");

        assertTrue(opened.getClass().getSimpleName(), opened instanceof ChangePasswordActivity);
    }

    @Test
    public void versionUnderTheMinimumShowsTheUpdateDialog() {
        // 99.0 is above any installed version, so the update dialog must appear at launch.
        server.state().addProperty("minimumAppVersion", "99.0");

        LoginActivity login = AppDriver.launch();

        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(login.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no dialog", dialog);
        assertTrue(AppDriver.texts(dialog.requireView()).contains(login.getString(R.string.check_version_msg)));

        // Confirming opens a view intent for the app's own package id and finishes the login
        // screen.
        dialog.requireView().findViewById(R.id.confirm_button).performClick();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.ralroren.cobrainstallatori"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void versionIsComparedNumberByNumber() {
        // Sets the installed versionName to "1.10" for the comparisons below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10";

        // Parts are compared as numbers: 9 < 10, so "1.9" passes though it would sort after "1.10"
        // as text; "1.10.0" matches, since a missing trailing part counts as equal; "1.10.1" and
        // "1.11" are higher and fail; "2" fails on its first part; an empty or null minimum always
        // passes.
        assertTrue(CobraApplication.isVersionCompatible("1.9"));
        assertTrue(CobraApplication.isVersionCompatible("1.10"));
        assertTrue(CobraApplication.isVersionCompatible("1.10.0"));
        assertTrue(CobraApplication.isVersionCompatible(""));
        assertTrue(CobraApplication.isVersionCompatible(null));
        assertFalse(CobraApplication.isVersionCompatible("1.10.1"));
        assertFalse(CobraApplication.isVersionCompatible("1.11"));
        assertFalse(CobraApplication.isVersionCompatible("2"));
    }
}
