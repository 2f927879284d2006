/*
 * Lists the agents the user follows, with a search box and pull-to-refresh paging. A refresh
 * (request mark 0) loads page 1 and replaces the rows, while a load-more (mark 1) asks for
 * currentPage + 1 and appends. The callbacks branch on the mark returned with the response, and
 * they move currentPage only on success. A search stores the trimmed term and starts a refresh, so
 * the term applies to the first page and to every later page. Pull-up loading is enabled only
 * after a full page arrives, and tapping a row opens that agent's service detail.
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
import com.welronia.hkf.bean.Agent;
import com.welronia.hkf.bean.MyAgent;
import com.welronia.hkf.bean.MyAgentList;
import com.welronia.hkf.module.adapter.MainFindServiceAdapter;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.util.NoDataBgUtil;

import java.util.ArrayList;
import java.util.List;

public class AttentionBrokerActivity extends BaseTitleBarActivity implements
		RefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	protected RefreshLayout rlRefreshLayout;
	protected MainFindServiceAdapter adapter;
	protected ListView lvListView;
	protected NoDataBgUtil noDataBgUtil;
	protected EditText edSearch;
	/**
	 * Null until the first search; searching with a blank box sets it to an empty string, not
	 * null.
	 */
	protected String searchAgentName = null;
	/**
	 * The last page loaded successfully; 0 before any response.
	 */
	protected int currentPage = 0;
	protected int pageSize = AppConfig.PAGE_SIZE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_broker);
		setTitleBar(
				getString(R.string.common_back),
				"关注的经纪人",
				null,
				getDrawable1(R.drawable.common_btn_back_nor), null);
		initView();
	}

	private void initView() {
		rlRefreshLayout = $(R.id.attention_broker_refreshlayout);
		lvListView = $(R.id.attention_broker_listview);
		edSearch = $(R.id.attention_broker_search);
		lvListView.setAdapter(adapter = new MainFindServiceAdapter(this, this));
		adapter.setOnScrollNotShowImg(lvListView);
		noDataBgUtil = new NoDataBgUtil(this);
		// The empty-state background is hidden until the first response decides it.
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
		// The agent id is passed on as a String.
		AgentServiceDetailActivity.openAgentServiceDetail(this, adapter.getItem(position).getId() + "");
	}

	@Override
	public boolean onEditorAction(TextView v, int action, KeyEvent k) {
		// 点击搜索键时处理的事件
		if (action == EditorInfo.IME_ACTION_SEARCH) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			searchAgentName = edSearch.getText().toString().trim();
			rlRefreshLayout.autoRefresh();
		}
		// Returns true for every editor action, not only search, so the event is always consumed.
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

	/**
	 * A refresh always asks for page 1; a load-more asks for the next page, for example page 3
	 * when currentPage is 2.
	 */
	private void httpRequestData(int requestMark, final RefreshLayout refreshLayout) {

		int page = 1;
		if (requestMark != 0) {
			page = currentPage + 1;
		} 
		HttpApiAction.getMyAgentList(searchAgentName, page, pageSize, requestMark, new HttpConnectListener<MyAgentList>() {
			
			@Override
			public void onRequestSucceed(HttpResponse<MyAgentList> data) {
				super.onRequestSucceed(data);
				// On success, a refresh resets the counter to 1 and a load-more increments it,
				// keeping it equal to the pages now shown.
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
			public void onRequestFailure(HttpResponse<MyAgentList> data) {
				super.onRequestFailure(data);
				// No page arrived, so the page counter stays and a retry asks for the same page.
				if (data.getRequestMark() != 0) {
					refreshLayout.loadmoreFinish(1);
				}else{
					refreshLayout.refreshFinish(1);
				}
				showToast(data.getRequestMsg());
			}
		});
	}
	/**
	 * Each MyAgent is unwrapped to its Agent; a null response or null list counts as an empty
	 * page.
	 */
	private void operData(int requestMark, MyAgentList alist) {
		// 填充界面
		List<Agent> agents = new ArrayList<Agent>();
		if (alist != null && alist.getAgentList() != null) {
			for (MyAgent myAgent : alist.getAgentList()) {
				agents.add(myAgent.getAgent());
			}
		}
		if (requestMark == 0) {
			adapter.setData(agents);
		} else {
			adapter.addData(agents);
		}

		// A full page means more may follow: with a page size of 10, receiving 10 agents enables
		// pull-up and receiving 7 disables it.
		if (agents.size() >= pageSize) {
			rlRefreshLayout.setAllowPullUp(true);
		} else {
			rlRefreshLayout.setAllowPullUp(false);
		}
		// The check uses the adapter's total after merging, so an empty load-more does not show
		// the empty background over rows already listed.
		noDataBgUtil.setNoData(adapter.getCount() == 0);
	}
}
