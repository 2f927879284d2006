/*
 * Runs a one-to-one chat screen over the Hyphenate SDK, through ChatUtil. toChat packs the peer's
 * chat username, id, name and photo into the intent, along with whether the caller is the agent
 * detail screen. onCreate registers a message listener, reads those extras and builds the views.
 * The newest page of history loads at start, and pulling down fetches older pages on a pool
 * thread. Incoming messages are appended on the UI thread and marked read. Text is sent directly,
 * while an image first needs a permission check, the picker and compression. Each sent message is
 * added to the adapter and bound to the peer's id, name and photo.
 */
package com.welronia.hkf.module.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.User;
import com.welronia.hkf.module.adapter.ChatAdapter;
import com.welronia.hkf.module.project.SeePicActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.util.ChatUtil;
import com.welronia.hkf.util.ImageLocationUtil;
import com.welronia.hkf.util.PermissionUtil;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ChatActivity extends BaseTitleBarActivity implements RefreshLayout.OnRefreshListener {

    private TextView chatTarget;  //消息接收人；
    private RefreshLayout refreshLayout;

    private ListView listview;
    private View header;

    private ImageView chatImg;
    private EditText chatMsg;
    private TextView chatSend;

    //环信添加监听，
    EMMessageListener msgListener = new EMMessageListener() {

        //收到消息，
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The SDK delivers messages through this listener, and the adapter and list may only
            // be changed on the UI thread, so the work is posted there.
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //收到消息，刷新数据，
                    adapter.addNewData(messages);
                    // Because this screen is open, newly arrived messages count as seen and are
                    // marked read right away.
                    ChatUtil.markAllMessagesAsRead(toChatUsername);
                }
            });
        }

        //收到透传消息，
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        //收到已读回执，
        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {

        }

        //收到已发送回执，
        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {

        }

        //消息状态变动，
        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    private ChatAdapter adapter;

    /**
     * Intent extra keys shared by toChat, which writes them, and getIntentData, which reads them
     * back.
     */
    private static final String TO_CHAT_USERNAME = "toChatUsername";     //环信的Key，与接收消息的用户关联，
    private static final String ID_CHAT_USERNAME = "ID_CHAT_USERNAME";
    private static final String NAME_CHAT_USERNAME = "NAME_CHAT_USERNAME"; //接收消息的用户名
    private static final String HEAD_CHAT_USERNAME = "HEAD_CHAT_USERNAME"; //接收消息的用户头像
    private static final String BACK_AGENT="BACK_AGENT"; //是否返回经纪人详情
    private String toChatUsername;  //发送给的用户的key，即环信的username
    private String ID_ChatUserName;     //接收消息的用户的ID
    private String NAME_ChatUserName;     //接收消息的用户的名字
    private String HEAD_ChatUserName;     //接收消息的用户的头像

    private String ID;                  //当前登陆用户的信息，
    private String IMG;
    private String NAME;

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE = 1;         // 选择图片，

    private String selectImagePath;                     //选择的图片
    private File fileImg = null;

    private boolean isBackAgent=false; //是否回退到 经纪人详情；

    public static void toChat(BaseActivity activity, String toChatUsername, String id, String name, String head) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(TO_CHAT_USERNAME, toChatUsername);
        intent.putExtra(ID_CHAT_USERNAME, id);
        intent.putExtra(NAME_CHAT_USERNAME, name);
        intent.putExtra(HEAD_CHAT_USERNAME, head);
        // This is true only when the caller is an AgentServiceDetailActivity. onClick then makes
        // the right title button just finish back to that screen instead of opening another copy
        // of it.
        intent.putExtra(BACK_AGENT, (activity instanceof AgentServiceDetailActivity));
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitleBar(getString(R.string.common_back), "消息", null, getDrawable1(R.drawable.common_btn_back_nor), getDrawable1(R.drawable.chat_bt_agent));

        // The listener is registered here and removed in onDestroy; without that removal, messages
        // would keep arriving into a finished activity's adapter.
        ChatUtil.addEMMessageListener(msgListener);

        // This must run before initView, because initView builds the adapter with toChatUsername
        // and sets the header text from the peer's name.
        getIntentData();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left:
                finish();
                break;
            case R.id.layout_titlebar_base_2_right:
                if(isBackAgent){
                    finish();
                }else {
                    AgentServiceDetailActivity.openAgentServiceDetail(this, ID_ChatUserName);
                }
                break;
            case R.id.activity_chat_img:
                if (canSelectImg()) {
                    toSelectImage();
                }
                break;
            case R.id.activity_chat_send:
                sendTextMessage();
                break;
        }
    }

    private void getIntentData() {
        toChatUsername = getIntent().getStringExtra(TO_CHAT_USERNAME);
        ID_ChatUserName = getIntent().getStringExtra(ID_CHAT_USERNAME);
        NAME_ChatUserName = getIntent().getStringExtra(NAME_CHAT_USERNAME);
        HEAD_ChatUserName = getIntent().getStringExtra(HEAD_CHAT_USERNAME);
        isBackAgent = getIntent().getBooleanExtra(BACK_AGENT,false);

        // Replaces the "消息" title set in onCreate with the peer's name.
        setTitleText(NAME_ChatUserName);

        User user = KFTApp.getLoginUser();
        // Without a logged-in user, the sender fields become an empty id, an empty image and the
        // name "游客". These values go out with every text and image message.
        if (user != null) {
            ID = user.getId() + "";
            IMG = user.getHeadImg();
            NAME = user.getName();
        } else {
            ID = "";
            IMG = "";
            NAME = "游客";
        }
    }

    /**
     * Page size used for both the first history load and each pull for older messages.
     */
    private int pagesize = 20;

    private void initView() {
        chatTarget = $(R.id.layout_chat_message_start);
        refreshLayout = $(R.id.activity_chat_refreshlayout);
        listview = $(R.id.activity_chat_listview);

        chatImg = $(R.id.activity_chat_img);
        chatMsg = $(R.id.activity_chat_msg);
        chatSend = $(R.id.activity_chat_send);

        refreshLayout.setReverse(true);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down is used, to fetch older history. Pull-up is off, and onLoadMore just
        // finishes.
        refreshLayout.setAllowPullUp(false);
        // The header is added before setAdapter, which older ListView versions require. getHeader
        // also stores it in the header field that onScroll reads.
        listview.addHeaderView(getHeader());
        adapter = new ChatAdapter(this, toChatUsername, listview);
        listview.setAdapter(adapter);

        chatImg.setOnClickListener(this);
        chatSend.setOnClickListener(this);
        ClickRippleUtil.applyRipple(chatSend, getResources().getColor(R.color.white));
        chatMsg.setFocusable(true);
        chatMsg.setFocusableInTouchMode(true);
        chatMsg.requestFocus();
        chatTarget.setText(NAME_ChatUserName);
        // This runs after the adapter exists, because initData calls adapter.setData.
        initData();    //初始化数据

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int visibleItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The block two levels above chatTarget is shown only after all history is loaded
                // and the list's start is on screen. That means either the header sits at the top
                // with item 0 first, or the header is below the top and every item fits. For
                // example, three short messages give totalItemCount equal to visibleItemCount, so
                // the block shows.
                if (isTop) {
                    if (header.getTop() == 0 && firstVisibleItem == 0
                            || header.getTop() > 0 && totalItemCount == visibleItemCount) {  //当加载完全部数据是；
                        ((View) chatTarget.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else {
                        ((View) chatTarget.getParent().getParent()).setVisibility(View.INVISIBLE);
                    }
                } else {
                    ((View) chatTarget.getParent().getParent()).setVisibility(View.INVISIBLE);
                }
            }
        });
        // Chat images carry their path in the view's tag. Only an ImageView with a String tag
        // opens the viewer, and other clicks are ignored.
        adapter.setImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutLoggerUtil.i("onClick(View v)", "11111");
                if (v instanceof ImageView && v.getTag() != null && v.getTag() instanceof String) {
                    toSeeImage((String) v.getTag());
                }
            }
        });
    }

    /**
     * 查看图片；chat_image
     */
    private void toSeeImage(String imagePath) {
        SeePicActivity.startAction(this, imagePath);
    }


    public View getHeader() {
        // The block that holds the message-start text starts invisible, and onScroll reveals it
        // once the top of the history is reached.
        header = View.inflate(this, R.layout.layout_chat_header, null);
        View parent = (View) header.findViewById(R.id.layout_chat_message_start).getParent();
        parent.setVisibility(View.INVISIBLE);
        return header;
    }

    /**
     * Written by initData and onRefresh, and read by onScroll to decide whether the start-of-chat
     * block may show.
     */
    private boolean isTop = false;  //是否加载完全部数据，

    private void initData() {
        // A null anchor id asks for the newest page. An empty result marks the top as reached and
        // disables pull-down. A first page shorter than pagesize still leaves pull-down on, and
        // the next pull, coming back short, sets isTop then.
        List<EMMessage> messages = ChatUtil.getMessages(toChatUsername, null, pagesize);
        System.out.println(messages);
        if (messages == null || messages.size() < 1) { //无历史消息；
            isTop = true;
            refreshLayout.setAllowPullDown(false);
        } else {
            isTop = false;
        }

        // Opening the screen marks the whole conversation with this peer as read.
        ChatUtil.markAllMessagesAsRead(toChatUsername);

        adapter.setData(messages);
    }

    /**
     * 选择图片
     */
    public void toSelectImage() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);     //是否显示相机，
        intent.putExtra("select_count_mode", 0);
        // The picker's reply comes back in onActivityResult under REQUEST_IMAGE.
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    /**
     * 权限控制，获取是否有权限访问手机的图片；
     *
     * @return 是否已经获取了图片权限
     */
    private boolean canSelectImg() {
        boolean canSelect = true;
        // Without storage permission, the click shows a toast, asks for the permission and returns
        // false. The picker then opens from onRequestPermissionsResult only if the user grants it.
        if (!PermissionUtil.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast("选择图片需要您授权访问");
            // The request code must match the check in onRequestPermissionsResult, which opens the
            // picker on grant.
            PermissionUtil.request(this, PermissionUtil.REQ_CODE_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            canSelect = false;
        }
        return canSelect;
    }

    /**
     * 权限控制。回调是否同意；
     *
     * @param requestCode  请求码
     * @param permissions  授权的权限
     * @param grantResults 授权的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQ_CODE_FILESYSTEMS) {
            // An empty result array, which Android returns when the request is interrupted, counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toSelectImage();
            } else {
                showToast("您已禁止程序访问照片");
            }
        }
    }

    /**
     * 选择图片回调，
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Only the first returned path is used, and a null or empty list stops here with a
            // toast.
            List<String> imagePaths = data.getStringArrayListExtra("select_result");
            if (imagePaths == null || imagePaths.size() <= 0) {
                showToast("获取图片失败");
                return;
            }
            // Stored in a field because the pool-thread task in compressImage reads it.
            selectImagePath = imagePaths.get(0);
            compressImage();  //图片获取成功，进行压缩操作，
        }
    }

    /**
     * 压缩图片。
     */
    private void compressImage() {
        // The dialog is shown before the background work and dismissed on the UI thread once
        // compression ends.
        waitingdialog.show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The output file goes in a "compress_img" directory and is named from the source
                // file. fileImg is assigned inside the argument list so the UI-thread runnable
                // below can read the same file.
                ImageLocationUtil.compressImage(
                        new File(selectImagePath),
                        fileImg = ImageLocationUtil.getImageFileCreatePath("compress_img", ImageLocationUtil.getLocationImageFileName(selectImagePath)),
                        100);
                // Sending and the adapter update happen on the UI thread, after the compressed
                // file has been written.
                ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingdialog.dismiss();
                        if (toChatUsername != null) {
                            // Only a failure reports back to the user, with a toast; success and
                            // progress are ignored.
                            EMMessage message = ChatUtil.sendMessageImage(fileImg.getAbsolutePath(), toChatUsername, ID, IMG, NAME, new EMCallBack() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(int i, String s) {
                                    showToast("图片发送失败");
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }
                            });

                            //发送完，刷新数据
                            adapter.addNewData(message, ID_ChatUserName, NAME_ChatUserName, HEAD_ChatUserName);
                            // Both send paths call this after adding the message, with the peer's
                            // id, name and photo taken from the intent extras.
                            ChatUtil.bindingChatUserConversationTo(message, ID_ChatUserName, NAME_ChatUserName, HEAD_ChatUserName);

                        } else {
                            showToast("没有对方账户！");
                        }
                    }
                });
            }
        });
    }


    /**
     * 发送文字消息
     */
    private void sendTextMessage() {
        // The text is trimmed first, so input of only spaces counts as empty and is rejected with
        // a toast.
        String textMessage = chatMsg.getText().toString().trim();
        if (textMessage.length() == 0) {
            showToast("不能发送空消息！");
        } else if (toChatUsername != null) {
            EMMessage message = ChatUtil.sendMessageText(textMessage, toChatUsername, ID, IMG, NAME, new EMCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int i, String s) {
                    showToast("文字发送失败");
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });

            //发送完，刷新数据；
            adapter.addNewData(message, ID_ChatUserName, NAME_ChatUserName, HEAD_ChatUserName);
            // The input is cleared only after a message is handed to ChatUtil, so rejected text
            // stays in the box.
            chatMsg.setText("");
            ChatUtil.bindingChatUserConversationTo(message, ID_ChatUserName, NAME_ChatUserName, HEAD_ChatUserName);

        } else {
            showToast("没有对方账户！");
        }
    }


    /**
     * 刷新会话；加载更早的历史消息；
     */
    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread and asks for the page just older than adapter item 0, the
                // oldest message shown, anchored by its message id.
                final List<EMMessage> messages = ChatUtil.getMessages(toChatUsername, adapter.getItem(0).getMsgId(), pagesize);
                ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A page shorter than pagesize means history is used up. For example, 12
                        // results with a pagesize of 20 set isTop, show a toast and disable
                        // further pulls.
                        if (messages.size() < pagesize) {
                            isTop = true;
                            showToast("已加载全部记录");
                            refreshLayout.setAllowPullDown(false);
                        } else {
                            isTop = false;
                        }
                        // Older messages go in above the current ones before the refresh indicator
                        // is closed.
                        adapter.addHistory(messages);
                        refreshLayout.refreshFinish(0);
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        // Pull-up is disabled in initView, so any call just closes the indicator at once.
        refreshLayout.loadmoreFinish(0);
    }




    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate before the activity is torn down.
        ChatUtil.removeEMMessageListener(msgListener);
        super.onDestroy();
    }
}
