/*
 * Carries password policy values as read-only strings, including numeric limits such as the
 * minimum length, which callers must parse themselves. With no setters and only an empty
 * constructor, the fields are filled only by code that writes private fields directly, such as a
 * reflection-based deserializer; otherwise every getter returns null.
 */
package com.ralroren.cobrainstallatori.model.changepassword;

public class PasswordPolicy {

    private String orclpwdalphanumeric;
    private String orclpwdminlowercase;
    private String orclpwdminuppercase;
    private String pwdminlength;
    private String orclpwdminspecialchars;
    private String pwdminage;
    private String pwdinhistory;
    private String userIdDisallowed;
    private String responseCode;

    public PasswordPolicy() {}

    public String getOrclpwdalphanumeric() {
        return orclpwdalphanumeric;
    }

    public String getOrclpwdminlowercase() {
        return orclpwdminlowercase;
    }

    public String getOrclpwdminuppercase() {
        return orclpwdminuppercase;
    }

    public String getPwdminlength() {
        return pwdminlength;
    }

    public String getOrclpwdminspecialchars() {
        return orclpwdminspecialchars;
    }

    public String getPwdminage() {
        return pwdminage;
    }

    public String getPwdinhistory() {
        return pwdinhistory;
    }

    public String getUserIdDisallowed() {
        return userIdDisallowed;
    }
}
