/*
 * Holds the three password entries and the policy criteria, and after every input rebuilds one
 * immutable UIState for the observer: the coloured rules text, the mismatch label visibility and
 * whether the submit button is enabled. Inputs arrive through the on* methods; each stores its
 * value and calls updateState. Until onPasswordPolicy runs the criteria list is empty, so the
 * rules text is empty and the policy check passes on its own.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.util.Consumer;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.changepassword.check.PasswordCheck;
import com.ralroren.cobrainstallatori.feature.changepassword.check.PasswordCriteria;
import com.ralroren.cobrainstallatori.model.changepassword.PasswordPolicy;

import java.util.Collections;
import java.util.List;

public class ChangePasswordViewModel {
    private final Context context;
    /**
     * Starts empty rather than null so the loops in generateRules and isChangePasswordEnabled work
     * before the policy arrives.
     */
    private List<PasswordCriteria> passwordCriteria = Collections.emptyList();
    /**
     * Single observer; a later observeUIState call replaces the earlier one.
     */
    private Consumer<UIState> uiConsumer;

    private String currentPassword;
    private String newPassword;
    private String confirmNewPassword;


    public ChangePasswordViewModel(Context context) {
        this.context = context;
    }

    public void observeUIState(Consumer<UIState> uiConsumer) {
        this.uiConsumer = uiConsumer;
    }

    public void onPasswordPolicy(PasswordPolicy passwordPolicy) {
        passwordCriteria = PasswordCriteria.generate(context, passwordPolicy);
        updateState();
    }

    public void onCurrentPassword(CharSequence currentPassword) {
        this.currentPassword = currentPassword.toString();
        updateState();
    }

    public void onNewPassword(CharSequence newPassword) {
        this.newPassword = newPassword.toString();
        updateState();
    }

    public void onConfirmNewPassword(CharSequence confirmedNewPassword) {
        this.confirmNewPassword = confirmedNewPassword.toString();
        updateState();
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    private void updateState() {
        // The label is hidden while the confirm field is empty or equal to the new password, and
        // shown otherwise; e.g. new "abc" with confirm "ab" shows it, while confirm "" hides it.
        UIState state = new UIState(
                generateRules(),
                (confirmNewPassword == null || confirmNewPassword.isEmpty()) ||
                        isConfirmPasswordValid() ? View.INVISIBLE : View.VISIBLE,
                isChangePasswordEnabled()
        );

        // States built before an observer is set are dropped, not queued.
        if (uiConsumer != null) {
            uiConsumer.accept(state);
        }
    }

    private boolean isChangePasswordEnabled() {
        boolean passwordPolicyCheck = true;
        // Only criteria that are PasswordCheck instances take part; the first failing one stops
        // the loop.
        for (PasswordCriteria criteria : passwordCriteria) {

            if (criteria instanceof PasswordCheck) {
                PasswordCheck check = (PasswordCheck) criteria;
                if (!check.check(newPassword)) {
                    passwordPolicyCheck = false;
                    break;
                }
            }

        }
        // All must hold: a non-empty current password, every check passing, a non-empty new
        // password and a confirmation equal to it.
        return currentPassword != null && currentPassword.length() > 0 && passwordPolicyCheck && newPassword != null && newPassword.length() > 0 && isConfirmPasswordValid();
    }

    private CharSequence generateRules() {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // One line per criterion with a newline after each, the last included. Checks are coloured
        // valid or invalid against the new password, and passing ones get a tick prefix; other
        // criteria stay plain. Example: a passing check then a failing one give "✓
        // first\nsecond\n", in the valid then the invalid colour.
        for (PasswordCriteria criteria : passwordCriteria) {

            CharSequence message = criteria.getMessage();

            if (criteria instanceof PasswordCheck) {
                final PasswordCheck check = (PasswordCheck) criteria;
                int color;
                if (check.check(newPassword)) {
                    color = context.getColor(R.color.change_password_check_valid);
                    message = "\u2713 " + message;
                } else {
                    color = context.getColor(R.color.change_password_check_invalid);
                }

                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message = spannableString;
            }

            builder.append(message).append("\n");
        }

        return builder;
    }

    private boolean isConfirmPasswordValid() {
        // A null confirmation counts as a mismatch, and equals also rejects a null new password
        // against a non-null confirmation.
        return confirmNewPassword != null && confirmNewPassword.equals(newPassword);
    }

    public static class UIState {
        private final CharSequence rules;
        private final int confirmNewPasswordErrorLabelVisibility;
        private final boolean changePasswordBtnStatus;

        public UIState(CharSequence rules, int confirmNewPasswordErrorLabelVisibility, boolean changePasswordBtnStatus) {
            this.rules = rules;
            this.confirmNewPasswordErrorLabelVisibility = confirmNewPasswordErrorLabelVisibility;
            this.changePasswordBtnStatus = changePasswordBtnStatus;
        }

        public CharSequence getRules() {
            return rules;
        }

        public int getConfirmNewPasswordErrorLabelVisibility() {
            return confirmNewPasswordErrorLabelVisibility;
        }

        public boolean changePasswordBtnStatus() {
            return changePasswordBtnStatus;
        }
    }
}
