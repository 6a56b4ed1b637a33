/*
 * An informational criterion only: it has no check method and just carries the history rule text,
 * formatted once with the count of remembered passwords.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;

public class HistoryPasswordCriteria implements PasswordCriteria {

    private final CharSequence message;

    public HistoryPasswordCriteria(Context context, int numPassword){
        this.message = context.getString(R.string.change_password_history_criteria, numPassword);
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }
}
