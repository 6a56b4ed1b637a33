/*
 * Enumerates the kinds of push message and maps a received string to one of them by its name,
 * ignoring case.
 */
package com.ralroren.cobrainstallatori.model.push;

public enum PushType {
    COMMAND_CHECK,
    DASHBOARD_NEWS;

    public static PushType getPushType(String str){

        for (PushType pushType: PushType.values()){
            // The match ignores case, so "dashboard_news" finds DASHBOARD_NEWS. A null or unknown
            // string matches nothing and ends in the null return below.
            if(pushType.name().equalsIgnoreCase(str)){
                return pushType;
            }
        }

        return null;
    }
}
