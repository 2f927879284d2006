/*
 * Robolectric tests drive the app's chat flows from start to finish: the chat login the
 * application starts, sending text and an image to an agent, the conversation list,
 * incoming-message notifications, disconnect toasts and locating again on a connectivity
 * broadcast. The static helpers here (app, chatLogin, receive, notifications) are also imported by
 * ChatRulesTest. Each chat test first waits in chatLogin, so the chat client has a current user
 * before any message is delivered or read. Messages are pushed in through deliverIncoming with ID
 * and NAME attributes, and the tests then expect that name and id on screens and in notifications.
 */
package com.welronia.hkf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welronia.hkf.app.AppConfig;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.chat.ChatActivity;
import com.welronia.hkf.module.chat.ChatListActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.module.mycenter.SettingActivity;
import com.welronia.hkf.module.project.SeePicActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.util.ChatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with agents (J17), its notifications and re-locating when the network returns (J1). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTestSupport {

    /**
     * The Robolectric application, which gives the tests system services, permission grants and
     * broadcasts.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }


    /** Waits for the device's chat login that KFTApp starts, and returns the account. */
    static String chatLogin() {
        // Both checks are needed: ChatUtil's logged flag alone could pass while getCurrentUser is
        // still null, and the method would then return null.
        waitFor(() -> ChatUtil.isLogged(app()) && EMClient.getInstance().getCurrentUser() != null);
        return EMClient.getInstance().getCurrentUser();
    }

    /** A text from peer, delivered as the chat server would. */
    static EMMessage receive(String peer, String id, String name, String text) {
        // Builds a received text message with the peer as sender and ID and NAME attributes for
        // the peer's id and display name. It is handed straight to the chat manager, so the app's
        // listeners react just as they would to a live message.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(peer);
        m.addBody(new EMTextMessageBody(text));
        m.setAttribute("ID", id);
        m.setAttribute("NAME", name);
        m.setAttribute("IMG", "");
        EMClient.getInstance().chatManager().deliverIncoming(m);
        return m;
    }

    static String title(android.app.Activity a) {
        return text(a, R.id.layout_titlebar_base_2_title);
    }

    static ShadowNotificationManager notifications() {
        // Shadow of the notification manager, so tests can look up a posted notification by id and
        // count or list everything that has been posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void guestChatAccountAtStartSwitchesOnLoginAndBackOnLogout() throws Exception {
        // Account the chat client logs in with at startup, before any app user has logged in.
        String guest = chatLogin();
        assertEquals(ChatUtil.getChatAccount(app()), guest);

        Seed.User user = newUser("abc123");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user.mobile, user.password);
        // Chat login switches asynchronously after the app login, so the test polls until the
        // seeded user's chatAccount is the current chat user.
        waitFor(() -> user.chatAccount.equals(EMClient.getInstance().getCurrentUser()));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_logout_layout).performClick();
        // After logout the app must be logged out while chat is logged in again, which shows that
        // the chat side logs back in on its own.
        waitFor(() -> !KFTApp.isLogged() && ChatUtil.isLogged(app()) && EMClient.getInstance().getCurrentUser() != null);
        String tourist = EMClient.getInstance().getCurrentUser();
        // The new account differs from both the startup guest and the logged-out user, so each
        // logout gets a fresh account instead of reusing either of them.
        assertNotEquals(guest, tourist);
        assertNotEquals(user.chatAccount, tourist);
        assertEquals(ChatUtil.getChatAccount(app()), tourist);
    }

    @Test
    public void chatWithAgentFromProfile() throws Exception {
        chatLogin();
        // Writes a 40x30 PNG into the public Pictures folder so the image selector has a picture
        // to show at position 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "room.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With storage permission granted, the image button opens the selector straight away;
        // ChatRulesTest covers the path that asks for permission.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AgentServiceDetailActivity profile = Robolectric.buildActivity(AgentServiceDetailActivity.class,
                new Intent(app(), AgentServiceDetailActivity.class).putExtra("ID", "1")).setup().get();
        // The agent's name loads asynchronously, so the chat button is clicked only after the
        // profile shows it.
        waitFor(() -> "李四".equals(((TextView) profile.findViewById(R.id.agent_service_detail_name)).getText().toString()));
        profile.findViewById(R.id.agent_service_detail_chat).performClick();
        ChatActivity chat = follow(profile, ChatActivity.class);
        assertEquals("李四", title(chat));

        ((EditText) chat.findViewById(R.id.activity_chat_msg)).setText("请问还有三房吗");
        chat.findViewById(R.id.activity_chat_send).performClick();
        ListView list = chat.findViewById(R.id.activity_chat_listview);
        waitFor(() -> true);
        assertTrue(texts(list).contains("请问还有三房吗"));
        // The profile with ID "1" chats with account agent001, so that conversation holds the text
        // just sent.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("agent001").getLastMessage();
        // No app user is logged in, so the message carries the guest display name and an empty ID.
        assertEquals("游客", sent.getStringAttribute("NAME", null));
        assertEquals("", sent.getStringAttribute("ID", null));

        chat.findViewById(R.id.activity_chat_img).performClick();
        // The selector request is peeked and not consumed, so the same intent can be answered with
        // receiveResult once the selector has set its result.
        Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
        MultiImageSelectorActivity selector = follow(chat, MultiImageSelectorActivity.class);
        ListView images = selector.findViewById(android.R.id.list);
        images.performItemClick(images.getChildAt(0), 0, 0);
        shadowOf(chat).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // Three adapter items: the header row, the sent text and the image, so child 2 is the
        // image row.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View image = list.getChildAt(2).findViewById(R.id.item_chat_message_right_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(EMMessage.Type.IMAGE, EMClient.getInstance().chatManager().getConversation("agent001").getLastMessage().getType());
        image.performClick();
        follow(chat, SeePicActivity.class);

        // Opened from the profile, the right title button finishes the chat; ChatRulesTest shows
        // that the same button opens the profile when the chat comes from the list.
        chat.findViewById(R.id.layout_titlebar_base_2_right).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void chatListFromMainOpensClearsAndSwipeDeletes() {
        chatLogin();
        // Two unread messages from one peer, so the list row shows the count 2 and the title reads
        // "消息(2)".
        receive("agent002", "2", "王芳", "在吗");
        receive("agent002", "2", "王芳", "房子还在");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_title_msg).performClick();
        ActivityController<ChatListActivity> controller = Robolectric.buildActivity(ChatListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ChatListActivity chats = controller.get();
        ListView list = chats.findViewById(R.id.activity_chat_listview);
        waitFor(() -> true);
        List<String> row = texts(list.getChildAt(0));
        assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("王芳", "房子还在", "2")));
        assertEquals("消息(2)", title(chats));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Pausing here and resuming after the chat runs the list's onResume again, and that is
        // what refreshes the row with the message just sent.
        controller.pause();
        ChatActivity chat = follow(chats, ChatActivity.class);
        assertEquals("王芳", title(chat));
        ((EditText) chat.findViewById(R.id.activity_chat_msg)).setText("还在就好");
        chat.findViewById(R.id.activity_chat_send).performClick();
        chat.findViewById(R.id.layout_titlebar_base_2_left).performClick();
        controller.resume();
        waitFor(() -> true);
        row = texts(list.getChildAt(0));
        // The row now shows the sent text with the own-side prefix, and the unread count is gone,
        // so the title has no count either.
        assertTrue(row.toString(), row.contains("我：还在就好") && !row.contains("2"));
        assertEquals("消息", title(chats));

        // A drag from near the right edge to the left, at the row's vertical middle, swipes the
        // row open to show its delete button.
        drag(list, list.getWidth() - 10, list.getChildAt(0).getHeight() / 2, 10, list.getChildAt(0).getHeight() / 2);
        viewWithText(list, "删除").performClick();
        waitFor(() -> true);
        assertEquals(0, list.getAdapter().getCount());
        // Deleting drops both the adapter row and the stored conversation, and the now empty list
        // shows a toast.
        assertNull(EMClient.getInstance().chatManager().getConversation("agent002"));
        assertEquals("暂无消息", toast());
    }

    @Test
    public void incomingMessagesPostNotifications() throws InterruptedException {
        chatLogin();
        receive("agent003", "3", "陈刚", "新盘开了");
        // Notification ids are the peer account's hashCode, so each peer has one notification that
        // later messages replace.
        waitFor(() -> notifications().getNotification("agent003".hashCode()) != null);
        Notification n = notifications().getNotification("agent003".hashCode());
        // The text combines the sender's NAME, the unread count in brackets and the last message.
        assertEquals("陈刚: [1条]新盘开了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatListActivity.class.getName(), open.getComponent().getClassName());

        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, open).setup().get();
        ListView list = chats.findViewById(R.id.activity_chat_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        follow(chats, ChatActivity.class);
        receive("agent003", "3", "陈刚", "您看看");
        // Once the chat with agent003 is open, a new message from it removes that peer's
        // notification instead of updating it.
        waitFor(() -> notifications().getNotification("agent003".hashCode()) == null);

        // each agent notice opens its own agent
        for (String id : new String[]{"3", "5"}) {
            EMMessage deal = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            deal.setFrom("system");
            deal.addBody(new EMTextMessageBody("有客户咨询"));
            deal.setAttribute("TYPE", "1");
            deal.setAttribute("ID", id);
            // The size is taken before each delivery, so the wait detects the new notice even
            // while earlier ones are still posted.
            int before = notifications().size();
            EMClient.getInstance().chatManager().deliverIncoming(deal);
            waitFor(() -> notifications().size() > before);
            Thread.sleep(2); // the notices' ids are taken from the clock
        }
        List<String> agents = new ArrayList<>();
        for (Notification each : notifications().getAllNotifications()) {
            Intent tapped = shadowOf(each.contentIntent).getSavedIntent();
            // Only notices that open the agent profile are collected; chat notices open the chat
            // list.
            if (tapped.getComponent().getClassName().equals(AgentServiceDetailActivity.class.getName())) {
                agents.add(tapped.getStringExtra("ID"));
            }
        }
        // Sorting keeps the assertion independent of the order in which notifications are listed.
        Collections.sort(agents);
        assertEquals("[3, 5]", agents.toString());
    }

    @Test
    public void connectionLossShowsToasts() {
        chatLogin();
        EMClient.getInstance().disconnect(EMError.USER_REMOVED);
        // Each disconnect code has its own toast text, and the test waits for it because the
        // callback runs asynchronously.
        waitFor(() -> "聊天账号被移除".equals(toast()));
        EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        waitFor(() -> "聊天账号在其他设备登录".equals(toast()));
        EMClient.getInstance().disconnect(2); // a network error while the network is there: no toast
        waitFor(() -> true);
        // Two toasts in all shows that code 2 produced none while a network was active.
        assertEquals(2, ShadowToast.shownToastCount());
        // With no active network, the same code 2 now brings the network-unavailable toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EMClient.getInstance().disconnect(2); // a network error
        waitFor(() -> "当前网络不可用".equals(toast()));
    }

    @Test
    public void networkBackLocatesAgain() {
        // The property is saved so the finally block can restore it or clear it.
        String before = System.getProperty("hkf.location");
        // Location fix given as "latitude,longitude", as the latitude assertion below shows.
        System.setProperty("hkf.location", "22.81,108.37");
        try {
            // Waits for KFTApp's isLocation flag before listening, so the one fix counted comes
            // from the connectivity broadcast.
            waitFor(() -> KFTApp.instance().isLocation);
            List<Intent> fixes = new ArrayList<>();
            app().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    fixes.add(intent);
                }
            }, new IntentFilter(AppConfig.ACTION_LOC_SUCCEED), Context.RECEIVER_NOT_EXPORTED);
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Exactly one success broadcast follows a connectivity change while the network is up.
            waitFor(() -> fixes.size() == 1);
            assertEquals(22.81, KFTApp.instance().CUR_LATLNG.latitude, 1e-9);
        } finally {
            if (before == null) System.clearProperty("hkf.location"); else System.setProperty("hkf.location", before);
        }
    }
}
