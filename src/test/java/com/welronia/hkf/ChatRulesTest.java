/*
 * Robolectric tests cover the rules and failure paths around chat: history paging, time stamps and
 * read state, empty sends and the storage permission for images, the notification switch, and
 * connectivity broadcasts without a network. They reuse ChatJobsTest's helpers and open
 * ChatActivity directly with the intent extras it reads for peer account, id and name. Most tests
 * start with chatLogin so the chat client has a current user before messages are delivered. rows
 * leaves out the chat list's header item, so the counts here are messages only.
 */
package com.welronia.hkf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welronia.hkf.app.AppConfig;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.module.chat.ChatActivity;
import com.welronia.hkf.module.chat.ChatListActivity;
import com.welronia.hkf.module.mycenter.SettingActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.util.ChatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.welronia.hkf.ChatJobsTest.app;
import static com.welronia.hkf.ChatJobsTest.chatLogin;
import static com.welronia.hkf.ChatJobsTest.notifications;
import static com.welronia.hkf.ChatJobsTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths under chat, notifications and re-locating. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends AppTestSupport {


    /** The chat with peer as ChatActivity.toChat opens it from a screen other than the agent profile. */
    static ChatActivity openChat(String peer, String id, String name) {
        // The extras give the peer's chat account, the peer's id (which the right title button
        // later passes to the profile) and the name shown in the title.
        return Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class)
                .putExtra("toChatUsername", peer).putExtra("ID_CHAT_USERNAME", id)
                .putExtra("NAME_CHAT_USERNAME", name)).setup().get();
    }

    /** Rows of the chat below its header. */
    static int rows(ListView list) {
        // The adapter always has one header item before the messages, so a count of 21 means 20
        // message rows.
        return list.getAdapter().getCount() - 1;
    }

    @Test
    public void pullDownPagesOlderHistoryUntilAllLoaded() {
        chatLogin();
        // 45 stored messages give a first page of the newest 20, numbered 26 to 45, and leave 25
        // older ones for paging.
        for (int i = 1; i <= 45; i++) {
            receive("agent004", "4", "黄丽", "第" + i + "条");
        }
        waitFor(() -> true);
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        ListView rowsOfList = chats.findViewById(R.id.activity_chat_listview);
        rowsOfList.performItemClick(rowsOfList.getChildAt(0), 0, 0);
        ChatActivity chat = follow(chats, ChatActivity.class);
        ListView list = chat.findViewById(R.id.activity_chat_listview);
        android.view.View pull = chat.findViewById(R.id.activity_chat_refreshlayout);
        assertEquals(20, rows(list));
        assertEquals("第26条", ((EMTextMessageBody) ((EMMessage) list.getItemAtPosition(1)).getBody()).getMessage());
        // Each pull loads up to 20 older messages: 20 to 40, then the last 5 for 45, and the third
        // pull finds nothing more and leaves 45.
        int[] expected = {40, 45, 45};
        for (int count : expected) {
            list.setSelection(0); // scrolled back to the top, after the last pull's head has closed
            // Two idle seconds let the pull header close before the next drag, or the drag would
            // not start a new refresh.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Drags down from y 50 to y 900 on the refresh layout, which starts loading older
            // history.
            drag(pull, 100, 50, 100, 900);
            waitFor(() -> rows(list) == count);
        }
        assertEquals("已加载全部记录", toast());
        // Only one toast in all, so the "all loaded" message appears only on the pull that finds
        // nothing left.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("第1条", ((EMTextMessageBody) ((EMMessage) list.getItemAtPosition(1)).getBody()).getMessage());

        chat.findViewById(R.id.layout_titlebar_base_2_right).performClick();
        // Opened from the list and not from the profile, the right button opens the agent profile
        // with the peer's id and keeps the chat open.
        assertFalse(chat.isFinishing());
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(AgentServiceDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("4", profile.getStringExtra("ID"));
    }

    @Test
    public void chatShowsSidesTimesAndReadsWhatArrivesWhileOpen() {
        chatLogin();
        long start = System.currentTimeMillis() - 600000;
        // Times 10 minutes ago, 30 seconds after that and 5 minutes after that: the stamp is
        // hidden for the message only 30 seconds after the one before, and shown for the other
        // two.
        long[] times = {start, start + 30000, start + 300000};
        for (long time : times) {
            EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            m.setFrom("agent005");
            m.setMsgTime(time);
            m.addBody(new EMTextMessageBody("t" + time));
            EMClient.getInstance().chatManager().deliverIncoming(m);
        }
        ChatActivity chat = openChat("agent005", "5", "刘洋");
        ListView list = chat.findViewById(R.id.activity_chat_listview);
        waitFor(() -> true);
        boolean[] timeShown = {true, false, true};
        for (int i = 0; i < 3; i++) {
            // Child 0 is the header, so the message rows start at child 1; the left layout marks a
            // received message.
            android.view.View row = list.getChildAt(i + 1);
            assertEquals(timeShown[i], row.findViewById(R.id.item_chat_message_time).getVisibility() == android.view.View.VISIBLE);
            assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.item_chat_message_left_layout).getVisibility());
        }
        // Opening the chat marks what was stored as read.
        assertEquals(0, ChatUtil.getUnreadMsgCount("agent005"));

        receive("agent005", "5", "刘洋", "刚到的");
        waitFor(() -> rows(list) == 4);
        assertTrue(texts(list).contains("刚到的"));
        // A message that arrives while the chat is open is shown and marked read at once, so the
        // unread count stays at 0.
        assertEquals(0, ChatUtil.getUnreadMsgCount("agent005"));
    }

    @Test
    public void sendRefusesEmptyTextAndImagesNeedStoragePermission() {
        chatLogin();
        ChatActivity chat = openChat("agent006", "6", "赵敏");
        ListView list = chat.findViewById(R.id.activity_chat_listview);
        ((EditText) chat.findViewById(R.id.activity_chat_msg)).setText("   ");
        chat.findViewById(R.id.activity_chat_send).performClick();
        assertEquals("不能发送空消息！", toast());
        assertEquals(0, rows(list));
        assertNull(EMClient.getInstance().chatManager().getConversation("agent006"));

        chat.findViewById(R.id.activity_chat_img).performClick();
        assertEquals("选择图片需要您授权访问", toast());
        // Without storage permission the image button asks with request code 4, which the results
        // below answer.
        assertEquals(4, shadowOf(chat).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        chat.onRequestPermissionsResult(4, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您已禁止程序访问照片", toast());
        // Clears the queue so the peek below can only see the selector started by the granted
        // result.
        shadowOf(chat).clearNextStartedActivities();

        shadowOf(app()).grantPermissions(storage);
        chat.onRequestPermissionsResult(4, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // A cancelled selector result with no data adds no row and sends nothing.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertEquals(0, rows(list));
    }

    @Test
    public void notificationSwitchSilencesMessagesAndCountsUnread() {
        chatLogin();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first click turns message notifications off; both a chat message and a system notice
        // with TYPE "1" then post nothing.
        setting.findViewById(R.id.setting_msg_switch).performClick();
        receive("agent007", "7", "周强", "柳州有新盘");
        EMMessage deal = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        deal.setFrom("system");
        deal.addBody(new EMTextMessageBody("有客户咨询"));
        deal.setAttribute("TYPE", "1");
        EMClient.getInstance().chatManager().deliverIncoming(deal);
        waitFor(() -> true);
        assertEquals(0, notifications().size());

        setting.findViewById(R.id.setting_msg_switch).performClick();
        receive("agent007", "7", "周强", "价格实惠");
        waitFor(() -> notifications().size() == 1);
        // The count reads 2 because the message received while silenced was still counted as
        // unread.
        assertEquals("周强: [2条]价格实惠", notifications().getAllNotifications().get(0)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void connectivityBroadcastWithoutNetworkDoesNotLocate() {
        waitFor(() -> KFTApp.instance().isLocation);
        List<Intent> fixes = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fixes.add(intent);
            }
        }, new IntentFilter(AppConfig.ACTION_LOC_SUCCEED), Context.RECEIVER_NOT_EXPORTED);
        // With no active network, a connectivity broadcast must not start locating, so no success
        // broadcast arrives.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        assertTrue(fixes.isEmpty());
    }
}
