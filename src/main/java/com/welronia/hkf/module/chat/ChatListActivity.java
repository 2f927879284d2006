/*
 * Shows the user's chat conversations from the Hyphenate chat SDK, one row per conversation that
 * holds at least one message, with a left-swipe delete button. refreshData rebuilds a fresh list
 * of ConversationBean rows from every loaded conversation and hands it to the adapter, and the
 * title shows the total unread count. The list is rebuilt in onResume, after a swipe delete, and
 * through refreshMsgs whenever the message listener fires; that listener is registered only
 * between onStart and onStop. Tapping a row opens ChatActivity with the account on the other side
 * of the conversation's last message.
 */
package com.welronia.hkf.module.chat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.module.adapter.ChatConversationAdapter;
import com.welronia.hkf.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatListActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener {
	private SwipeMenuListView swipeMenuListView;
	private List<ConversationBean> datas;
	private ChatConversationAdapter adapter;
	private Map<String, EMConversation> conversationMap;
	/**
	 * Builds the single swipe button, so its index is always 0, and that index is what
	 * onMenuItemClick handles as delete.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x4A,
					0x19)));
			// The width is converted through dp2Px so the button keeps the same physical size on
			// any screen density.
			deleteItem.setWidth(dp2Px(90));
			deleteItem.setTitle("删除");
			deleteItem.setTitleSize(16);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		setTitleBar(getString(R.string.common_back), "消息", null, getDrawable1(R.drawable.common_btn_back_nor), null);
		getIntentData();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_titlebar_base_2_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void getIntentData() {
		
	}

	private void initView() {
		swipeMenuListView = $(R.id.activity_chat_listview);
		swipeMenuListView.setAdapter(adapter = new ChatConversationAdapter(this));
		swipeMenuListView.setOnItemClickListener(this);
		swipeMenuListView.setMenuCreator(creator);
		swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		swipeMenuListView.setOnMenuItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		// With no unread messages the title is the plain "消息"; with 3 unread it becomes "消息(3)".
		if (ChatUtil.getAllUnreadMsgsCount() == 0) {
			setTitleText("消息");
		}else{
			setTitleText("消息(" + ChatUtil.getAllUnreadMsgsCount() + ")");
		}
	}

	/**
	 * Rows are rebuilt from scratch on every call, never patched, so a deleted or newly arrived
	 * conversation shows up correctly without any per-row bookkeeping.
	 */
	private void refreshData() {
		EMClient.getInstance().chatManager().loadAllConversations();
		conversationMap = EMClient.getInstance().chatManager().getAllConversations();
		datas = new ArrayList<ConversationBean>();
		for (String name : conversationMap.keySet()) {
			EMConversation conversation = conversationMap.get(name);
			// Conversations with no messages are skipped because every field below is read from
			// the last message.
			if (conversation.getAllMessages().size() == 0) {
				continue;
			}else{
				EMMessage message = conversation.getLastMessage();
				ConversationBean conversationBean = null;
				String extfield = conversation.getExtField();
				// A JSON ext field takes priority for id, name and head; if it is absent or parses
				// to null, those values come from the last message's NAME and IMG attributes
				// instead.
				if (extfield != null) {
					conversationBean = new Gson().fromJson(extfield, ConversationBean.class);
				}
				if (conversationBean == null) {
					conversationBean = new ConversationBean();
					conversationBean.id = conversation.conversationId();
					conversationBean.name = getAttribute(message, "NAME");
					conversationBean.head = getAttribute(message, "IMG");
				}
				// Count, time, conversation and content are set on every row, even one parsed from
				// the ext field, so any stale values stored in that JSON are overwritten.
				conversationBean.count = conversation.getUnreadMsgCount();
				System.out.println(conversationBean + "    " + message );
				conversationBean.time = StringUtil.getFormatTime(message.getMsgTime(), "MM-dd HH:mm");
				conversationBean.conversation = conversation;
				// Any body that is not text is shown as "[图片]".
				if (message.getBody() != null && message.getBody() instanceof EMTextMessageBody ) {
					EMTextMessageBody emTextMessageBody = (EMTextMessageBody) message.getBody();
					conversationBean.content = emTextMessageBody.getMessage();
				}else{
					conversationBean.content = "[图片]";
				}
				// Messages sent from the current chat account get the "我：" prefix.
				if (TextUtils.equals(message.getFrom(), ChatUtil.getChatAccount(this))) {
					conversationBean.content = "我：" + conversationBean.content;
				}
				datas.add(conversationBean);
			}
		}
		// An empty result still replaces the adapter data, so a toast shows and the list clears.
		if (datas.size() == 0) {
			showToast("暂无消息");
		}
		adapter.setData(datas);
		
	}

	/**
	 * The string "null" is the default, so a missing attribute and one whose value is literally
	 * "null" both return null.
	 */
	private String getAttribute(EMMessage message,String key) {
		String attribute = message.getStringAttribute(key, "null");
		if(TextUtils.equals(attribute, "null")){
			attribute = null;
		}
		return attribute;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The peer is whichever side of the last message is not the current account: if that
		// message was addressed to me, the sender is used, otherwise the recipient. A conversation
		// with no last message opens nothing.
		ConversationBean conversationBean = adapter.getItem(position);
		EMConversation conversation = conversationBean.conversation;
		EMMessage message = conversation.getLastMessage();
		if(message != null){
			if(TextUtils.equals(message.getTo(), ChatUtil.getChatAccount(this))){
				ChatActivity.toChat(this, message.getFrom(), conversationBean.id, conversationBean.name, conversationBean.head);
			}else{
				ChatActivity.toChat(this, message.getTo(), conversationBean.id, conversationBean.name, conversationBean.head);
			}
		}
		
	}
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
			case 0:
				// After the delete, the list and title are rebuilt so that the stale row and its
				// unread count disappear.
				ChatUtil.deleteConversation(adapter.getItem(position).conversation.getUserName());
				refreshData();
				if (ChatUtil.getAllUnreadMsgsCount() == 0) {
					setTitleText("消息");
				}else{
					setTitleText("消息(" + ChatUtil.getAllUnreadMsgsCount() + ")");
				}
				break;

			default:
				break;
		}
		return false;
	}
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 90dp at density
     * 3.0 gives 270.5, which becomes 270.
     */
    public int dp2Px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	// Registering here and removing in onStop limits refreshes to while the screen is visible;
    	// the immediate refreshMsgs picks up messages that arrived while it was stopped.
    	ChatUtil.addEMMessageListener(msgListener);
    	refreshMsgs();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        ChatUtil.removeEMMessageListener(msgListener);
    }
    
    /**
     * Every callback, including acks and changes, triggers the same full rebuild.
     */
    EMMessageListener msgListener = new EMMessageListener() {
		
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			refreshMsgs();
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
			refreshMsgs();
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
			refreshMsgs();
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> message) {
			refreshMsgs();
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
			refreshMsgs();
		}
	};
    /**
     * The rebuild and title update are posted to the UI thread, so they touch views there
     * whichever thread the listener is called on.
     */
    private void refreshMsgs() {
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshData();
				if (ChatUtil.getAllUnreadMsgsCount() == 0) {
					setTitleText("消息");
				}else{
					setTitleText("消息(" + ChatUtil.getAllUnreadMsgsCount() + ")");
				}
			}
		});
	}
}
