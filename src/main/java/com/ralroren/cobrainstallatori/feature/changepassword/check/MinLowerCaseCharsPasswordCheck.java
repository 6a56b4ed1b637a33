/*
 * Passes a password holding a run of at least minChars lowercase ASCII letters, using a regex
 * built once in the constructor.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;

import java.util.regex.Pattern;

public class MinLowerCaseCharsPasswordCheck implements PasswordCheck {

    private final String message;
    private final Pattern lowercase;

    public MinLowerCaseCharsPasswordCheck(Context context, int minChars) {
        // The quantifier demands consecutive letters: with 2, "abX1" matches but "aXb1" does not,
        // and accented letters never count.
        lowercase = Pattern.compile("[a-z]{" + minChars + ",}");
        message = context.getString(R.string.change_password_min_lower_case_criteria, minChars);
    }

    @Override
    public boolean check(CharSequence input) {
        return input != null && lowercase.matcher(input).find();
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }
}
