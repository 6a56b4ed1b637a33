/*
 * Login screen flow: onCreate builds the form with a placeholder organisation, pre-fills any
 * remembered credentials, prepares the sync account and the push token, and only then starts the
 * version check service. When the check succeeds, fillOrganizations rebuilds the spinner from the
 * organisations kept in PFmanager and selects the remembered one. A tap on login validates the
 * fields and runs a LoginTask, which does the network call off the main thread and returns either
 * the password-change flag or an error text. On success, the credentials are saved or cleared in
 * PFmanager, and the activity opens the next screen and closes itself.
 */
package com.ralroren.cobrainstallatori.feature.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.changepassword.ChangePasswordActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.resetpassword.ResetPasswordActivity;
import com.ralroren.cobrainstallatori.model.LoginResponse;
import com.ralroren.cobrainstallatori.model.Organization;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.exception.WrongLoginException;
import com.ralroren.cobrainstallatori.network.firebase.FirebaseManager;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.network.sync.SyncUtils;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

/**
 * Start screen. It checks the app version (which also brings the organisations), then logs in
 * with organisation, user name and password, and opens Home, or the forced password change when
 * the server asks for it. "Remember me" keeps the login for the next start.
 */
public class LoginActivity extends FragmentActivity implements VersionCheckReceiver.OnVersionCheckListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private Spinner organizationsSpinner;
    private OrganizationsAdapter organizationsAdapter;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private CheckBox rememberMeCheckBox;
    private Button loginButton;
    private TextView errorText;
    /**
     * Progress dialog of the version check, handed to the receiver together with this activity as
     * listener.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        organizationsSpinner = findViewById(R.id.organizations_spinner);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        rememberMeCheckBox = findViewById(R.id.remember_me);
        loginButton = findViewById(R.id.login_button);
        errorText = findViewById(R.id.login_error_text);

        // Position 0 of this adapter always holds the placeholder; fillOrganizations and
        // attemptLogin both rely on that.
        organizationsAdapter = new OrganizationsAdapter(this, R.layout.login_spinner_item);
        organizationsSpinner.setAdapter(organizationsAdapter);
        // Only the placeholder until the version check has saved the organisations.
        organizationsAdapter.add(Organization.getDummyInstance());

        PFmanager pFmanager = PFmanager.getInstance();
        String savedUsername = pFmanager.getSavedUsername();
        // The check expects getSavedUsername to give an empty string, not null, when no login is
        // remembered; a remembered user also brings back its password and the checked box.
        if (!savedUsername.isEmpty()) {
            usernameEditText.setText(savedUsername);
            passwordEditText.setText(pFmanager.getSavedPassword());
            rememberMeCheckBox.setChecked(true);
        }

        loginButton.setOnClickListener(v -> attemptLogin());
        findViewById(R.id.forgot_password).setOnClickListener(
                v -> startActivity(new Intent(this, ResetPasswordActivity.class)));

        // Stub account for the background sync of the command results.
        SyncUtils.setupSync(this);
        // Push token, sent at login as deviceToken.
        if (FirebaseManager.checkPlayServices(this)
                && FirebaseManager.getRegistrationId(this).isEmpty()) {
            // A registration is started only when Play Services are usable and no id is stored
            // yet, so later starts reuse the stored token.
            FirebaseManager.registerInBackground();
        }

        // Started last, after the views and the adapter exist, because the success callback fills
        // the spinner.
        startVersionCheck();
    }

    private void startVersionCheck() {
        loadingDialog = new LoadingDialog();
        loadingDialog.show(this);
        // Each check gets its own dialog and receiver, and the outcome returns through the
        // receiver passed in the intent extra.
        Intent intent = new Intent(this, VersionCheckService.class);
        intent.putExtra(VersionCheckService.EXTRA_RESULT_RECEIVER,
                new VersionCheckReceiver(this, loadingDialog, this));
        startService(intent);
    }

    @Override
    public void onVersionCheckSucceded() {
        // The receiver's handler brings this to the UI thread; a receiver called directly by the
        // service's thread (as Robolectric's does) needs the hop here.
        runOnUiThread(this::fillOrganizations);
    }

    /**
     * Placeholder first, then the organisations saved by the version check; the saved login's
     * organisation is selected.
     */
    private void fillOrganizations() {
        // Clearing and adding the placeholder again keeps it at position 0 even when this runs
        // more than once.
        organizationsAdapter.clear();
        organizationsAdapter.add(Organization.getDummyInstance());
        try {
            organizationsAdapter.addAll(PFmanager.getInstance().getOrganizationsList());
        } catch (IllegalArgumentException e) {
            // first start: no version check has saved the organisations yet
        }
        organizationsAdapter.notifyDataSetChanged();

        String savedCode = PFmanager.getInstance().getSavedOrganizationCode();
        // The loop starts at 1 to skip the placeholder. For example, with saved code "B" and items
        // [placeholder, A, B], position 2 is selected. If the code is null or nothing matches,
        // setSelection is never called.
        for (int i = 1; savedCode != null && i < organizationsAdapter.getCount(); i++) {
            if (savedCode.equals(organizationsAdapter.getItem(i).getCode())) {
                organizationsSpinner.setSelection(i);
                break;
            }
        }
    }

    private void attemptLogin() {
        Organization organization = (Organization) organizationsSpinner.getSelectedItem();
        final String username = usernameEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();

        // The placeholder counts as a missing field. The user name is trimmed but the password is
        // not, so spaces typed in the password are sent as they are.
        if (organization == null || organization.isDummy() || username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_missing_fields));
            return;
        }
        // Hides the message of a previous failed attempt before the new one starts.
        errorText.setVisibility(View.GONE);
        // An AsyncTask runs only once, so each tap builds a new task with the values read at that
        // moment, including the checkbox.
        new LoginTask(username, password, organization.getCode(), rememberMeCheckBox.isChecked()).execute();
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Calls the login off the main thread; the outcome comes back as a LoginTaskModel, with an
     * error message when the login failed.
     */
    private class LoginTask extends AsyncTask<Void, Void, LoginTaskModel> {

        private final String username;
        private final String password;
        private final String organizationCode;
        private final boolean rememberMe;
        /**
         * Separate from the version check dialog, so the two never dismiss each other.
         */
        private LoadingDialog loginDialog;

        LoginTask(String username, String password, String organizationCode, boolean rememberMe) {
            this.username = username;
            this.password = password;
            this.organizationCode = organizationCode;
            this.rememberMe = rememberMe;
        }

        @Override
        protected void onPreExecute() {
            // Keeps a second tap from starting another login while this one runs; onPostExecute
            // enables the button again.
            loginButton.setEnabled(false);
            loginDialog = new LoadingDialog();
            loginDialog.show(LoginActivity.this);
        }

        @Override
        protected LoginTaskModel doInBackground(Void... params) {
            try {
                // The previous user's session (functions included) ends, as a logout would end it.
                CobraApplication.finishSession();
                LoginResponse response = MosServices.doLogin(username, password, organizationCode);
                // A null error message marks success; only the password-change flag is carried
                // forward.
                return new LoginTaskModel(response.isFgPasswordChangeRequired(), null);
            } catch (WrongLoginException e) {
                LogWrapper.e(TAG, e.getMessage());
                return new LoginTaskModel(false, getString(R.string.login_error));
            } catch (WebServiceException e) {
                LogWrapper.e(TAG, e.getMessage());
                // The server's error code is appended to the generic text so the user can report
                // it.
                return new LoginTaskModel(false, getString(R.string.error_server_android) + " " + e.getErrorCode());
            } catch (ResourceRequestException e) {
                LogWrapper.e(TAG, e.getMessage());
                return new LoginTaskModel(false, getString(R.string.error_connection));
            } catch (ContentProviderException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
                return new LoginTaskModel(false, getString(R.string.error_server_response_not_complete));
            }
        }

        @Override
        protected void onPostExecute(LoginTaskModel result) {
            // Dismissed before the outcome is handled, so the dialog never stays over an error or
            // over the next screen.
            loginDialog.dismiss();
            loginButton.setEnabled(true);

            // On failure the user stays here with the message, and the stored credentials are left
            // as they were.
            if (result.getErrorMessage() != null) {
                showError(result.getErrorMessage());
                return;
            }

            PFmanager pFmanager = PFmanager.getInstance();
            if (rememberMe) {
                // Remembered values are what onCreate pre-fills and fillOrganizations selects on
                // the next start.
                pFmanager.rememberLogin(username, password, organizationCode);
            } else {
                pFmanager.clearCredentials();
            }
            // The password checks refuse a new password that contains the user name.
            pFmanager.saveUsernameForPasswordCheck(username);

            if (result.isFgPasswordChangeRequired()) {
                // The typed password goes to the change screen in the intent.
                startActivity(ChangePasswordActivity.newOtpChangePasswordIntent(LoginActivity.this, password));
            } else {
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            }
            // Closed in both cases so Back from the next screen does not return to the login form.
            finish();
        }
    }
}
