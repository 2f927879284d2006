/*
 * Wraps the Hyphenate chat client for this app. It keeps a chat account id and two flags
 * (registered, logged in) in KeyStoreUtil, and registers and logs that account in on a worker
 * thread. It also offers helpers to send text, image and command messages, count and mark unread
 * messages, page through history and attach profile data to conversations. initAccount is the
 * central step: loginAccount, logoutChangeUser and logoutTouristLogin each change the stored
 * state, log the client out, and then lead into it again. The logged-in flag read by isLogged is
 * set true only by a successful login callback. setConnectionListener keeps one static connection
 * listener registered, which shows toasts when the connection drops.
 */
package com.welronia.hkf.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.welronia.codebase.utils.DeviceInfoUtil;
import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.hkf.module.chat.ConversationBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 即时聊天工具类
 */
public class ChatUtil {
    /*** 环信账户 */
    public static final String EASEMOB_ACCOUNT = "easemob_account";
    /*** 登录密码 */
    public static final String EASEMOB_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
    /*** 是否注册 */
    public static final String EASEMOB_REGISTER = "easemob_register";
    /*** 是否登录 */
    public static final String EASEMOB_LOGIN = "easemob_login";
    /**
     * The listener last registered by setConnectionListener, kept so that the next call can remove
     * it before adding a new one.
     */
    public static EMConnectionListener connectionListener;

    /**
     * Returns the stored chat account. On first use it creates one from the device IMEI followed
     * by the current time in milliseconds and persists it, so later calls return the same value
     * until it is replaced. For example, IMEI "123" at time 1000 gives "1231000".
     */
    public static String getChatAccount(Context context){
        String chatAccount = KeyStoreUtil.getInstance(context).get(EASEMOB_ACCOUNT, null);
        if (chatAccount==null){
            chatAccount = DeviceInfoUtil.getImei(context)+System.currentTimeMillis();
            KeyStoreUtil.getInstance(context).put(EASEMOB_ACCOUNT,chatAccount);
        }
        return chatAccount;
    }

    /**
     * 请求登录后 登录环信
     */
    public static void loginAccount(Context context,String chatAccount){
        // Overwrites the stored account with the one passed in and marks it registered, so
        // initAccount skips createAccount. The logged-in flag stays false until the new login
        // succeeds.
        KeyStoreUtil.getInstance(context).put(EASEMOB_ACCOUNT,chatAccount);
        KeyStoreUtil.getInstance(context).put(EASEMOB_REGISTER,true);
        KeyStoreUtil.getInstance(context).put(EASEMOB_LOGIN,false);
        // The true argument asks the client to unbind the device token while logging the previous
        // account out.
        EMClient.getInstance().logout(true);
        initAccount(context,null);
    }

    /**
     * 初始化环信账户
     */
    public static void initAccount(final Context context, final EMCallBack callBack){
        // All client work runs on the pool thread because createAccount blocks on the network.
        // callBack is invoked from this thread or from the client's login callback, never posted
        // to the main thread.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String chatAccount = KeyStoreUtil.getInstance(context).get(EASEMOB_ACCOUNT, null);
                boolean register = KeyStoreUtil.getInstance(context).get(EASEMOB_REGISTER, false);
                KeyStoreUtil.getInstance(context).get(EASEMOB_LOGIN, false);
                // No stored account: generate one as getChatAccount does and reset both flags,
                // which forces the registration step below.
                if (chatAccount==null){
                    chatAccount = DeviceInfoUtil.getImei(context)+System.currentTimeMillis();

                    KeyStoreUtil.getInstance(context).put(EASEMOB_ACCOUNT,chatAccount);
                    register = false;
                    KeyStoreUtil.getInstance(context).put(EASEMOB_REGISTER,register);
                    KeyStoreUtil.getInstance(context).put(EASEMOB_LOGIN,false);
                    OutLoggerUtil.i("ChatUtil_initAccount","创建环信账户："+chatAccount);
                }
                // Registration is attempted only while the flag is false. A failure leaves it
                // false, so the next initAccount call retries createAccount for the same account.
                if (!register){
                    try {
                        EMClient.getInstance().createAccount(chatAccount, EASEMOB_PASSWORD);
                        register = true;
                        KeyStoreUtil.getInstance(context).put(EASEMOB_REGISTER,register);
                        OutLoggerUtil.i("ChatUtil_initAccount","环信注册成功："+chatAccount);
                    } catch (final HyphenateException e) {
                        e.printStackTrace();
                        OutLoggerUtil.e("ChatUtil_initAccount","环信注册失败："+chatAccount);
                    }
                }
                // Login is attempted only once registration is known to have succeeded, either now
                // or on an earlier run.
                if (register){
                    OutLoggerUtil.e("ChatUtil_initAccount","环信登录聊天服务器："+chatAccount);
                    EMClient.getInstance().login(chatAccount, EASEMOB_PASSWORD, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            KeyStoreUtil.getInstance(context).put(EASEMOB_LOGIN,true);
                            // Loads groups and conversations from local storage into memory so the
                            // chatManager queries in this class see existing history.
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            OutLoggerUtil.i("ChatUtil_initAccount","环信登录聊天服务器成功");
                            if (callBack!=null) {
                                callBack.onSuccess();
                            }
                        }
                        @Override
                        public void onProgress(int i, String s) {
                        }
                        @Override
                        public void onError(int i, String s) {
                            OutLoggerUtil.e("ChatUtil_initAccount","环信登录聊天服务器失败  code:"+i+"; message:"+s);
                            if (callBack!=null) {
                                callBack.onError(i, s);
                            }
                        }
                    });
                }else {
                    if (callBack!=null) {
                        // When registration failed, the caller receives the fixed code 4444 with a
                        // registration-failure message and no login is attempted.
                        callBack.onError(4444, "账号注册失败");
                    }
                }
            }
        });
    }

    /**
     * 是否登录
     * @return
     */
    public static boolean isLogged(Context context){
        // Reflects only the stored flag. It turns true on login success and false in loginAccount
        // or when a new account is generated; disconnects do not change it.
        return KeyStoreUtil.getInstance(context).get(EASEMOB_LOGIN, false);
    }

    /**
     * 异地登录 环信初始化登录
     * @param context
     * @param toChatUsername 环信username
     */
    public static void logoutChangeUser(final Context context, final String toChatUsername){
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, normally the main thread, and loginAccount then runs there.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loginAccount(context,toChatUsername);
            }
        };
        // Logs out on the pool thread, waits one second, then hands off to the handler, which logs
        // in as toChatUsername.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().logout(true);
                ThreadPoolUtil.sleep(1000);
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 游客登录 环信初始化登录
     * @param context
     */
    public static void logoutTouristLogin(final Context context){
        // The account is cleared before logging out; initAccount creates, registers and logs in a
        // new account when it finds none stored.
        KeyStoreUtil.getInstance(context).put(EASEMOB_ACCOUNT,null);
        // Same Looper requirement as in logoutChangeUser: initAccount is started from the thread
        // that called this method.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                initAccount(context,null);
            }
        };
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().logout(true);
                ThreadPoolUtil.sleep(1000);
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 设置环信连接状态监听
     * @param context
     */
    public static void setConnectionListener(Context context){
        // Removing the previous listener first keeps only one registered, so repeated calls do not
        // produce duplicate disconnect toasts.
        if (connectionListener!=null){
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        EMClient.getInstance().addConnectionListener(connectionListener=new ChatEMAConnectionListener(context));
    }

    /**
     * 环信消息状态监听
     */
    public static void addEMMessageListener(EMMessageListener msgListener){
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }
    public static void removeEMMessageListener(EMMessageListener msgListener){
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    /**
     * 发送文本消息
     * @param content
     * @param toChatUsername
     * @return
     */
    public static EMMessage sendMessageText(String content, String toChatUsername,
                                            String ID,String IMG,String NAME,EMCallBack emCallBack){
        //定义消息：arg1-消息内容  arg2-对方账户
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        message.setChatType(EMMessage.ChatType.Chat);
        // The sender's id, avatar and name travel as message attributes;
        // bindingChatUserConversation(EMMessage) reads them back under the same keys, defaulting
        // to empty strings.
        message.setAttribute("ID",ID);
        message.setAttribute("IMG",IMG);
        message.setAttribute("NAME",NAME);
        //消息状态监听
        message.setMessageStatusCallback(emCallBack);
        // sendMessage returns at once; delivery success or failure is reported to emCallBack, so
        // the returned message can be displayed right away.
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * Works like sendMessageText but for an image file. The false argument sends a compressed
     * image rather than the original, and the local path is also kept in the IMAGE_PATH attribute.
     */
    public static EMMessage sendMessageImage(String imagePath, String toChatUsername,
                                             String ID,String IMG,String NAME,EMCallBack emCallBack){
        //定义消息：arg1-图片路径  arg2-默认false  arg3-对方账户
        EMMessage message = EMMessage.createImageSendMessage(imagePath,false, toChatUsername);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute("ID",ID);
        message.setAttribute("IMG",IMG);
        message.setAttribute("NAME",NAME);
        message.setAttribute("IMAGE_PATH",imagePath);
        //消息状态监听
        message.setMessageStatusCallback(emCallBack);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * 发送动作消息
     * @param action 透传消息的动作
     */
    public static void sendMessageAction(String action,String toChatUsername) {
        //创建一条透传消息
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // A command message carries only the action string. The recipient is set through
        // setReceipt here, whereas the text and image helpers pass it to the factory method.
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        //设置接收方
        cmdMsg.setReceipt(toChatUsername);
        //设置消息体
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.addBody(cmdBody);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * 获取会话未读消息数
     * @param toChatUsername
     * @return
     */
    public static int getUnreadMsgCount(String toChatUsername){
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername);
        // A user with no conversation yet counts as 0 unread messages.
        return conversation == null ? 0 : conversation.getUnreadMsgCount();
    }

    /**
     * 标记某会话所有消息为已读
     * @param toChatUsername
     */
    public static void markAllMessagesAsRead(String toChatUsername) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername);
        if (conversation!=null){
            //把此会话的未读数置为0
            conversation.markAllMessagesAsRead();
        }

    }

    /**
     * 标记某会话的某条消息为已读
     * @param toChatUsername
     */
    public static void markMessageAsRead(String toChatUsername,String messageId) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername);
        if (conversation!=null){
            //把该消息id设置为已读
            conversation.markMessageAsRead(messageId);
        }

    }

    /**
     * 获取所有未读消息数目
     * @return
     */
    public static int getAllUnreadMsgsCount() {
        // Sum of unread counts across all conversations known to the chat manager.
        return EMClient.getInstance().chatManager().getUnreadMsgsCount();
    }

    /**
     * 获取某会话，某条消息之后的count条消息列表
     * @param toChatUsername 环信username
     * @param startMsgId 从startMsgId消息之后开始 获取几条消息；null：获取所有聊天记录
     * @param pagesize 页面条数
     * @return
     */
    public static List<EMMessage> getMessages(String toChatUsername, String startMsgId, int pagesize){
        // Returns null when no conversation can be found. With startMsgId null it returns the
        // conversation's in-memory messages; otherwise it returns up to pagesize older messages
        // loaded from the database before startMsgId.
        List<EMMessage> emMessages = null;
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername);
        if (conversation==null){
            // The fallback matches on the last message's sender or receiver and always returns all
            // in-memory messages, ignoring startMsgId and pagesize.
            conversation = findEMConversation(toChatUsername);//根据最后一条消息的收发方查找会话
            if (conversation!=null){
                emMessages = conversation.getAllMessages();
            }
        }else {
            if (startMsgId==null){//从最新的开始获取聊天记录
                emMessages = conversation.getAllMessages();
            }else {//从startMsgId的前面开始获取聊天记录 -- 末尾条消息最新
                emMessages = conversation.loadMoreMsgFromDB(startMsgId, pagesize);
            }
        }
        return emMessages;
    }

    /**
     * Scans every conversation and returns the first whose last message was sent by or to
     * toChatUsername, or null if none match. Conversations without a last message are skipped.
     * When several match, the map's iteration order decides which one is returned.
     */
    public static EMConversation findEMConversation(String toChatUsername){
        EMConversation conversation = null;
        Map<String, EMConversation> maps = EMClient.getInstance().chatManager().getAllConversations();
        Set<String> keys = maps.keySet();
        for (String key:keys) {
            conversation = maps.get(key);
            if (conversation.getLastMessage()!=null
                    &&(TextUtils.equals(conversation.getLastMessage().getFrom(), toChatUsername)
                    ||TextUtils.equals(conversation.getLastMessage().getTo(), toChatUsername))){
                break;
            }else {
                // Reset so that a non-matching conversation left from the final iteration is not
                // returned after the loop.
                conversation = null;
            }
        }
        return conversation;
    }


    /**
     * 删除该会话
     * @param username
     */
    public static void deleteConversation(String username) {
        // The true argument also deletes the stored messages of that conversation.
        EMClient.getInstance().chatManager().deleteConversation(username, true);
    }

    /**
     * 给某个聊天用户绑定 id、name、head
     * @param toChatUsername
     * @param id
     * @param name
     * @param head
     */
    public static void bindingChatUserConversation(String toChatUsername,String id,String name,String head) {
        // The true argument creates the conversation if it does not exist, so a profile can be
        // bound before any message is exchanged.
        EMConversation emConversation = EMClient
                .getInstance()
                .chatManager()
                .getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
        if (emConversation!=null) {
            ConversationBean conversationBean = new ConversationBean();
            conversationBean.id=id;
            conversationBean.name=name;
            conversationBean.head=head;
            // The profile is stored as Gson JSON in the conversation's ext field, replacing any
            // earlier value.
            emConversation.setExtField(new Gson().toJson(conversationBean));
        }
    }

    /**
     * 给某个聊天用户绑定 id、name、head
     * @param message
     */
    public static void bindingChatUserConversation(EMMessage message) {
        // The conversation is looked up by message.getFrom(), so for a received message this binds
        // the sender's profile taken from the message's ID, NAME and IMG attributes.
        EMConversation emConversation = EMClient
                .getInstance()
                .chatManager()
                .getConversation(message.getFrom(), EMConversation.EMConversationType.Chat, true);
        if (emConversation!=null) {
            ConversationBean conversationBean = new ConversationBean();
            conversationBean.id=message.getStringAttribute("ID","");
            conversationBean.name=message.getStringAttribute("NAME","");
            conversationBean.head=message.getStringAttribute("IMG","");
            emConversation.setExtField(new Gson().toJson(conversationBean));
        }
    }

    public static void bindingChatUserConversationTo(EMMessage message,String ID,String NAME,String IMG) {
        EMConversation emConversation = EMClient
                .getInstance()
                .chatManager()
                .getConversation(message.getFrom(), EMConversation.EMConversationType.Chat, true);
        if (emConversation!=null) {
            ConversationBean conversationBean = new ConversationBean();
            conversationBean.id=message.getStringAttribute("ID","");
            conversationBean.name=message.getStringAttribute("NAME","");
            conversationBean.head=message.getStringAttribute("IMG","");
        }
    }

    /**
     * Reports disconnect reasons as toasts. The handler field binds to the Looper of the thread
     * that constructs the listener, so setConnectionListener must be called on a thread that has
     * one, normally the main thread.
     */
    public static class ChatEMAConnectionListener implements EMConnectionListener {
        private Context context;
        public ChatEMAConnectionListener(Context context) {
            this.context = context;
        }
        private Toast toast;
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cancelling the previous toast replaces it rather than queueing, so rapid
                // disconnects show only the latest text.
                if (toast!=null){
                    toast.cancel();
                }
                toast = Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        public void showToast(String content){
            // obtainMessage(0, content) puts the text in msg.obj, which handleMessage turns into
            // the toast.
            handler.sendMessage(handler.obtainMessage(0,content));
        }
        @Override
        public void onConnected() {
        }
        /**
         * 当前连接状态改变监听
         */
        @Override
        public void onDisconnected(int error) {
            if (error == EMError.USER_REMOVED) {
                showToast("聊天账号被移除");
            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                showToast("聊天账号在其他设备登录");
            } else {
                // Errors other than removal or login on another device produce a toast only when
                // the device has no network; otherwise nothing is shown.
                if (!NetUtils.hasNetwork(context)) {
                    showToast("当前网络不可用");
                }
            }
        }
    }

}
