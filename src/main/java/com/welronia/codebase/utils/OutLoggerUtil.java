package com.welronia.codebase.utils;

import android.util.Log;

/**
 * Log facade. The tag is either a String or the calling object, whose simple class name is then
 * used as the tag.
 */
public class OutLoggerUtil {

    public static void d(Object tag, String msg) {
        // String.valueOf turns a null message into "null", because Log refuses a null message.
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    private static String tag(Object tag) {
        // A null tag logs under "null".
        return tag instanceof String ? (String) tag : tag == null ? "null" : tag.getClass().getSimpleName();
    }
}
