/*
 * Wraps android.util.Log at the verbose, debug, info and error levels; calls without a tag use one
 * shared tag.
 */
package com.pelratra.studio.videotogif.util;

import android.util.Log;

/**
 * Log lines of the app. Each form is a level; untagged lines go under the app's own tag.
 */
public class Logger {

    private static final String TAG = "gif.debug";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log never receives null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        logError(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
