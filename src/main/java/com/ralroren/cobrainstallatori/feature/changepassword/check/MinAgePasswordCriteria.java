/*
 * An informational criterion whose text states the minimum password age in whole hours.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.R;

public class MinAgePasswordCriteria implements PasswordCriteria {

    private final CharSequence message;

    public MinAgePasswordCriteria(Context context, int seconds){
        // Integer division truncates: 7200 seconds gives 2, 5400 gives 1, and anything under 3600
        // gives 0.
        this.message = context.getString(R.string.change_password_min_age_criteria, (seconds / 3600));
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }
}
