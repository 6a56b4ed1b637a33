/*
 * Passes a password holding a run of at least minChars ASCII digits, found anywhere in the input
 * by a regex compiled once.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;

import java.util.regex.Pattern;

public class MinNumberCharsPasswordCheck implements PasswordCheck {

    private final String message;
    private final Pattern numbers;

    public MinNumberCharsPasswordCheck(Context context, int minChars) {
        // The digits must be adjacent: with 2, "ab12" matches while "1a2b" does not; null input
        // fails before any matching.
        numbers = Pattern.compile("[0-9]{" + minChars + ",}");
        message = context.getString(R.string.change_password_min_number_criteria, minChars);
    }

    @Override
    public boolean check(CharSequence input) {
        return input != null && numbers.matcher(input).find();
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }
}
