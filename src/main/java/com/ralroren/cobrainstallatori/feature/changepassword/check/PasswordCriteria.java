/*
 * Builds, from a password policy, the ordered list of rules shown for a password change. Entries
 * that are also PasswordCheck can test input; the rest only supply text. generate parses each
 * policy value on its own, adds the checks first, then an empty entry, then the minimum-age and
 * history notes.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

import android.content.Context;

import com.ralroren.cobrainstallatori.model.changepassword.PasswordPolicy;

import java.util.ArrayList;
import java.util.List;

public interface PasswordCriteria {

    CharSequence getMessage();

    /**
     * Each value sits in its own try, so a missing or non-numeric field drops only its own rule; a
     * null policy leaves just the empty entry. Zero or negative values also skip the rule.
     */
    static List<PasswordCriteria> generate(Context context, PasswordPolicy passwordPolicy) {
        List<PasswordCriteria> checks = new ArrayList<>();

        try {
            int numberLowercase = Integer.parseInt(passwordPolicy.getOrclpwdminlowercase());
            if (numberLowercase > 0) {
                checks.add(new MinLowerCaseCharsPasswordCheck(context, numberLowercase));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        try {
            int numberUppercase = Integer.parseInt(passwordPolicy.getOrclpwdminuppercase());
            if (numberUppercase > 0) {
                checks.add(new MinUpperCaseCharsPasswordCheck(context, numberUppercase));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        try {
            // This policy value sets the minimum run of digits for MinNumberCharsPasswordCheck.
            int numberNumeric = Integer.parseInt(passwordPolicy.getOrclpwdalphanumeric());
            if (numberNumeric > 0) {
                checks.add(new MinNumberCharsPasswordCheck(context, numberNumeric));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        try {
            int numberSpecial = Integer.parseInt(passwordPolicy.getOrclpwdminspecialchars());
            if (numberSpecial > 0) {
                checks.add(new MinSpecialCharsPasswordCheck(context, numberSpecial));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        try {
            // Any positive value just switches the username check on; the number itself is not
            // used.
            int numberUserIdPassword = Integer.parseInt(passwordPolicy.getUserIdDisallowed());
            if (numberUserIdPassword > 0) {
                checks.add(new ContainUserIdPasswordCheck(context));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        try {
            int minLength = Integer.parseInt(passwordPolicy.getPwdminlength());
            if (minLength > 0) {
                checks.add(new MinLengthPasswordCheck(context, minLength));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        // Added unconditionally, so the list is never empty and every checkable rule comes before
        // this entry.
        checks.add(new EmptyLinePasswordCriteria());

        try {
            // The policy gives seconds; MinAgePasswordCriteria turns them into whole hours for
            // display.
            int minAgeSeconds = Integer.parseInt(passwordPolicy.getPwdminage());
            if (minAgeSeconds > 0) {
                checks.add(new MinAgePasswordCriteria(context, minAgeSeconds));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        try {
            int countPiin = Integer.parseInt(passwordPolicy.getPwdinhistory());
            if (countPiin > 0) {
                checks.add(new HistoryPasswordCriteria(context, countPiin));
            }
        } catch (Exception e) {
            // Missing or invalid value: criterion skipped
        }

        return checks;
    }

}
