/*
 * Constants shared across the app: the key for the stored message-notification switch, the
 * location broadcast action and a page size.
 */
package com.welronia.hkf.app;

public class AppConfig {

    public static final String KEYSTORE_MSG_SWITCH = "keystore_msg_switch";
    public static final String ACTION_LOC_SUCCEED = "com.welronia.hkf.app.LOC_SUCCEED";
    public static final int PAGE_SIZE = 10;

}
