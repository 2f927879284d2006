// Stand-in for com.hyphenate.chat.EMMessageBody (Hyphenate IM SDK 3.x, can't run on a JVM): base of the message bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
