/*
 * Lists the buildings the user has saved, with a search box and pull-to-refresh paging. A refresh
 * (request mark 0) loads page 1 and replaces the rows, while a load-more (mark 1) asks for
 * currentPage + 1 and appends. Both take their branch from the mark returned with the response,
 * and currentPage changes only on success. A search stores the trimmed building term and starts a
 * refresh, and pull-up stays enabled only while pages come back full. Tapping a row opens that
 * project's detail screen.
 */
package com.welronia.hkf.module.mycenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.AppConfig;
import com.welronia.hkf.bean.HouseBuildingList;
import com.welronia.hkf.module.adapter.MainFindHouseAdapter;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.util.NoDataBgUtil;

public class CollectHouseActivity extends BaseTitleBarActivity implements
		RefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,TextView.OnEditorActionListener {
	protected RefreshLayout rlRefreshLayout;
	protected MainFindHouseAdapter adapter;
	protected ListView lvListView;
	protected NoDataBgUtil noDataBgUtil;
	protected EditText edSearch;
	/**
	 * Null until the first search; a blank search sets it to an empty string.
	 */
	protected String searchBuilding = null;
	/**
	 * The last page loaded successfully; 0 before any response.
	 */
	protected int currentPage = 0;
	protected int pageSize = AppConfig.PAGE_SIZE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_house);
		setTitleBar(
				getString(R.string.common_back),
				"收藏的房源",
				null,
				getDrawable1(R.drawable.common_btn_back_nor), null);
		initView();
	}

	private void initView() {
		rlRefreshLayout = $(R.id.collect_house_refreshlayout);
		lvListView = $(R.id.collect_house_listview);
		edSearch = $(R.id.collect_house_search);
		lvListView.setAdapter(adapter = new MainFindHouseAdapter(this));
		// Puts the shared house adapter into its saved-listing mode for this screen.
		adapter.setIsCollect(true);
		adapter.setOnScrollNotShowImg(lvListView);
		noDataBgUtil = new NoDataBgUtil(this);
		noDataBgUtil.setNoData(false);

		rlRefreshLayout.setOnRefreshListener(this);
		// Load-more stays off until operData sees a full page.
		rlRefreshLayout.setAllowPullUp(false);
		lvListView.setOnItemClickListener(this);
		edSearch.setOnEditorActionListener(this);

		// 第一次自动刷新
		rlRefreshLayout.autoRefresh();
	}

	@Override
	public void onClick(View tv) {

		switch (tv.getId()) {
		case R.id.layout_titlebar_base_2_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The item id is passed straight to the project detail screen.
		ProjectDetailActivity.startAction(this, adapter.getItem(position).getId());
	}
	@Override
	public boolean onEditorAction(TextView v, int action, KeyEvent k) {
		// 点击搜索键时处理的事件
		if (action == EditorInfo.IME_ACTION_SEARCH) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			searchBuilding = edSearch.getText().toString().trim();
			rlRefreshLayout.autoRefresh();
		}
		// Every editor action is consumed, not only search.
		return true;
	}
	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		httpRequestData(0, refreshLayout);
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		httpRequestData(1, refreshLayout);
	}

	private void httpRequestData(int requestMark, final RefreshLayout refreshLayout) {

		// A refresh always asks for page 1; a load-more asks for the next page, for example page 2
		// after the first refresh set currentPage to 1.
		int page = 1;
		if (requestMark != 0) {
			page = currentPage + 1;
		} 
		HttpApiAction.getMyBuildingList(searchBuilding, page, pageSize, requestMark, new HttpConnectListener<HouseBuildingList>() {
			
			@Override
			public void onRequestSucceed(HttpResponse<HouseBuildingList> data) {
				super.onRequestSucceed(data);
				// On success, a refresh resets the counter to 1 and a load-more increments it, so
				// the counter matches the pages shown.
				if (data.getRequestMark() != 0) {
					refreshLayout.loadmoreFinish(0);
					currentPage++;
				}else{
					refreshLayout.refreshFinish(0);
					currentPage = 1;
				}
				operData(data.getRequestMark(),data.getData());
			}
			@Override
			public void onRequestFailure(HttpResponse<HouseBuildingList> data) {
				super.onRequestFailure(data);
				// No page arrived, so currentPage stays and a retry asks for the same page.
				if (data.getRequestMark() != 0) {
					refreshLayout.loadmoreFinish(1);
				}else{
					refreshLayout.refreshFinish(1);
				}
				showToast(data.getRequestMsg());
			}
		});
	}
	private void operData(int requestMark, HouseBuildingList hblist) {
		// 填充界面
		// A response with null data is an empty page.
		if (hblist == null) hblist = new HouseBuildingList();
		// The building list passed on may itself be null; setData replaces the rows and addData
		// appends to them.
		if (requestMark == 0) {
			adapter.setData(hblist.getBuildingList());
		} else {
			adapter.addData(hblist.getBuildingList());
		}

		// The null check guards the size test; with a page size of 10, a page of 10 enables
		// pull-up and a page of 4 or a null list disables it.
		if (hblist.getBuildingList() != null && hblist.getBuildingList().size() >= pageSize) {
			rlRefreshLayout.setAllowPullUp(true);
		} else {
			rlRefreshLayout.setAllowPullUp(false);
		}
		// The check uses the adapter's total after merging, so an empty load-more leaves earlier
		// rows without showing the empty background.
		noDataBgUtil.setNoData(adapter.getCount() == 0);
	}
}
