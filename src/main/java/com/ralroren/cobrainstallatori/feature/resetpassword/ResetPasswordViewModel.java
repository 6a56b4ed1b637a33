/*
 * Keeps the latest user, email and organization from the form. After each change it recomputes
 * whether sending is allowed and whether the email error label shows, and hands a new UIState to
 * the single registered observer.
 */
package com.ralroren.cobrainstallatori.feature.resetpassword;

import android.util.Patterns;
import android.view.View;

import androidx.core.util.Consumer;

import com.ralroren.cobrainstallatori.model.Organization;

public class ResetPasswordViewModel {

    private String user;
    private String email;
    private Organization organization;

    private Consumer<UIState> uiConsumer;

    /**
     * Replaces any earlier observer; changes made before registration are stored but only reported
     * on the next change.
     */
    public void observeUIState(Consumer<UIState> uiConsumer) {
        this.uiConsumer = uiConsumer;
    }

    public void onUser(CharSequence sequence) {
        this.user = sequence.toString();
        updateState();
    }

    public void onEmail(CharSequence sequence) {
        this.email = sequence.toString();
        updateState();
    }

    public void onOrganization(Organization organization) {
        // The dummy placeholder counts as no selection, which keeps the send button disabled.
        if (organization.isDummy()) {
            this.organization = null;
        } else {
            this.organization = organization;
        }

        updateState();
    }

    /**
     * Example: user "ab", email "ab@" and a real organization fail the email pattern, giving a
     * disabled button and a VISIBLE label. With an empty email the label is INVISIBLE, but the
     * button stays disabled.
     */
    private void updateState() {
        boolean userNotEmpty = user != null && user.length() > 0;

        boolean emailNotEmpty = email != null && email.length() > 0;
        boolean emailMatchPattern = emailNotEmpty && Patterns.EMAIL_ADDRESS.matcher(email).matches();

        boolean organizationSelected = organization != null;

        boolean sendOtpBtnStatus = userNotEmpty && emailMatchPattern && organizationSelected;

        int emailErrorLabelVisibility = View.VISIBLE;
        if (email == null || email.isEmpty() || emailMatchPattern) {
            emailErrorLabelVisibility = View.INVISIBLE;
        }

        if (uiConsumer != null) {
            uiConsumer.accept(new UIState(sendOtpBtnStatus, emailErrorLabelVisibility));
        }
    }

    public static class UIState {

        private final boolean sendOtpBtnStatus;
        private final int emailErrorLabelVisibility;

        public UIState(boolean sendOtpBtnStatus, int emailErrorLabelVisibility) {
            this.sendOtpBtnStatus = sendOtpBtnStatus;
            this.emailErrorLabelVisibility = emailErrorLabelVisibility;
        }

        public boolean sendOtpBtnStatus() {
            return sendOtpBtnStatus;
        }

        public int getEmailErrorLabelVisibility() {
            return emailErrorLabelVisibility;
        }
    }
}
