/*
 * Searches building listings by name with page-based loading into a list. A search copies the
 * trimmed keyword into name and triggers a refresh. A refresh requests page 1 and replaces the
 * adapter data, while a load-more requests currentPage + 1 and appends. requestMark 0 or 1 goes
 * out with each request and comes back in the response, and that returned mark decides which
 * finish call, page update and data merge apply. The area, price, metro and feature fields are
 * passed through as they stand. Tapping a row opens the project detail for that building id.
 */
package com.welronia.hkf.module.project;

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
import com.welronia.hkf.bean.HouseBuildingList;
import com.welronia.hkf.module.adapter.ProjectSearchAdapter;
import com.welronia.hkf.util.NoDataBgUtil;

public class ProjectSearchActivity extends BaseActivity implements View.OnClickListener,
        RefreshLayout.OnRefreshListener ,TextView.OnEditorActionListener,AdapterView.OnItemClickListener{

    protected TextView tvBack;
    protected EditText etSearchInput;
    protected TextView tvSearchBtn;
    protected TextView tvSearchNoDateBg;
    protected RefreshLayout rlSearchRefresh;
    protected ListView lsSearchList;
    protected ProjectSearchAdapter adapter;
    protected NoDataBgUtil noDataBgUtil; // 提示

    /**
     * currentPage is the last page loaded successfully, and a successful refresh resets it to 1.
     */
    protected String searchText = "";
    protected int currentPage = 1;
    protected int pageSize = AppConfig.PAGE_SIZE;

    protected String name;//	楼盘名称
    protected String cantonId;//	区域ID
    protected String priceId;//	价格ID
    protected String metroId;//	地铁站数据库ID
    protected String featureId;//	楼盘特色ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_search);
        initView();
    }

    protected void initView(){
        tvBack = $(R.id.layout_title_search_back);
        etSearchInput = $(R.id.layout_title_search_et);
        tvSearchBtn = $(R.id.layout_title_search);

        tvSearchNoDateBg = $(R.id.search_nodata_bg);
        // refresh view
        rlSearchRefresh = $(R.id.search_refreshlayout);
        lsSearchList = $(R.id.search_listview);
        noDataBgUtil = new NoDataBgUtil(this);
        noDataBgUtil.setDate(getString(R.string.search_house_no_data), R.drawable.default_search_empty);
        noDataBgUtil.setNoData(false);
        lsSearchList.setAdapter(adapter = new ProjectSearchAdapter(this));
        lsSearchList.setOnItemClickListener(this);
        // Both pulls stay off until a non-empty search, so the list alone cannot start a request
        // with no keyword.
        rlSearchRefresh.setAllowPullDown(false); // 下拉刷新
        rlSearchRefresh.setAllowPullUp(false); // 上拉加载
        rlSearchRefresh.setOnRefreshListener(this);

        etSearchInput.setOnEditorActionListener(this);
        tvBack.setOnClickListener(this);
        tvSearchBtn.setOnClickListener(this);

        ClickRippleUtil.applyRipple(tvSearchBtn);
        ClickRippleUtil.applyRipple(tvBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_title_search_back:
                finish();
                break;
            case R.id.layout_title_search:
                search();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action runs a search and closes the keyboard. Returning true still
        // consumes every other editor action.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            search();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return true;
    }

    protected void search(){
        searchText = etSearchInput.getText().toString().trim();
        name = searchText.trim();
        // A keyword enables pull-down and calls autoRefresh, which reaches onRefresh. A blank
        // keyword instead clears the rows, disables both pulls and hides the no-data hint rather
        // than showing it.
        if(name.length() > 0){ // 查询字段 "关键字"
            rlSearchRefresh.setAllowPullDown(true); // 下拉刷新
            rlSearchRefresh.autoRefresh(); // 刷新词条
        }else{
            rlSearchRefresh.setAllowPullDown(false); // 下拉刷新
            rlSearchRefresh.setAllowPullUp(false);
            adapter.setData(null); // 清空数据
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


    private void httpRequestData(int requestMark , final RefreshLayout refreshLayout){
        // For example, with currentPage 2 a load-more asks for page 3, while a refresh always asks
        // for page 1.
        int page = requestMark != 0 ? currentPage + 1 : 1;
        HttpApiAction.getBuildingList(name, cantonId, priceId, metroId, featureId, page, pageSize, requestMark, new HttpConnectListener<HouseBuildingList>() {
            @Override
            public void onRequestSucceed(HttpResponse<HouseBuildingList> data) {
                super.onRequestSucceed(data);
                // currentPage advances only here, after a successful load-more, so a failed
                // load-more asks for the same page again next time.
                final int pMark = data.getRequestMark();
                if(pMark != 0) {
                    refreshLayout.loadmoreFinish(0);
                    currentPage++;
                }else{
                    refreshLayout.refreshFinish(0);
                    currentPage = 1;
                }
                operData(data.getRequestMark(), data.getData());
            }

            @Override
            public void onRequestFailure(HttpResponse<HouseBuildingList> data) {
                super.onRequestFailure(data);
                int pMark = data.getRequestMark();
                // A failed load-more leaves currentPage alone, and the request message is shown as
                // a toast in either case.
                if(pMark != 0){
                    refreshLayout.loadmoreFinish(1);
                }else{
                    // A failed refresh leaves paging alone, since the rows shown are unchanged.
                    refreshLayout.refreshFinish(1);
                }
                showToast(data.getRequestMsg());
            }
        });
    }

    private void operData(int requestMark, HouseBuildingList hblist){
        // A refresh replaces the list and a load-more appends to it; null data is an empty page.
        if(hblist == null) hblist = new HouseBuildingList();
        if(requestMark == 0)
            adapter.setData(hblist.getBuildingList());
        else
            adapter.addData(hblist.getBuildingList());

        // A page with at least pageSize rows suggests more may follow, so pull-up is allowed. With
        // pageSize 10, a page of 7 rows or a null list turns pull-up off.
        if(hblist.getBuildingList() != null && hblist.getBuildingList().size() >= pageSize)
            rlSearchRefresh.setAllowPullUp(true);
        else
            rlSearchRefresh.setAllowPullUp(false);
        // The hint depends on the adapter total, so an empty load-more after earlier rows shows no
        // hint.
        noDataBgUtil.setNoData(adapter.getCount() == 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the adapter directly, and that row's id is passed to the
        // detail screen.
        ProjectDetailActivity.startAction(this,adapter.getItem(position).getId());
    }
}
