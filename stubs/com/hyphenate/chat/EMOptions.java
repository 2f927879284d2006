// Stand-in for com.hyphenate.chat.EMOptions (Hyphenate IM SDK 3.x, can't run on a JVM).
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true;

    /** Group invitations; the stand-in has no groups, so it is only kept. */
    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }
}
