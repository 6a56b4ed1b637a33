/*
 * Rejects a new password that is blank or that contains the stored username, comparing both in
 * lower case with Locale.ROOT so the match ignores case.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

import java.util.Locale;

public class ContainUserIdPasswordCheck implements PasswordCheck{

    private final CharSequence message;

    public ContainUserIdPasswordCheck(Context context){
        message = context.getString(R.string.change_password_user_id_disallowed_criteria);
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }

    @Override
    public boolean check(CharSequence input) {
        // The username is read on every call, so a username changed in preferences applies at
        // once; e.g. user "abc" makes "xABCy9" fail.
        String username = PFmanager.getInstance().getUsernameForPasswordCheck().toLowerCase(Locale.ROOT);
        boolean isBlank = input == null || input.toString().trim().isEmpty();
        return !(isBlank || input.toString().toLowerCase(Locale.ROOT).contains(username));
    }

}
