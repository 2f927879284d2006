// Stand-in for com.hyphenate.chat.EMGroupManager (Hyphenate IM SDK 3.x, can't run on a JVM).
package com.hyphenate.chat;

public class EMGroupManager {
    EMGroupManager() {
    }

    /** The app chats one to one only, so there are no groups to load. */
    public void loadAllGroups() {
    }
}
