// Stand-in for com.hyphenate.exceptions.HyphenateException (Hyphenate IM SDK 3.x, can't run on a JVM): checked, with an EMError code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
