/*
 * Shows every evaluation for the id passed in, in a pull-to-refresh list loaded page by page.
 * initView calls autoRefresh, which goes through onRefresh to httpRequestData with mark 0 for page
 * 1; onLoadMore uses mark 1 for the page after currentPage. The success callback advances
 * currentPage and hands the page to operData, which replaces or appends the adapter data, turns
 * load-more on only after a full page, and updates the title count and the empty background. The
 * right title button opens the writing screen when the user is logged in, eligible and has not yet
 * evaluated, and a RESULT_OK return refreshes the list again.
 */
package com.welronia.hkf.module.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.AppConfig;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.AgentEvaluate;
import com.welronia.hkf.bean.AgentEvaluateList;
import com.welronia.hkf.module.adapter.AgentAppraiseAdapter;
import com.welronia.hkf.module.project.SeePicActivity;
import com.welronia.hkf.util.NoDataBgUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EvaluationListActivity extends BaseTitleBarActivity implements RefreshLayout.OnRefreshListener {
	private AgentAppraiseAdapter adapter;
	protected RefreshLayout mRefreshLayout;
	protected NoDataBgUtil noDataBgUtil;
	/**
	 * Number of the last page loaded: 0 before any success, 1 after a refresh, then one more after
	 * each successful load-more.
	 */
	protected int currentPage = 0;
	protected int pageSize = AppConfig.PAGE_SIZE;

	protected ListView mListView;

	private String id; // 经纪人ID
	protected boolean isCanEv; // 能否进行评价
	private boolean hasEval;

	/**
	 * These extras are read back in getIntentData; missing booleans default to false, which blocks
	 * writing an evaluation.
	 */
	public static void openEvaluationList(Activity act, String id, boolean isCanEv, boolean hasEval) {
		Intent it = new Intent(act, EvaluationListActivity.class);
		it.putExtra("ID", id);
		it.putExtra("IS_CAN_EV", isCanEv);
		it.putExtra("HAS_EVAL", hasEval);
		act.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list);
		setTitleBar(getString(R.string.common_back), "全部评价", "评价", getDrawable1(R.drawable.common_btn_back_nor), null);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		id = getIntent().getStringExtra("ID");
		isCanEv = getIntent().getBooleanExtra("IS_CAN_EV", false);
		hasEval = getIntent().getBooleanExtra("HAS_EVAL", false);
		// A missing id only shows a toast; the screen stays open and requests go out with the text
		// "null".
		if (id == null) {
			showToast("没有找到经纪人ID");
		}
	}

	private void initView() {
		mRefreshLayout = $(R.id.fragment_refreshlayout);
		mListView = $(R.id.fragment_listview);
		mListView.setSelector(R.color.transparent);

		adapter = new AgentAppraiseAdapter(this);
		mListView.setAdapter(adapter);
		adapter.setIsAllEvaluation(true);
		adapter.setOnScrollNotShowImg(mListView);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setAllowPullDown(true);// 打开下拉刷新
		// Load-more stays off until operData receives a full page.
		mRefreshLayout.setAllowPullUp(false);// 关闭加载更多

		noDataBgUtil = new NoDataBgUtil(this);
		noDataBgUtil.setNoData(false);
		// The refresh listener is registered and noDataBgUtil is created above this call because
		// the refresh it starts ends in operData, which uses both.
		mRefreshLayout.autoRefresh();

		adapter.setImageOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked image sits three levels below a LinearLayout whose tag holds the
				// list of relative image paths, while the image's own tag is unboxed as the index
				// to open at.
				View prent = (View) v.getParent().getParent().getParent();
				System.out.println(prent + "   " + prent.getTag());
				if (prent instanceof LinearLayout
						&& prent.getTag() != null 
						&& prent.getTag() instanceof List) {
					List<String> imgUrl = (List<String>) prent.getTag();
					ArrayList<String> arList = new ArrayList<String>();
					for (String url : imgUrl) {
						// Paths are prefixed with the image domain from the latest response, e.g.
						// domain D and path p give D + p.
						arList.add(adapter.imageDomain + url);// domain+url
					}
					SeePicActivity.startAction(EvaluationListActivity.this,arList,(int)v.getTag());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_titlebar_base_2_left:
			finish();
			break;
		case R.id.layout_titlebar_base_2_right:
			toWriteEvaluation();
			break;
		}
	}

	/***
	 * 去写评论
	 */
	private void toWriteEvaluation() {
		// Checks run in order: login, then eligibility, then whether an evaluation already exists;
		// the first failing check decides the toast.
		if (KFTApp.isLogged()) {
			if (isCanEv) {
				if (!hasEval) {
					// The request code is handled in onActivityResult, which refreshes the list
					// after a successful write.
					WriteEvaluationActivity.openWriteEvaluation(EvaluationListActivity.this, id, WriteEvaluationActivity.WRITEEVALUATION_REQUESTCODE);
				} else {
					showToast("您已评论过");
				}
			} else {
				showToast("只有购房的客户才能评价哦");
			}
		} else {
			showToast("请先登录");
			KFTApp.toLogin();
		}
	}

	@Override
	public void onRefresh(final RefreshLayout refreshLayout) {
		httpRequestData(0, refreshLayout);
	}

	@Override
	public void onLoadMore(final RefreshLayout refreshLayout) {
		httpRequestData(1, refreshLayout);
	}

	/** 请求数据 */
	private void httpRequestData(int requestMark, final RefreshLayout refreshLayout) {
		// Mark 0 always asks for page 1; otherwise the next page is asked for, e.g. with
		// currentPage 2 a load-more requests page 3.
		int requestPageNo = 1;
		if (requestMark == 0) {
			requestPageNo = 1;
		} else {
			requestPageNo = currentPage + 1;
		}
		// The callbacks read the mark back from the response to choose between the refresh and
		// load-more paths.
		HttpApiAction.getAgentEvaluateList("" + id, requestPageNo, pageSize, requestMark,
				new HttpConnectListener<AgentEvaluateList>() {
					@Override
					public void onRequestSucceed(HttpResponse<AgentEvaluateList> data) {
						super.onRequestSucceed(data);
						if (data.getRequestMark() == 0) {
							// The finish calls take 0 here and 1 in the failure callback to signal
							// success or failure to the layout.
							refreshLayout.refreshFinish(0);
							currentPage = 1;
						} else {
							refreshLayout.loadmoreFinish(0);
							currentPage = currentPage + 1;
						}
						operData(data.getRequestMark(), data.getData());
					}

					@Override
					public void onRequestFailure(HttpResponse<AgentEvaluateList> data) {
						super.onRequestFailure(data);
						// No page arrived, so currentPage stays and the next load-more asks
						// for the same page again.
						if (data.getRequestMark() == 0) {
							refreshLayout.refreshFinish(1);
						} else {
							refreshLayout.loadmoreFinish(1);
						}
						showToast(data.getRequestMsg());
					}
				});
	}

	/**
	 * 处理数据
	 *
	 * @param requestMark
	 *            请求的类型 ，0 刷新，1 加载更多
	 * @param data
	 *            需要处理的数据
	 */
	private void operData(int requestMark, AgentEvaluateList data) {
		// A missing page or list clears the adapter on refresh but leaves the loaded items in
		// place on load-more.
		if (data != null && data.getData() != null) {
			adapter.imageDomain = data.getImageDomain();
			if (requestMark == 0) {
				adapter.setData(data.getData());// 刷新的时候，页码重置为1，并且重新设置数据
			} else {
				adapter.addData(data.getData());// 加载更多的时候，页码在原来的基础上加1，追加数据
			}
			// A full page suggests more may follow, e.g. if pageSize were 10, 10 entries turn
			// load-more on and 7 turn it off.
			if (data.getData().size() >= pageSize) {
				mRefreshLayout.setAllowPullUp(true);
			} else {
				mRefreshLayout.setAllowPullUp(false);
			}
		} else {
			if (requestMark == 0) {
				adapter.setData(null);// 刷新的时候，页码重置为1，并且清除原来的数据
			}
		}

		// The title count and the empty background follow the adapter's total after merging, not
		// the size of this page.
		setTitleText("全部评价（" + adapter.getCount() + ")");
		noDataBgUtil.setNoData(adapter.getCount() == 0);
	}

	@Override
	public void onActivityResult(int requestcode, int resultcode, Intent it) {
		super.onActivityResult(requestcode, resultcode, it);
		switch (requestcode) {
		case WriteEvaluationActivity.WRITEEVALUATION_REQUESTCODE:
			// 写评论返回
			if (resultcode == Activity.RESULT_OK) {
				// Only RESULT_OK reloads, which also resets the list to page 1.
				mRefreshLayout.autoRefresh();
			}
			break;
		}
	}

	private List<AgentEvaluate> mockEvaluateList() {
		List<AgentEvaluate> list = new ArrayList<AgentEvaluate>();
		for (int i = 0; i < 8; i++) {
			AgentEvaluate ev0 = new AgentEvaluate();
			ev0.setName("张三二");
			ev0.setContent("模拟数据，评论内容了hi挨打了客家话虎哥好看开不开机很快就能，健康和时间。");
			ev0.setCreateDate(System.currentTimeMillis());
			list.add(ev0);
			AgentEvaluate ev1 = new AgentEvaluate();
			ev1.setName("王个囧");
			ev1.setContent("模拟数据，评论内容了hi挨打了客家话虎哥好看开不开机很快就能，健康和时间。");
			ev1.setCreateDate(System.currentTimeMillis());
			List<String> imgUrl = Arrays.asList(new String[]{
					"http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
					"http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
					"http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
					"http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
					"http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
					"http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg"});

			ev1.setImages(imgUrl.toString());
			list.add(ev1);
		}
		return list;
	}

}
