/*
 * A criterion that can also test input; check returns true when the rule is met.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

public interface PasswordCheck extends PasswordCriteria {

    boolean check(CharSequence input);

}
