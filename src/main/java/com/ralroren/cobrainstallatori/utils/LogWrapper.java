package com.ralroren.cobrainstallatori.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Calls without a tag use the app's tag; a null message is
 * logged as "null" instead of making Log throw.
 */
public class LogWrapper {

    private static final String DEFAULT_TAG = "Cobra Installatori";

    private LogWrapper() {
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
