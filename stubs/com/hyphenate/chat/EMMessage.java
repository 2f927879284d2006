// Stand-in for com.hyphenate.chat.EMMessage (Hyphenate IM SDK 3.x, can't run on a JVM). Messages made with
// the create*SendMessage methods are from the logged-in account; tests build an incoming one with
// createReceiveMessage(type), setFrom(peer), addBody(...) and setAttribute(...), then hand it to
// EMChatManager.deliverIncoming.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type { TXT, IMAGE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat }

    /**
     * The SDK also has INPROGRESS and FAIL; this stub only ever reaches CREATE and SUCCESS.
     */
    public enum Status { CREATE, SUCCESS }

    private static final AtomicLong lastId = new AtomicLong();

    private final String msgId = String.valueOf(lastId.incrementAndGet());
    private final Type type;
    Direct direct;
    Status status;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<String, String>();
    EMCallBack callback;
    boolean unread;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        status = direct == Direct.SEND ? Status.CREATE : Status.SUCCESS;
        if (direct == Direct.SEND) {
            from = EMClient.getInstance().getCurrentUser();
        }
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    /** An incoming message; its receiver defaults to the account logged in when it is delivered. */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT);
        message.to = username;
        message.body = new EMTextMessageBody(content);
        return message;
    }

    /** sendOriginalImage makes no difference here: nothing is uploaded. */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        EMMessage message = createSendMessage(Type.IMAGE);
        message.to = username;
        message.body = new EMImageMessageBody(new File(imagePath));
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** Sets the receiver. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    /**
     * Strings only in this stub; the SDK also takes int, boolean, long and JSON values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /** The attribute, or defaultValue when it was never set (or set to null). */
    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value != null ? value : defaultValue;
    }

    /** Told the outcome when the message is sent. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "EMMessage{" + msgId + " " + type + " " + from + "->" + to + " " + attributes + "}";
    }
}
