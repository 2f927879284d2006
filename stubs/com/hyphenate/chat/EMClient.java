// Stand-in for com.hyphenate.chat.EMClient (Hyphenate IM SDK 3.x, can't run on a JVM). The chat server's
// accounts (name -> password) are static, shared by the whole JVM. The device side (logged-in account,
// local conversations, listeners) starts afresh on init, as in a new process. login and createAccount run
// on the caller's thread and login calls its EMCallBack there before returning. Incoming messages: see
// EMChatManager.deliverIncoming.
//
// Losing the connection: nothing on a JVM drops it, so tests call
//     EMClient.getInstance().disconnect(int error)
// which tells the connection listeners onDisconnected(error) on the caller's thread.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    private volatile String currentUser;
    private volatile EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private boolean debugMode;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /** Options are kept by nobody: the stand-in has nothing they switch. */
    public void init(Context context, EMOptions options) {
        currentUser = null;
        chatManager = new EMChatManager();
        connectionListeners.clear();
    }

    /**
     * Only stored; nothing here reads it, while the SDK switches its debug logging with it.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** Registers the account on the server; HyphenateException (USER_ALREADY_EXIST) when the name is taken. */
    public void createAccount(String username, String password) throws HyphenateException {
        if (passwords.putIfAbsent(username, password) != null) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exist: " + username);
        }
    }

    /**
     * Logs in with the password given at createAccount: onError with USER_NOT_FOUND or
     * USER_AUTHENTICATION_FAILED, else this account becomes the current user, the connection listeners are
     * told onConnected and then callback.onSuccess.
     */
    public void login(String username, String password, EMCallBack callback) {
        // The SDK logs in asynchronously and calls back from a worker thread. Here every callback
        // runs before login returns.
        String known = passwords.get(username);
        if (known == null) {
            callback.onError(EMError.USER_NOT_FOUND, "user not found: " + username);
        } else if (!known.equals(password)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "invalid password");
        } else {
            currentUser = username;
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
            callback.onSuccess();
        }
    }

    /** Ends the session at once; returns EMError.EM_NO_ERROR. */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return EMError.EM_NO_ERROR;
    }

    /** The logged-in account, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Test hook: the connection is lost with this EMError code; see the file header. */
    public void disconnect(int error) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
