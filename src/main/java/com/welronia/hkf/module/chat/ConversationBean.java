/*
 * Holds one row of the chat list: the display fields filled by ChatListActivity.refreshData, plus
 * the SDK conversation used to open the chat or delete it.
 */
package com.welronia.hkf.module.chat;

import com.hyphenate.chat.EMConversation;

public class ConversationBean {
	public String name;
	public String head;
	public String id;
	public int count;
	public String content;
	public String time;
	public EMConversation conversation;
}
