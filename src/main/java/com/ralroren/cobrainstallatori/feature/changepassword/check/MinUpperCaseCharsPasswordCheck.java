/*
 * Passes a password holding a run of at least minChars uppercase ASCII letters, via a regex
 * compiled once in the constructor.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;

import java.util.regex.Pattern;

public class MinUpperCaseCharsPasswordCheck implements PasswordCheck {

    private final String message;
    private final Pattern uppercase;

    public MinUpperCaseCharsPasswordCheck(Context context, int minChars) {
        // The letters must be consecutive: with 2, "xAB" matches and "AxB" does not; null input
        // fails.
        uppercase = Pattern.compile("[A-Z]{" + minChars + ",}");
        message = context.getString(R.string.change_password_min_upper_case_criteria, minChars);
    }

    @Override
    public boolean check(CharSequence input) {
        return input != null && uppercase.matcher(input).find();
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }

}
