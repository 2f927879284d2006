// Stand-in for com.hyphenate.EMConnectionListener (Hyphenate IM SDK 3.x, can't run on a JVM).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /** error is an EMError code, e.g. USER_REMOVED or USER_LOGIN_ANOTHER_DEVICE. */
    void onDisconnected(int error);
}
