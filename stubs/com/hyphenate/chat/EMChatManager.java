// Stand-in for com.hyphenate.chat.EMChatManager (Hyphenate IM SDK 3.x, can't run on a JVM). Conversations are
// kept in process, separately for each account logged in on this device, keyed by the peer's account.
//
// Incoming messages: there is no chat server, so a message for this device arrives only through
//     EMClient.getInstance().chatManager().deliverIncoming(EMMessage message)
// which tests call. It stores the message as unread in the conversation with its sender and then calls
// the registered listeners' onMessageReceived (onCmdMessageReceived for a CMD message, which is not
// stored) on the main thread: at once when called on the main thread, else posted to the main looper.
//
// sendMessage stores the message in the conversation with its receiver (CMD messages are not stored) and
// calls its status callback's onSuccess at once, on the caller's thread; nothing goes to listeners.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /** account -> (peer -> conversation), conversations in the order they were started */
    private final Map<String, Map<String, EMConversation>> accounts = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    /** The conversations of the account logged in now. */
    private Map<String, EMConversation> conversations() {
        String user = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> conversations = accounts.get(user);
        if (conversations == null) {
            accounts.put(user, conversations = new LinkedHashMap<String, EMConversation>());
        }
        return conversations;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The SDK sends in the background and may report onProgress or onError. Here onSuccess always
     * comes before this returns.
     */
    public synchronized void sendMessage(EMMessage message) {
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).addMessage(message);
        }
        message.status = EMMessage.Status.SUCCESS;
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }

    /** The one way a message reaches this device; see the file header. */
    public void deliverIncoming(EMMessage message) {
        message.direct = EMMessage.Direct.RECEIVE;
        if (message.getTo() == null) {
            message.setReceipt(EMClient.getInstance().getCurrentUser());
        }
        final boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) {
            message.unread = true;
            synchronized (this) {
                getConversation(message.getFrom(), EMConversation.EMConversationType.Chat, true).addMessage(message);
            }
        }
        final List<EMMessage> messages = new ArrayList<EMMessage>();
        messages.add(message);
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : listeners) {
                    if (cmd) {
                        listener.onCmdMessageReceived(messages);
                    } else {
                        listener.onMessageReceived(messages);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    /** null when there is no conversation with username */
    public synchronized EMConversation getConversation(String username) {
        return conversations().get(username);
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations().get(username);
        if (conversation == null && createIfNotExists) {
            conversations().put(username, conversation = new EMConversation(username));
        }
        return conversation;
    }

    /** A copy: conversation id -> conversation. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations());
    }

    /** Loads the conversations from the local database: each holds its newest messages in memory. */
    public synchronized void loadAllConversations() {
        for (EMConversation conversation : conversations().values()) {
            conversation.load();
        }
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** deleteMessages is moot here: the messages live only in the conversation. */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return conversations().remove(username) != null;
    }
}
