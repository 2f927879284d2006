/*
 * Shows a one-to-one chat as a ListView of messages, with received messages on the left and sent
 * ones on the right. The adapter's list changes only through the add methods. They insert at the
 * front for older messages or append at the end for new ones, call notifyDataSetChanged, then move
 * the ListView selection so the reader keeps their place or jumps to the newest message. Each row
 * is a ChatMessageViewHolder that reads neighbouring messages back from the adapter to decide on a
 * time header, then fills the left or right layout from the message type and body. The holder
 * constructor copies the image click listener, so setImageOnClick has to run before rows are
 * created.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.util.ChatUtil;
import com.welronia.hkf.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ChatAdapter extends BaseListAdapter<EMMessage> {

    /**
     * Handler attached to both image views of each row; it is read only in the holder constructor,
     * so changing it later does not reach holders already built.
     */
    public View.OnClickListener onClick;
    /**
     * Peer account of this chat; passed to ChatUtil when a sent message is added and printed on
     * each bind.
     */
    public String toChatUsername = null;
    public ListView listView;

    public ChatAdapter(Context context, String toChatUsername, ListView listView) {
        super(context);
        this.toChatUsername = toChatUsername;
        this.listView = listView;
    }

    @Override
    public void addData(List<EMMessage> data) {
        if (data != null) {
            // Prepends older messages while keeping the reader on the same message: the old first
            // visible index is shifted by the number of inserted rows. For example, viewing row 3
            // and inserting 20 messages selects row 23, which is the message that was at row 3.
            int nowPosition = listView.getFirstVisiblePosition();
            this.data.addAll(0, data);
            notifyDataSetChanged();
            listView.setSelection(data.size() + nowPosition);
        }
    }

    /**
     * Prepends a page of history and selects the last inserted message, so the newest of the older
     * messages sits at the top; for 15 messages the selection is row 14. Unlike addData, an empty
     * list is also ignored.
     */
    public void addHistory(List<EMMessage> data) {
        if (data != null && data.size() != 0) {
            this.data.addAll(0, data);
            notifyDataSetChanged();
            listView.setSelection(data.size() - 1);
        }
    }

    /**
     * Appends at the end and scrolls to the last row; the selection is taken after
     * notifyDataSetChanged so getCount already includes the new messages.
     */
    public void addNewData(List<EMMessage> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
            listView.setSelection(getCount() - 1);
        }
    }

    /**
     * Appends one message, scrolls to it, and then binds the conversation with toChatUsername to
     * the given id, name and head; nothing is bound when the message is null.
     */
    public void addNewData(EMMessage data, String id, String name, String head) {
        if (data != null) {
            this.data.add(data);
            notifyDataSetChanged();
            listView.setSelection(getCount() - 1);
            ChatUtil.bindingChatUserConversation(toChatUsername, id, name, head);
        }
    }

    /**
     * Must be called before the first row is created, since the holder constructor copies this
     * listener into the image views.
     */
    public void setImageOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    @Override
    public ViewHolder<EMMessage> initViewHolder() {
        return new ChatMessageViewHolder(View.inflate(context, R.layout.item_chat_message, null), this);
    }


    /**
     * Each row holds both a left and a right layout, and every bind shows one and hides the other,
     * so a recycled row never keeps its previous side.
     */
    public static class ChatMessageViewHolder extends ViewHolder<EMMessage> {

        TextView chatMessageTime;
        LinearLayout chatMessageLeftLayout;
        LinearLayout chatMessageRightLayout;
        CircleImageView chatMessageLeftHead;
        CircleImageView chatMessageRightHead;
        TextView chatMessageLeftText;
        TextView chatMessageRightText;
        ImageView chatMessageLeftImg;
        ImageView chatMessageRightImg;
        private ChatAdapter chatAdapter;

        /**
         * Minimum gap in milliseconds (one minute) between a message and the one before it for the
         * time header to appear.
         */
        private int timeGap = 60 * 1000;

        public ChatMessageViewHolder(View itemView, ChatAdapter chatAdapter) {
            super(itemView);
            this.chatAdapter = chatAdapter;
            chatMessageTime = itemView.findViewById(R.id.item_chat_message_time);
            chatMessageLeftLayout = itemView.findViewById(R.id.item_chat_message_left_layout);
            chatMessageRightLayout = itemView.findViewById(R.id.item_chat_message_right_layout);
            chatMessageLeftHead = itemView.findViewById(R.id.item_chat_message_left_head);
            chatMessageRightHead = itemView.findViewById(R.id.item_chat_message_right_head);
            chatMessageLeftText = itemView.findViewById(R.id.item_chat_message_left_text);
            chatMessageRightText = itemView.findViewById(R.id.item_chat_message_right_text);
            chatMessageLeftImg = itemView.findViewById(R.id.item_chat_message_left_img);
            chatMessageRightImg = itemView.findViewById(R.id.item_chat_message_right_img);
            chatMessageTime.setVisibility(View.GONE);
            chatMessageLeftImg.setOnClickListener(chatAdapter.onClick);
            chatMessageRightImg.setOnClickListener(chatAdapter.onClick);
        }

        /**
         * Fills the received layout: the avatar comes from the message's IMG attribute, then the
         * row shows either the image thumbnail or the text. For images the remote thumbnail URL is
         * used before the local thumbnail path, and the chosen source is stored as the image
         * view's tag; if both are empty a default picture is shown with no tag. Any type other
         * than image or text shows a fixed placeholder text.
         */
        public void setLeftToChat() {
            String head = getAttribute("IMG");
            chatMessageLeftLayout.setVisibility(View.VISIBLE);
            chatMessageRightLayout.setVisibility(View.GONE);
            if (StringUtil.isEmpty(head)) {
                // With no avatar the picture is cleared, so a recycled row does not keep another
                // sender's head.
                chatMessageLeftHead.setImageBitmap(null);
            } else {
                Picasso.with(itemView.getContext()).load(head).into(chatMessageLeftHead);
            }
            if (data.getType() == EMMessage.Type.IMAGE) { // 图片消息
                chatMessageLeftText.setVisibility(View.GONE);
                chatMessageLeftImg.setVisibility(View.VISIBLE);
                if (data.getBody() != null && data.getBody() instanceof EMImageMessageBody) {
                    EMImageMessageBody emImageMessageBody = (EMImageMessageBody) data.getBody();
                    if (!StringUtil.isEmpty(emImageMessageBody.getThumbnailUrl())) {
                        Picasso.with(itemView.getContext()).load(emImageMessageBody.getThumbnailUrl()).into(chatMessageLeftImg);
                        chatMessageLeftImg.setTag(emImageMessageBody.getThumbnailUrl());
                    } else if (!StringUtil.isEmpty(emImageMessageBody.thumbnailLocalPath())){
                        Picasso.with(itemView.getContext()).load(emImageMessageBody.thumbnailLocalPath()).into(chatMessageLeftImg);
                        chatMessageLeftImg.setTag(emImageMessageBody.thumbnailLocalPath());
                    } else {
                        chatMessageLeftImg.setImageResource(R.drawable.default_image);
                        chatMessageLeftImg.setTag(null);
                    }
                } else {
                    chatMessageLeftImg.setImageBitmap(null);
                }
            } else if (data.getType() == EMMessage.Type.TXT) { // 文字消息
                chatMessageLeftText.setVisibility(View.VISIBLE);
                chatMessageLeftImg.setVisibility(View.GONE);
                if (data.getBody() != null && data.getBody() instanceof EMTextMessageBody) {
                    EMTextMessageBody emTextMessageBody = (EMTextMessageBody) data.getBody();
                    chatMessageLeftText.setText(emTextMessageBody.getMessage());
                } else {
                    chatMessageLeftText.setText("");
                }
            } else {
                chatMessageLeftText.setVisibility(View.VISIBLE);
                chatMessageLeftImg.setVisibility(View.GONE);
                chatMessageLeftText.setText("未知消息类型");
            }
        }

        /**
         * Same as setLeftToChat but for the sent layout, except that without a remote thumbnail
         * the picture is loaded from the local file named by the message's IMAGE_PATH attribute,
         * and that path becomes the tag.
         */
        public void setRightMeChat() {
            String head = getAttribute("IMG");
            chatMessageLeftLayout.setVisibility(View.GONE);
            chatMessageRightLayout.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(head)) {
                chatMessageRightHead.setImageBitmap(null);
            } else {
                Picasso.with(itemView.getContext()).load(head).into(chatMessageRightHead);
            }
            if (data.getType() == EMMessage.Type.IMAGE) { // 图片消息
                chatMessageRightText.setVisibility(View.GONE);
                chatMessageRightImg.setVisibility(View.VISIBLE);
                if (data.getBody() != null && data.getBody() instanceof EMImageMessageBody) {
                    EMImageMessageBody emImageMessageBody = (EMImageMessageBody) data.getBody();
                    if (!StringUtil.isEmpty(emImageMessageBody.getThumbnailUrl())) {
                        Picasso.with(itemView.getContext()).load(emImageMessageBody.getThumbnailUrl()).into(chatMessageRightImg);
                        chatMessageRightImg.setTag(emImageMessageBody.getThumbnailUrl());
                    } else {
                        String image_path = getAttribute("IMAGE_PATH");
                        File file = new File(image_path);
                        chatMessageRightImg.setTag(image_path);
                        Picasso.with(itemView.getContext()).load(file).into(chatMessageRightImg);
                    }
                } else {
                    chatMessageRightImg.setImageBitmap(null);
                    chatMessageRightImg.setTag(null);
                }
            } else if (data.getType() == EMMessage.Type.TXT) { // 文字消息
                chatMessageRightText.setVisibility(View.VISIBLE);
                chatMessageRightImg.setVisibility(View.GONE);
                if (data.getBody() != null && data.getBody() instanceof EMTextMessageBody) {
                    EMTextMessageBody emTextMessageBody = (EMTextMessageBody) data.getBody();
                    chatMessageRightText.setText(emTextMessageBody.getMessage());
                } else {
                    chatMessageRightText.setText("");
                }
            } else {
                chatMessageRightText.setVisibility(View.VISIBLE);
                chatMessageRightImg.setVisibility(View.GONE);
                chatMessageRightText.setText("未知消息类型");
            }
        }

        /**
         * Uses the literal text null as the default, so a missing key and a stored null string
         * both come back as Java null for the isEmpty checks.
         */
        private String getAttribute(String key) {
            String attribute = data.getStringAttribute(key, "null");
            if( TextUtils.equals(attribute, "null")) attribute = null;
            return attribute;
        }

        /**
         * Both bind entry points run the same full bind, including picture loads; showImg stays
         * empty because showData already loads every picture.
         */
        @Override
        public void showDataAll() {
            showData();
        }

        @Override
        public void showDataNoImg() {
            showData();
        }

        @Override
        public void showImg() {
        }

        private void showData() {
            // The first row always shows the time; a later row shows it only when more than
            // timeGap has passed since the previous message. For example, messages at 10:00:00 and
            // 10:01:30 differ by 90000 ms, so the second gets a header, while a gap of 59000 ms
            // hides it.
            if (position == 0 || chatAdapter.getItem(position).getMsgTime() - chatAdapter.getItem(position - 1).getMsgTime() > timeGap) {
                chatMessageTime.setVisibility(View.VISIBLE);
                chatMessageTime.setText(StringUtil.getFormatTime(chatAdapter.getItem(position).getMsgTime(), "MM-dd HH:mm"));
            } else {
                chatMessageTime.setVisibility(View.GONE);
            }
            // Prints the adapter's peer account next to the message's real sender and receiver to
            // standard output on every bind.
            System.out.println("目标账户：" + chatAdapter.toChatUsername // 目标账户
                    +   "；实际发送账户：" + data.getFrom() // 实际发送账户
                    +   "；  实际目标账户：" + data.getTo() // 实际目标账户
                    + ";");
            // Messages this device sent go to the right layout; every other direction is drawn as
            // received on the left.
            if (data.direct() == EMMessage.Direct.SEND) { // 自己发的
                setRightMeChat();
            } else {
                setLeftToChat();
            }
        }
    }

}
