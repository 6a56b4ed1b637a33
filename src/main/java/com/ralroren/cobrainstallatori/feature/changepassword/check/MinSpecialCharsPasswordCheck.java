/*
 * Passes a password holding a run of at least minChars characters from a fixed punctuation set,
 * found anywhere by a precompiled regex.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;

import java.util.regex.Pattern;

public class MinSpecialCharsPasswordCheck implements PasswordCheck {

    private final CharSequence message;
    private final Pattern special;

    public MinSpecialCharsPasswordCheck(Context context, int minChars) {
        // Inside the class the escaped hyphen and the non-leading caret are literals; the run must
        // be unbroken, so with 2 "a!@" passes but "!a@" fails.
        special = Pattern.compile("[$&+,:;=?@#|'<>.\\-^*()%!]{" + minChars + ",}");
        message = context.getString(R.string.change_password_min_special_char_criteria_android, minChars);
    }

    @Override
    public boolean check(CharSequence input) {
        return input != null && special.matcher(input).find();
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }
}
