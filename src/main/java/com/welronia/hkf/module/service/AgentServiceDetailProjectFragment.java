/*
 * Lists the buildings an agent serves, fetched from the server for the agent id the fragment was
 * created with. The first show triggers autoRefresh; onRefresh sends the request; operData fills
 * the adapter and toggles the empty-state background. An empty spacer header marks the list top
 * for the touch listener, which then lets the host's cover head intercept scrolling. Tapping a row
 * opens that project's detail.
 */
package com.welronia.hkf.module.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.bean.AgentBuildingList;
import com.welronia.hkf.module.adapter.MainFindHouseAdapter;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.util.NoDataBgUtil;
import com.welronia.hkf.widget.CoverHeadView;

@SuppressLint("ValidFragment")
public class AgentServiceDetailProjectFragment extends BaseFragment implements RefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private String agentId;
    protected NoDataBgUtil noDataBgUtil;
    // 刷新控件
    protected RefreshLayout mRefreshLayout;
    // 列表控件
    protected ListView mListView;
    protected MainFindHouseAdapter adapter;
    /**
     * Makes sure the first load happens once, whichever of show or initView runs first. If show
     * runs before the view exists, mRefreshLayout is null, yet the flag is still cleared, and
     * initView then sees false and refreshes.
     */
    private boolean isFirstShow = true;
    protected CoverHeadView mCoverHeadView;
    private View viewTop;

    /**
     * Used on recreation; onCreateView reads the agent id (from the arguments) and the host's
     * cover head back.
     */
    public AgentServiceDetailProjectFragment() {
    }

    public AgentServiceDetailProjectFragment(CoverHeadView mCoverHeadView, String agentId) {
        this.agentId = agentId;
        this.mCoverHeadView = mCoverHeadView;
        Bundle args = new Bundle();
        args.putString("agentId", agentId);
        setArguments(args);
    }

    @Override
    public View onCreateView(final ViewGroup container, final Bundle savedInstanceState, final View root) {
        // Read from the arguments, and the cover head looked up in the activity, so a fragment
        // recreated through the no-arg constructor works the same.
        agentId = getArguments().getString("agentId");
        mCoverHeadView = getActivity().findViewById(R.id.agent_service_detail_cover);
        initView();
        return root;
    }

    @Override
    public Integer initLayout() {
        return R.layout.fragment_list;
    }

    @Override
    public void show() {
        if (isFirstShow) {        // 第一次显示时刷新
            if (mRefreshLayout != null) {
                mRefreshLayout.autoRefresh();
            }
            isFirstShow = false;
        }
    }

    @Override
    public void hide() {

    }

    protected void initView() {
        mRefreshLayout = $(R.id.fragment_refreshlayout);
        mListView = $(R.id.fragment_listview);
        mListView.addHeaderView(getHeader());
        mListView.setAdapter(adapter = new MainFindHouseAdapter(getActivity()));
        adapter.setIsCollect(true);
        adapter.setOnScrollNotShowImg(mListView);
        noDataBgUtil = new NoDataBgUtil(root);
        noDataBgUtil.setNoData(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setAllowPullDown(false);
        mRefreshLayout.setAllowPullUp(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListView.getFirstVisiblePosition() == 0 && viewTop != null &&
                        viewTop.getTop() == mListView.getTop()) {
                    mCoverHeadView.setIsCanIntercept(true);
                }
                if (mListView.getFirstVisiblePosition() == 0 && viewTop == null) {
                    mCoverHeadView.setIsCanIntercept(true);
                }
                return false;
            }
        });
        // The adapter was just created and is empty, so the empty state shows until the first
        // response arrives.
        noDataBgUtil.setNoData(adapter.getCount() == 0);
        if (!isFirstShow) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * 添加头部
     */
    private View getHeader() {
        // A blank TextView whose only setting is a minimum height from the dp5 dimension. It
        // serves as a spacer and as viewTop for the touch check.
        TextView headerView = new TextView(getActivity());
        headerView.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.dp5));
        viewTop = headerView;
        return headerView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The header occupies position 0, so a tap at position 3 opens adapter item 2, and taps on
        // the header are ignored.
        int pos = position - 1;
        if (position > 0) {
            ProjectDetailActivity.startAction(getActivity(), adapter.getItem(pos).getId(), true);
        }
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        httpRequestData(refreshLayout);
    }

    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {

    }

    /**
     * On success the refresh is finished with 0 before the data is applied; on failure it is
     * finished with 1 and the server's message is toasted, and the list keeps its previous rows.
     */
    private void httpRequestData(final RefreshLayout refreshLayout) {
        HttpApiAction.getAgentServiceBuilding("" + agentId, new HttpConnectListener<AgentBuildingList>() {
            @Override
            public void onRequestSucceed(final HttpResponse<AgentBuildingList> data) {
                super.onRequestSucceed(data);
                refreshLayout.refreshFinish(0);
                operData(data.getData());
            }

            @Override
            public void onRequestFailure(final HttpResponse<AgentBuildingList> data) {
                super.onRequestFailure(data);
                refreshLayout.refreshFinish(1);
                showToast(data.getRequestMsg());
            }
        });
    }

    /**
     * A null response clears the adapter; the empty state follows the adapter count, so an empty
     * building list also shows it.
     */
    private void operData(AgentBuildingList buildingList) {
        if (buildingList == null) {
            adapter.setData(null);
        } else {
            adapter.setData(buildingList.getData());
        }
        noDataBgUtil.setNoData(adapter.getCount() == 0);
    }

}
