package com.ralroren.cobrainstallatori.utils;

public class StringUtils {

    /**
     * Upper-cases the first character only. For example, "cruscotto" gives "Cruscotto". Null and
     * empty strings are returned as they are.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
