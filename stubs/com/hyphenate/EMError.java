// Stand-in for com.hyphenate.EMError (Hyphenate IM SDK 3.x, can't run on a JVM): the error codes the app and the stand-in use.
package com.hyphenate;

public class EMError {
    public static final int EM_NO_ERROR = 0;
    /** login: wrong password */
    public static final int USER_AUTHENTICATION_FAILED = 202;
    /** createAccount: the name is taken */
    public static final int USER_ALREADY_EXIST = 203;
    /** login: no such account */
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
