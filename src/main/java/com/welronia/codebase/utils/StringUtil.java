package com.welronia.codebase.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String checks and formatting shared by the screens.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "" or only whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null becomes "", so the result can always be dereferenced.
     */
    public static String getNoEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Simple mainland mobile number check: 11 digits starting with 1, e.g. 13800138000.
     */
    public static boolean isMobileSimple(String str) {
        // matches needs the whole string to fit, so spaces or a leading + country code fail.
        return str != null && str.matches("1\\d{10}");
    }

    /**
     * Passwords may hold letters and digits only; the length is checked by the callers.
     */
    public static boolean isPassWord(String str) {
        // The + quantifier rejects the empty string, and non-ASCII letters fail.
        return str != null && str.matches("[A-Za-z0-9]+");
    }

    /**
     * Formats a time in milliseconds with the given SimpleDateFormat pattern, e.g. "MM-dd HH:mm".
     */
    public static String getFormatTime(long time, String pattern) {
        // Makes a new formatter per call, in the default locale and time zone. SimpleDateFormat is
        // not thread-safe, so none is shared between calls.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
