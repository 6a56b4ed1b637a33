/*
 * Passes a password whose length is at least the configured minimum; the message is formatted once
 * with that minimum.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;

public class MinLengthPasswordCheck implements PasswordCheck {

    private final CharSequence message;
    private final int minChars;

    public MinLengthPasswordCheck(Context context, int minChars) {
        this.minChars = minChars;
        this.message = context.getString(R.string.change_password_min_length_criteria, minChars);
    }

    @Override
    public boolean check(CharSequence input) {
        // length() counts UTF-16 chars, so with minChars 8 "abcdefgh" passes and "abcdefg" fails;
        // null always fails.
        return input != null && input.length() >= minChars;
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }
}
