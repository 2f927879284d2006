// Stand-in for com.hyphenate.chat.EMCmdMessageBody (Hyphenate IM SDK 3.x, can't run on a JVM): the action of a
// pass-through (CMD) message.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
