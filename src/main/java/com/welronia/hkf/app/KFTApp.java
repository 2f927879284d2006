/*
 * Application entry point that keeps app-wide state in statics: the instance itself, the current
 * city, the last location fix and the logged-in user. onCreate stores the instance and starts the
 * map SDK and crash reporting. Then, in the main process only, it asks for one location fix and
 * sets up the chat client. Received chat messages go from the chat listener to a Handler, which
 * turns them into system notifications that open either the chat list or an agent service detail
 * screen. The static user helpers fall back to the JSON saved through KeyStoreUtil when no user is
 * cached in memory.
 */
package com.welronia.hkf.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.welronia.codebase.application.CodeBaseApplication;
import com.welronia.codebase.utils.DeviceInfoUtil;
import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.City;
import com.welronia.hkf.bean.User;
import com.welronia.hkf.module.chat.ChatActivity;
import com.welronia.hkf.module.chat.ChatListActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.util.BaiduMapUtil;
import com.welronia.hkf.util.ChatUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class KFTApp extends CodeBaseApplication {

    /**
     * Set in onCreate. saveUser, getLoginUser and toLogin check it for null, so before onCreate
     * they do nothing or return null.
     */
    private static KFTApp app;
    public static final String USER_SAVE = "user_save";
    /**
     * Starts as City.getDefault() from the static block below, and since it is public any code may
     * replace it.
     */
    public static City current_city;
    /**
     * Null both before the first fix and after a failed one; isLocation tells those two cases
     * apart.
     */
    public LatLng CUR_LATLNG;
    /**
     * Becomes true on the first location callback, whether or not a usable fix came back.
     */
    public boolean isLocation = false;

    static {
        current_city = City.getDefault();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OutLoggerUtil.d(this, "KFTApp:onCreate");
        // Assigned first so that instance() and the static helpers work for the rest of onCreate.
        app = this;
        SDKInitializer.initialize(this);
        CrashReport.initCrashReport(this);

        //获取当前进程id
        int pid = android.os.Process.myPid();
        //获取当前进程名
        String processName = DeviceInfoUtil.getProcessName(this, pid);
        OutLoggerUtil.d(this, "KFTApp:onCreate:processName:" + processName);

        // 只在主进程中初始化定位和EaseUI
        if (processName != null && processName.equals(getPackageName())) {
            startLoc();
            //初始化Im
            initEaseMob();
        }
    }

    /**
     * Initializes the chat client with automatic acceptance of invitations turned off, then hands
     * it to ChatUtil. The msgListener added here is the one removed in onTerminate.
     */
    private void initEaseMob() {
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);//toggle whether accept invitation automatically
        EMClient.getInstance().init(this, options);//init model in application
        EMClient.getInstance().setDebugMode(false);//disable debug model
        ChatUtil.setConnectionListener(this);
        ChatUtil.initAccount(this, null);
        ChatUtil.addEMMessageListener(msgListener);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ChatUtil.removeEMMessageListener(msgListener);
    }

    /**
     * Requests a single fix: the listener stops the client on its first callback, records the
     * result in CUR_LATLNG and broadcasts ACTION_LOC_SUCCEED with the position, or null, under the
     * extra "CUR_LATLNG". Each call creates a new client.
     */
    public void startLoc() {
        final LocationClient mLocClient = new LocationClient(this);
        mLocClient.setLocOption(new BaiduMapUtil.Builder().build());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                mLocClient.stop();
                isLocation = true;
                // A result without a location description counts as failed, so CUR_LATLNG is null
                // even if coordinates were returned.
                if (bdLocation != null && bdLocation.getLocationDescribe() != null) {
                    CUR_LATLNG = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                } else {
                    CUR_LATLNG = null;
                }
                Intent intent = new Intent(AppConfig.ACTION_LOC_SUCCEED);
                intent.putExtra("CUR_LATLNG", CUR_LATLNG);
                sendBroadcast(intent);
            }
        });
        mLocClient.start();
    }

    public static KFTApp instance() {
        return app;
    }

    /**
     * In-memory copy of the user. It stays null until saveUser runs in this process, because
     * getLoginUser never fills it.
     */
    private static User static_user;

    //保存用户
    public static void saveUser(User user) {
        if (app != null) {
            static_user = user;
            KeyStoreUtil.getInstance(app).put(USER_SAVE, new Gson().toJson(user));
        }
    }

    //获取登录用户
    public static User getLoginUser() {
        User user = null;
        if (static_user != null) {
            user = static_user;
        } else if (app != null) {
            String user_json = KeyStoreUtil.getInstance(app).get(USER_SAVE, null);
            if (user_json != null) {
                user = new Gson().fromJson(user_json, User.class);
            }
        }
        return user;
    }

    public static String getSessionId() {
        User user = getLoginUser();
        return user != null ? user.getSessionId() : null;
    }

    //判断是否登录
    public static boolean isLogged() {
        return getSessionId() != null;
    }

    /**
     * Only onMessageReceived acts. It posts the batch to handler as what 1, so the notification
     * work runs on the handler's looper thread rather than on the thread the callback arrives on.
     */
    private static EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            handler.sendMessage(handler.obtainMessage(1, messages));
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };

    /**
     * Created without a Looper argument, so it binds to the thread that initializes this class.
     * Among messages without a TYPE attribute, only the last one in a batch can raise or clear a
     * chat notice; every message that has TYPE raises its own service notice.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<EMMessage> messages = (List<EMMessage>) msg.obj;

            if (messages != null && messages.size() > 0 && messages.get(messages.size() - 1) != null) {
                ChatUtil.bindingChatUserConversation(messages.get(messages.size() - 1));
                EMMessage msg_last = messages.get(messages.size() - 1);
                // TYPE is read with the default "NULL", so a missing attribute and the literal
                // string "NULL" are treated alike.
                if (TextUtils.equals(msg_last.getStringAttribute("TYPE", "NULL"), "NULL")) {
                    // While the current activity is a ChatActivity, the sender's notice is removed
                    // instead of posted; the id matches the one sendNotification gives chat
                    // notices.
                    if (app != null && app.currentActivity != null && app.currentActivity instanceof ChatActivity) {
                        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(msg_last.getFrom().hashCode());
                    } else if (KeyStoreUtil.getInstance(app).get(AppConfig.KEYSTORE_MSG_SWITCH, true)) {
                        sendNotification(app, msg_last, false);
                    }
                }
            }

            for (EMMessage message : messages) {
                OutLoggerUtil.i("MSG", "" + message.toString());
                OutLoggerUtil.i("ID", "" + message.getStringAttribute("ID", ""));
                OutLoggerUtil.i("NAME", "" + message.getStringAttribute("NAME", ""));
                OutLoggerUtil.i("TYPE", "" + message.getStringAttribute("TYPE", "111111111111111"));

                if (!TextUtils.equals(message.getStringAttribute("TYPE", "NULL"), "NULL")) {
                    if (KeyStoreUtil.getInstance(app).get(AppConfig.KEYSTORE_MSG_SWITCH, true)) {
                        sendNotification(app, message, true);
                    }
                }
            }
        }
    };

    /**
     * With deal true it builds a service notice that opens AgentServiceDetailActivity, adding the
     * message's ID extra when that is non-empty; with deal false it builds a chat notice that
     * opens ChatListActivity. Text messages show their body, and any other type shows the image
     * placeholder.
     */
    private static void sendNotification(Context context, EMMessage message, boolean deal) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;
        if (deal) {
            intent = new Intent(context, AgentServiceDetailActivity.class);
        } else {
            intent = new Intent(context, ChatListActivity.class);
        }
        if (deal) {
            String ID = message.getStringAttribute("ID", "");
            if (ID.length() > 0) {
                intent.putExtra("ID", ID);
            }
        }
        // Each agent's notice has its own request code, so it keeps its own ID extra; chat notices
        // share code 0, as they all open the chat list.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                deal ? message.getStringAttribute("ID", "").hashCode() : 0, intent, 0);

        String appName = context.getResources().getString(R.string.app_name);
        // The sender label falls back to the agent title when NAME is missing; for example, text
        // "hi" with no NAME gives the ticker "经纪人: hi".
        String MSG_NAME = message.getStringAttribute("NAME", "经纪人") + ": ";
        String MSG_CONT;
        if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody emTextMessageBody = (EMTextMessageBody) message.getBody();
            MSG_CONT = emTextMessageBody.getMessage();
        } else {
            MSG_CONT = "[图片]";
        }
        String msgnumber = ChatUtil.getUnreadMsgCount(message.getFrom()) + "";
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(MSG_NAME + MSG_CONT)
                .setContentTitle(appName)
                .setContentText((deal ? "" : MSG_NAME + "[" + msgnumber + "条]") + MSG_CONT)
                .setContentIntent(pendingIntent)
                .getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Chat notices use the sender's hashCode as id, so each sender keeps one notice that later
        // messages replace. Service notices use currentTimeMillis % 100000: for example 123456789
        // gives 56789, and the ids cycle through 0 to 99999 every 100 seconds.
        manager.notify(deal ? (int) (System.currentTimeMillis() % 100000) : message.getFrom().hashCode(), notification);
    }

    /**
     * Opens login through LoginActivity.login with the application context, and does nothing
     * before onCreate.
     */
    public static void toLogin() {
        if (app != null) {
            LoginActivity.login(app);
        }
    }

}
