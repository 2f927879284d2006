/*
 * Searches agents by keyword and pages through the results. The search button or the keyboard
 * search action reads the trimmed input; a non-empty keyword enables pull-down and calls
 * autoRefresh on the refresh layout. This activity is that layout's refresh listener: onRefresh
 * requests page 1 (mark 0) and onLoadMore requests the next page (mark 1). The response callback
 * ends the layout's animation, updates currentPage and hands the list to operData. operData
 * replaces or appends adapter data, turns pull-up on only after a full page, and toggles the empty
 * background. searchText and currentPage are shared between the search step and the requests, and
 * tapping a row opens that agent's detail screen.
 */
package com.welronia.hkf.module.service;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.AppConfig;
import com.welronia.hkf.bean.Agent;
import com.welronia.hkf.bean.AgentListResult;
import com.welronia.hkf.module.adapter.AgentSearchAdapter;
import com.welronia.hkf.util.NoDataBgUtil;

import java.util.List;

/**
 * 类描述：找经纪人搜索
 */
public class AgentSearchActivity extends BaseActivity implements View.OnClickListener,
        RefreshLayout.OnRefreshListener, TextView.OnEditorActionListener, ListView.OnItemClickListener {

    protected TextView tvBack;
    protected EditText etSearchInput;
    protected TextView tvSearchBtn;
    protected TextView tvSearchNoDateBg;
    protected RefreshLayout rlSearchRefresh;
    protected ListView lsSearchList;

    protected AgentSearchAdapter adapter;

    protected NoDataBgUtil noDataBgUtil;

    /**
     * searchText is captured only when a search runs, so later load-more requests keep that
     * keyword even if the input field is edited afterwards.
     */
    protected String name, searchText = "";

    /**
     * The last page loaded. A successful refresh resets it to 1, and only a successful load-more
     * increments it, so a failed load-more asks for the same page again.
     */
    protected int currentPage = 1;
    protected int pageSize = AppConfig.PAGE_SIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_search);
        initView();
    }

    protected void initView() {
        tvBack = $(R.id.layout_title_search_back);
        etSearchInput = $(R.id.layout_title_search_et);
        tvSearchBtn = $(R.id.layout_title_search);
        tvSearchNoDateBg = $(R.id.search_nodata_bg);
        rlSearchRefresh = $(R.id.search_refreshlayout);
        lsSearchList = $(R.id.search_listview);

        //没有数据之界面
        noDataBgUtil = new NoDataBgUtil(this);
        noDataBgUtil.setDate("暂无该经纪人信息", R.drawable.default_search_empty);
        // Hidden at start, so the empty background appears only after a search has returned
        // results to count.
        noDataBgUtil.setNoData(false);

        //初始化adapter
        lsSearchList.setAdapter(adapter = new AgentSearchAdapter(this));
        lsSearchList.setOnItemClickListener(this);
        //下拉，加载更多
        rlSearchRefresh.setAllowPullDown(false);
        rlSearchRefresh.setAllowPullUp(false);
        rlSearchRefresh.setOnRefreshListener(this);

        etSearchInput.setOnEditorActionListener(this);
        tvBack.setOnClickListener(this);
        tvSearchBtn.setOnClickListener(this);
        ClickRippleUtil.applyRipple(tvSearchBtn);
        ClickRippleUtil.applyRipple(tvBack);

        //设置输入提示
        etSearchInput.setHint("搜索经纪人");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_search_back:
                this.finish();
                break;
            case R.id.layout_title_search:
                search();
                break;
            default:
                break;
        }
    }

    //监听回车事件，搜索
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returns true for every editor action, not only search, so all of them count as handled.
        return true;
    }

    //根据关键字搜索
    protected void search() {
        // Trimming makes whitespace-only input count as empty.
        searchText = etSearchInput.getText().toString().trim();
        if (searchText.length() > 0) {
            rlSearchRefresh.setAllowPullDown(true);
            rlSearchRefresh.autoRefresh();
        } else {
            showToast("请输入搜索内容");
            // For an empty keyword the list is cleared and pull-down disabled, and the empty
            // background stays hidden so a blank query is not shown as "no results".
            rlSearchRefresh.setAllowPullDown(false);
            adapter.setData(null);
            noDataBgUtil.setNoData(false);
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        httpRequestData(0, refreshLayout);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        httpRequestData(1, refreshLayout);
    }


    // requestMark 0: refresh from the first page, otherwise load the next page
    private void httpRequestData(int requestMark, final RefreshLayout refreshLayout) {
        // Example: with currentPage 2, mark 1 requests page 3; mark 0 always requests page 1.
        int page = 1;
        if (requestMark != 0) {
            page = currentPage + 1;
        }
        // requestMark goes out with the request and is read back through getRequestMark, which
        // lets the callback tell a refresh from a load-more.
        HttpApiAction.getAgentListV110(null, null, "DEFAUL", searchText, page, pageSize, requestMark, new HttpConnectListener<AgentListResult>() {
            @Override
            public void onRequestSucceed(HttpResponse<AgentListResult> data) {
                super.onRequestSucceed(data);

                if (data.getRequestMark() != 0) {
                    refreshLayout.loadmoreFinish(0);
                    currentPage++;
                } else {
                    refreshLayout.refreshFinish(0);
                    currentPage = 1;
                }

                // If any level of the response is null, the list is left unchanged, although the
                // animation has already ended and currentPage has already been updated.
                if (data.getData() != null && data.getData().getData() != null && data.getData().getData().getPageBean() != null) {
                    operData(data.getRequestMark(), data.getData().getData().getPageBean().getVal());
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<AgentListResult> data) {
                super.onRequestFailure(data);

                if (data.getRequestMark() != 0) {
                    refreshLayout.loadmoreFinish(1);
                } else {
                    refreshLayout.refreshFinish(1);
                }
                showToast(data.getRequestMsg());

            }
        });
    }

    private void operData(int requestMark, List<Agent> agents) {
        if (requestMark == 0) {
            adapter.setData(agents);
        } else {
            adapter.addData(agents);
        }
        // Example with pageSize 20: 20 items leave pull-up on; 7 items or null turn it off as the
        // last page. An exact final page of 20 keeps pull-up on until a later load returns fewer.
        if (agents == null || agents.size() < pageSize) {
            rlSearchRefresh.setAllowPullUp(false);
        } else {
            rlSearchRefresh.setAllowPullUp(true);
        }
        // Counts the whole adapter, so a load-more returning nothing after earlier results does
        // not show the empty background.
        noDataBgUtil.setNoData(adapter.getCount() == 0);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the adapter directly; the agent id is turned into a String by
        // concatenation.
        AgentServiceDetailActivity.openAgentServiceDetail(this,adapter.getItem(position).getId()+"");
    }


}
