/*
 * Shows one agent's details: a head area with name, years, area and photo, plus action buttons and
 * two tabs that share one container, reviews and served buildings. Each resume fetches the detail
 * again. initData then stores it in agentDetail, fills the head and passes it to the reviews
 * fragment. Chat and follow do nothing until that first load has stored agentDetail, and follow
 * also needs a login. Tabs are switched by hiding and showing fragments rather than replacing
 * them, and a recreated screen reuses the fragments the manager restored.
 */
package com.welronia.hkf.module.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.AgentDetail;
import com.welronia.hkf.bean.AgentDetailResult;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.module.chat.ChatActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.widget.CoverHeadView;

/**
 * 经纪人详情: the agent's head over two tabs, reviews and served buildings. The "ID" extra is
 * the agent id, also used by KFTApp's notification.
 */
public class AgentServiceDetailActivity extends BaseTitleBarActivity {
    /**
     * Passed to LoginActivity.login. After login, the fresh follow state comes from the reload in
     * onResume.
     */
    private static final int LOGIN_REQUESTCODE = 24;

    /**
     * Comes from the "ID" extra and is null if the extra is missing. It is passed unchanged to
     * both fragments and to every request.
     */
    private String agentId;
    /**
     * Stays null until the first successful load and is replaced by each later load, so the follow
     * flag matches what the server last sent.
     */
    private AgentDetail agentDetail;

    private CoverHeadView mCoverHeadView;
    private ImageView ivHead;
    private TextView tvName, tvYear, tvArea, tvAttention;
    private TextView tabAppraise, tabProject;
    private AgentServiceDetailAppraiseFragment appraiseFragment;
    private AgentServiceDetailProjectFragment projectFragment;

    public static void openAgentServiceDetail(Activity act, String id) {
        Intent intent = new Intent(act, AgentServiceDetailActivity.class);
        intent.putExtra("ID", id);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because the tab fragments are built with it.
        agentId = getIntent().getStringExtra("ID");
        setContentView(R.layout.activity_agent_service_detail);
        setTitleBar(getString1(R.string.common_back), "经纪人详情", null,
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
    }

    /**
     * Loads the detail on entry and again whenever the user comes back (after logging in, a
     * review, a complaint), so the head and scores show what the server holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // One request per resume; each success overwrites agentDetail and every head view.
        getAgentDetail();
    }

    private void initView() {
        mCoverHeadView = $(R.id.agent_service_detail_cover);
        ivHead = $(R.id.agent_service_detail_head);
        tvName = $(R.id.agent_service_detail_name);
        tvYear = $(R.id.agent_service_detail_year);
        tvArea = $(R.id.agent_service_detail_area);
        tvAttention = $(R.id.agent_service_detail_attention);
        tabAppraise = $(R.id.agent_service_detail_tab_appraise);
        tabProject = $(R.id.agent_service_detail_tab_project);

        // The chat, follow and complaint buttons get a white ripple, and the two tabs use the
        // default.
        setOnRippleClickListener($(R.id.agent_service_detail_chat), getColor1(R.color.white));
        setOnRippleClickListener(tvAttention, getColor1(R.color.white));
        setOnRippleClickListener($(R.id.agent_service_detail_complaint), getColor1(R.color.white));
        setOnRippleClickListener(tabAppraise);
        setOnRippleClickListener(tabProject);

        // A recreated screen takes up its restored tabs instead of stacking new ones on them.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof AgentServiceDetailAppraiseFragment) appraiseFragment = (AgentServiceDetailAppraiseFragment) restored;
            if (restored instanceof AgentServiceDetailProjectFragment) projectFragment = (AgentServiceDetailProjectFragment) restored;
        }
        // A new fragment is built only when the loop found no restored one. It gets the cover view
        // and agentId through its constructor.
        if (appraiseFragment == null) appraiseFragment = new AgentServiceDetailAppraiseFragment(mCoverHeadView, agentId);
        if (projectFragment == null) projectFragment = new AgentServiceDetailProjectFragment(mCoverHeadView, agentId);
        // Adds the reviews tab now. The buildings tab is added only when first selected.
        showTab(0);
    }

    /**
     * The buildings tab is added on its first selection, which is when it loads.
     */
    private void showTab(int index) {
        // Index 0 shows reviews, and any other index shows buildings.
        BaseFragment show = index == 0 ? appraiseFragment : projectFragment;
        BaseFragment hide = index == 0 ? projectFragment : appraiseFragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // On the first call the buildings tab is not yet added, so this transaction only adds the
        // reviews tab.
        if (hide.isAdded()) {
            ft.hide(hide);
        }
        if (show.isAdded()) {
            ft.show(show);
        } else {
            ft.add(R.id.agent_service_detail_content, show);
        }
        ft.commit();
        // The selected tab takes bar_bg_color and the other takes _505050.
        tabAppraise.setTextColor(getColor1(index == 0 ? R.color.bar_bg_color : R.color._505050));
        tabProject.setTextColor(getColor1(index == 1 ? R.color.bar_bg_color : R.color._505050));
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then this switch handles this screen's
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left:
                finish();
                break;
            case R.id.agent_service_detail_tab_appraise:
                showTab(0);
                break;
            case R.id.agent_service_detail_tab_project:
                showTab(1);
                break;
            case R.id.agent_service_detail_chat:
                // 聊天需要经纪人的环信账号, 详情加载前不处理
                if (agentDetail != null) {
                    ChatActivity.toChat(this, agentDetail.getChatAccount(), agentId, agentDetail.getName(), agentDetail.getHeadImg());
                }
                break;
            case R.id.agent_service_detail_attention:
                doAttention();
                break;
            case R.id.agent_service_detail_complaint:
                // The complaint screen needs only the id, so it works before the detail has
                // loaded.
                ComplaintActivity.toComplaint(this, agentId);
                break;
            default:
                break;
        }
    }

    private void getAgentDetail() {
        HttpApiAction.getAgentDetail(agentId, new HttpConnectListener<AgentDetailResult>() {
            @Override
            public void onRequestSucceed(HttpResponse<AgentDetailResult> data) {
                super.onRequestSucceed(data);
                // The detail is shown only when the response, its result flag and the inner detail
                // are all present. A false result shows the server's message, and a null response
                // shows nothing.
                if (data.getData() != null && data.getData().isResult() && data.getData().getData() != null) {
                    initData(data.getData().getData());
                } else if (data.getData() != null) {
                    showToast(data.getData().getMsg());
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<AgentDetailResult> data) {
                super.onRequestFailure(data);
                // Transport failures show the request message and keep whatever detail was shown
                // before.
                showToast(data.getRequestMsg());
            }
        });
    }

    private void initData(AgentDetail detail) {
        agentDetail = detail;
        tvName.setText(detail.getName());
        // An empty work year reads "从业年限：暂无".
        tvYear.setText("从业年限：" + (StringUtil.isEmpty(detail.getWorkYear()) ? "暂无" : detail.getWorkYear()));
        // Every comma becomes a slash, so "A,B" shows as "A/B".
        tvArea.setText("服务区域：" + (StringUtil.isEmpty(detail.getServiceArea()) ? "暂无" : detail.getServiceArea().replace(",", "/")));
        // An empty photo URL skips Picasso, so the image view keeps what it already showed.
        if (!StringUtil.isEmpty(detail.getHeadImg())) {
            Picasso.with(this).load(detail.getHeadImg())
                    .placeholder(R.drawable.agent_default_head_photo)
                    .error(R.drawable.agent_default_head_photo)
                    .into(ivHead);
        }
        tvAttention.setText(detail.isAgentIsAttention() ? "已关注" : "关注");
        // Only the reviews tab is given the detail. The buildings tab works from the agentId it
        // was built with.
        appraiseFragment.setData(detail);
    }

    /**
     * 关注/取消关注; the request sends the opposite of the current state, which flips only
     * after the server agrees.
     */
    private void doAttention() {
        // The login check comes before the detail check, so a guest is always sent to log in even
        // before the detail loads.
        if (!KFTApp.isLogged()) {
            showToast("请先登录");
            LoginActivity.login(this, LOGIN_REQUESTCODE);
            return;
        }
        // A tap before the first successful load is ignored.
        if (agentDetail == null) {
            return;
        }
        waitingdialog.show();
        // The boolean is sent as text for the opposite state. If the agent is currently followed,
        // this sends "false".
        HttpApiAction.doAgentAttention(agentId, !agentDetail.isAgentIsAttention() + "", new HttpConnectListener<Root>() {
            @Override
            public void onRequestSucceed(HttpResponse<Root> data) {
                super.onRequestSucceed(data);
                waitingdialog.dismiss();
                if (data.getData() != null && data.getData().isResult()) {
                    // The local flag flips and the label and toast follow it. The next resume
                    // reloads it from the server anyway.
                    agentDetail.setAgentIsAttention(!agentDetail.isAgentIsAttention());
                    showToast(agentDetail.isAgentIsAttention() ? "已关注" : "取消关注");
                    tvAttention.setText(agentDetail.isAgentIsAttention() ? "已关注" : "关注");
                } else if (data.getData() != null) {
                    // A false result shows the server's message and leaves the follow state and
                    // label as they were.
                    showToast(data.getData().getMsg());
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<Root> data) {
                super.onRequestFailure(data);
                waitingdialog.dismiss();
                showToast(data.getRequestMsg());
            }
        });
    }
}
