/*
 * A criterion with no text and no check, which generate adds after the checkable rules and before
 * the informational ones.
 */
package com.ralroren.cobrainstallatori.feature.changepassword.check;

public class EmptyLinePasswordCriteria implements PasswordCriteria {

    private final CharSequence message;

    public EmptyLinePasswordCriteria(){
        this.message = "";
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }
}
