/*
 * Binds conversation summaries to list rows, each row taking name, time, last content, avatar and
 * an unread badge from one ConversationBean. Both bind entry points run the same full bind, and
 * showImg stays empty because the avatar is loaded inside showDataAll.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.module.chat.ConversationBean;
import com.welronia.hkf.widget.CircleImageView;
import com.squareup.picasso.Picasso;

public class ChatConversationAdapter extends BaseListAdapter<ConversationBean> {

    public ChatConversationAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder<ConversationBean> initViewHolder() {
        return new ChatConversationViewHolder(View.inflate(context, R.layout.item_chat_conversation, null));
    }


    public static class ChatConversationViewHolder extends ViewHolder<ConversationBean> {

        CircleImageView head;
        TextView chatnum;
        TextView name;
        TextView time;
        TextView content;

        /**
         * Looks up the row's five views once, so each bind only sets values on them.
         */
        public ChatConversationViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.item_chat_conversation_head);
            chatnum = itemView.findViewById(R.id.item_chat_conversation_chatnum);
            name = itemView.findViewById(R.id.item_chat_conversation_name);
            time = itemView.findViewById(R.id.item_chat_conversation_time);
            content = itemView.findViewById(R.id.item_chat_conversation_content);
        }

        @Override
        public void showDataAll() {
            name.setText(data.name);
            time.setText(data.time);
            content.setText(data.content);
            time.setText(data.time);
            // Clears the avatar when there is none, and cancels a load still under way, so a
            // recycled row does not show the previous person's picture.
            if (!StringUtil.isEmpty(data.head)) {
                Picasso.with(itemView.getContext()).load(data.head).into(head);
            } else {
                Picasso.with(itemView.getContext()).cancelRequest(head);
                head.setImageBitmap(null);
            }
            // The badge is hidden at zero, shows the number up to 99 and collapses larger counts
            // to three dots; a count of 7 shows 7, while a count of 120 shows the dots.
            if (data.count == 0) {
                chatnum.setVisibility(View.GONE);
            } else {
                chatnum.setVisibility(View.VISIBLE);
                if (data.count > 99) {
                    chatnum.setText("...");
                } else {
                    chatnum.setText(data.count + "");
                }
            }
        }

        @Override
        public void showDataNoImg() {
            // Runs the full bind, so the avatar is loaded even when the list asks for a bind
            // without pictures.
            showDataAll();
        }

        @Override
        public void showImg() {
        }
    }

}
