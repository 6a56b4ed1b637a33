/*
 * Tests password change and reset on the real screens against MosStubServer. Covered are the
 * change from the profile, the rules marked live while typing, a change the server refuses, the
 * change forced after login, and the reset from the login screen. Helpers open the profile through
 * Home's drawer, fill the three password fields and split the rules text into lines. What the app
 * sent is read from server.received, and server.state shows whether the stored password changed.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.menu.NavigationDrawerAdapter;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.resetpassword.ResetPasswordActivity;
import com.ralroren.cobrainstallatori.model.Organization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.MosStubServer;

/** Change password (from the profile and forced after login) and reset password (from the login screen). */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    /**
     * Meets every rule the screen marks live: upper and lower case, digit, special character, at
     * least eight characters, and no user id.
     */
    private static final String NEW_PASSWORD = "Nuova#Chiave7";

    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so a password changed in one test does not carry into the
        // next.
        server = AppDriver.startHost();
    }

    @Test
    public void profileChangesThePasswordAndTheNewOneLogsInNext() {
        ChangePasswordActivity change = changePasswordFromProfile();
        fill(change, AppDriver.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        View button = change.findViewById(R.id.btnChangePassword);
        assertTrue(button.isEnabled());
        button.performClick();
        AppDriver.settle();

        // The change request carries the current password along with the new one.
        JsonObject sent = server.received("mosPasswordChange").get(0).getAsJsonObject();
        assertEquals(AppDriver.PASSWORD, sent.get("oldpassword").getAsString());
        assertEquals(NEW_PASSWORD, sent.get("newpassword").getAsString());
        DialogFragment done = dialog(change);
        assertTrue(AppDriver.texts(done.requireView()).contains(change.getString(R.string.change_password_change_success)));
        done.requireView().findViewById(R.id.confirm_button).performClick();
        // Confirming the success dialog closes the change screen.
        assertTrue(change.isFinishing());

        LoginActivity login = AppDriver.launch();
        AppDriver.submitLogin(login, AppDriver.USER, AppDriver.PASSWORD);
        // After the change the old password is refused at login, and the new one opens Home.
        AppDriver.assertShows(login, login.getString(R.string.login_error));
        assertTrue(AppDriver.login(login, AppDriver.USER, NEW_PASSWORD) instanceof HomeActivity);
    }

    @Test
    public void policyRulesMarkTheNewPasswordLive() {
        ChangePasswordActivity change = changePasswordFromProfile();
        // The policy is fetched once, when the screen opens, not on each keystroke.
        assertEquals(1, server.received("mosGetPasswordPolicy").size());
        View button = change.findViewById(R.id.btnChangePassword);

        fill(change, AppDriver.PASSWORD, "abcdefgh", "abcdefgh");
        // Each rule that is met gets a "✓ " prefix. The lines after the blank one, about hours
        // since the last change and password history, never get a mark. Eight lower-case letters
        // tick lower case, no user id and length, but not upper case, digit or special character.
        assertEquals(Arrays.asList(
                "\u2713 Almeno 1 lettere minuscole",
                "Almeno 1 lettere maiuscole",
                "Almeno 1 numeri",
                "Almeno 1 caratteri speciali",
                "\u2713 Non deve contenere il nome utente",
                "\u2713 Almeno 8 caratteri",
                "",
                "Cambiata da almeno 0 ore",
                "Diversa dalle ultime 3 password"), rules(change));
        assertFalse(button.isEnabled());

        // Six characters tick upper case, digit and special character, but fail the
        // eight-character rule, so the button stays disabled.
        fill(change, AppDriver.PASSWORD, "ABC12$", "ABC12$");
        assertEquals(Arrays.asList("Almeno 1 lettere minuscole", "\u2713 Almeno 1 lettere maiuscole", "\u2713 Almeno 1 numeri",
                "\u2713 Almeno 1 caratteri speciali", "\u2713 Non deve contenere il nome utente", "Almeno 8 caratteri"),
                rules(change).subList(0, 6));
        assertFalse(button.isEnabled());

        // The user id, in any case, is not allowed.
        fill(change, AppDriver.PASSWORD, "Mario.Rossi#26", "Mario.Rossi#26");
        // Index 4 is the user id rule; a password holding the user id in mixed case loses that
        // tick.
        assertEquals("Non deve contenere il nome utente", rules(change).get(4));
        assertFalse(button.isEnabled());

        // Every rule met, but the confirmation differs.
        fill(change, AppDriver.PASSWORD, NEW_PASSWORD, NEW_PASSWORD + "x");
        // All six live rules are ticked, yet the different confirmation shows its error and keeps
        // the button disabled until the two match.
        assertTrue(rules(change).subList(0, 6).stream().allMatch(rule -> rule.startsWith("\u2713 ")));
        assertEquals(View.VISIBLE, change.findViewById(R.id.tvConfirmNewPasswordError).getVisibility());
        assertFalse(button.isEnabled());
        fill(change, AppDriver.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        assertTrue(button.isEnabled());
    }

    @Test
    public void passwordThatBreaksTheHistoryRuleIsRefusedByTheServer() {
        ChangePasswordActivity change = changePasswordFromProfile();
        // Reusing the current password passes every live rule but breaks the history rule, which
        // only the server checks. The server answers with the policy error and keeps the stored
        // password.
        fill(change, AppDriver.PASSWORD, AppDriver.PASSWORD, AppDriver.PASSWORD);
        change.findViewById(R.id.btnChangePassword).performClick();
        AppDriver.settle();

        assertTrue(AppDriver.texts(dialog(change).requireView()).contains(change.getString(R.string.change_password_policy_error)));
        assertEquals(AppDriver.PASSWORD, server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void forcedChangeAfterLoginGoesOnToHome() {
        // This seeded account lands on the change screen instead of Home, and the current password
        // field is not shown.
        Activity opened = AppDriver.login(AppDriver.launch(), "anna.verdi", "Provvisoria1");
        ChangePasswordActivity change = (ChangePasswordActivity) opened;
        assertFalse(change.findViewById(R.id.currentPassword).isShown());
        // Passing null leaves the hidden current password field alone, yet the app still sends the
        // login password as oldpassword.
        fill(change, null, "Verdi#Nuova9", "Verdi#Nuova9");
        change.findViewById(R.id.btnChangePassword).performClick();
        AppDriver.settle();

        JsonObject sent = server.received("mosPasswordChange").get(0).getAsJsonObject();
        assertEquals("Provvisoria1", sent.get("oldpassword").getAsString());
        assertEquals("Verdi#Nuova9", sent.get("newpassword").getAsString());
        dialog(change).requireView().findViewById(R.id.confirm_button).performClick();
        // After the success dialog the next screen is Home, which is then started to show that it
        // opens.
        Intent home = AppDriver.nextStarted(change);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(AppDriver.start(home) instanceof HomeActivity);
    }

    @Test
    public void resetPasswordSendsUserEmailAndOrganisationAndShowsTheAnswer() {
        LoginActivity login = AppDriver.launch();
        login.findViewById(R.id.forgot_password).performClick();
        ResetPasswordActivity reset = AppDriver.follow(login);
        View send = reset.findViewById(R.id.send_otp);
        View emailError = reset.findViewById(R.id.tvEmailError);
        EditText email = reset.findViewById(R.id.email);

        ((EditText) reset.findViewById(R.id.username)).setText(AppDriver.USER);
        // An incomplete e-mail shows the error and keeps send disabled.
        email.setText("mario.rossi@");
        assertEquals(View.VISIBLE, emailError.getVisibility());
        assertFalse(send.isEnabled());
        email.setText("altro@example.org");
        assertEquals(View.INVISIBLE, emailError.getVisibility());
        // A valid e-mail is not enough: an organisation must be picked too.
        assertFalse("no organisation yet", send.isEnabled());
        Spinner organizations = reset.findViewById(R.id.organizations_spinner);
        // The organisation is selected by its name, not by position.
        for (int i = 0; i < organizations.getCount(); i++) {
            if (AppDriver.ORGANIZATION.equals(((Organization) organizations.getItemAtPosition(i)).getName())) {
                organizations.setSelection(i);
            }
        }
        AppDriver.settle();
        assertTrue(send.isEnabled());

        // An e-mail that is not the user's: the server's refusal shows and the button is back.
        send.performClick();
        // The answer arrives after the tap, and send becomes enabled again only once it has;
        // waitFor polls for that.
        AppDriver.waitFor("the answer", () -> send.isEnabled());
        assertTrue(AppDriver.texts(dialog(reset).requireView()).contains(reset.getString(R.string.reset_password_reset_error)));

        email.setText("mario.rossi@example.org");
        send.performClick();
        // Waits for both the second request and the success text, so the earlier error dialog
        // cannot satisfy the wait.
        AppDriver.waitFor("the answer", () -> server.received("mosPasswordReset").size() == 2
                && AppDriver.texts(dialog(reset).requireView()).contains(reset.getString(R.string.reset_password_reset_success)));
        // Index 1 is the second reset request, the one sent with the user's own e-mail.
        JsonObject sent = server.received("mosPasswordReset").get(1).getAsJsonObject();
        assertEquals(AppDriver.USER, sent.get("username").getAsString());
        assertEquals("mario.rossi@example.org", sent.get("email").getAsString());
        assertEquals("ORG1", sent.get("organizationCode").getAsString());
        dialog(reset).requireView().findViewById(R.id.confirm_button).performClick();
        assertTrue(reset.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Login, Home, the drawer's profile entry, then the profile's change-password button. */
    private static ChangePasswordActivity changePasswordFromProfile() {
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        ListView drawer = home.findViewById(R.id.left_drawer);
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) drawer.getAdapter();
        // Starts at row 1, skipping the drawer's first row, and clicks the row whose section is
        // PROFILE, passing its position as the item id.
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItemSectionType(i) == MenuSectionType.PROFILE) {
                drawer.performItemClick(adapter.getView(i, null, drawer), i, i);
            }
        }
        ProfileActivity profile = AppDriver.follow(home);
        profile.findViewById(R.id.profile_change_password).performClick();
        ChangePasswordActivity change = AppDriver.follow(profile);
        // Opened from the profile, the change screen shows the current password field, unlike the
        // forced change.
        assertTrue(change.findViewById(R.id.currentPassword).isShown());
        return change;
    }

    private static void fill(Activity change, String current, String password, String confirmation) {
        // A null current password leaves that field untouched, as in the forced change where it is
        // hidden.
        if (current != null) {
            ((EditText) change.findViewById(R.id.currentPassword)).setText(current);
        }
        ((EditText) change.findViewById(R.id.newPassword)).setText(password);
        ((EditText) change.findViewById(R.id.confirmNewPassword)).setText(confirmation);
        // Settling after the last field lets the rules and the button reflect all three values
        // before the caller reads them.
        AppDriver.settle();
    }

    private static List<String> rules(Activity change) {
        String text = ((TextView) change.findViewById(R.id.tvRules)).getText().toString();
        // Drops the last character of the text, then splits on newlines with limit -1 so empty
        // lines survive: "a\n\nb\n" becomes [a, "", b], which keeps the blank separator line in
        // the rules list.
        return Arrays.asList(text.substring(0, text.length() - 1).split("\n", -1));
    }

    private static DialogFragment dialog(Activity activity) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.tag_alert_dialog_fragment));
        // Fails the test instead of returning null when no dialog is shown.
        assertNotNull("no dialog", dialog);
        return dialog;
    }
}
