// Stand-in for com.hyphenate.chat.EMConversation (Hyphenate IM SDK 3.x, can't run on a JVM): the one-to-one
// chat with one peer, named by the peer's account. It keeps the whole history (the "local database"),
// oldest first; getAllMessages returns only the part held in memory: the newest PAGE messages when
// conversations are loaded (EMChatManager.loadAllConversations), plus any sent or received since and
// any older ones paged in with loadMoreMsgFromDB.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat }

    /** Messages held in memory per conversation after loading. */
    static final int PAGE = 20;

    private final String id;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    /** Index of the oldest message held in memory. */
    private int loadedFrom;
    private String extField;

    EMConversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    /** Same as conversationId(). */
    public String getUserName() {
        return id;
    }

    /** The messages held in memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages.subList(loadedFrom, messages.size()));
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Up to pageSize messages older than startMsgId, oldest first; they join the ones held in memory.
     * Empty when startMsgId is the oldest or not in this conversation.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = 0;
        while (end < messages.size() && !messages.get(end).getMsgId().equals(startMsgId)) {
            end++;
        }
        if (end == messages.size()) {
            return new ArrayList<EMMessage>();
        }
        int start = Math.max(0, end - pageSize);
        loadedFrom = Math.min(loadedFrom, start);
        return new ArrayList<EMMessage>(messages.subList(start, end));
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                message.unread = false;
            }
        }
    }

    /** App data kept with the conversation; null until set. */
    public String getExtField() {
        return extField;
    }

    /**
     * Held only in this object, so init drops it; the SDK keeps it in its local database.
     */
    public void setExtField(String extField) {
        this.extField = extField;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    /** Loading from the local database holds the newest PAGE messages in memory. */
    synchronized void load() {
        loadedFrom = Math.max(0, messages.size() - PAGE);
    }
}
