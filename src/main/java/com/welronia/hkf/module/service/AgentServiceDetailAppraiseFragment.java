/*
 * Shows an agent's appraisal tab as one list: a header with visit, deal and complaint counts and
 * four scores with star bars, at most two evaluation rows, and a footer with an empty-state
 * background and a button to the full evaluation list. onCreateView restores the agent id and the
 * host activity's cover head, then initView builds the list and calls showData. setData can arrive
 * before or after the views exist; showData fills the header only once they do. A touch while the
 * list is at its top lets the cover head intercept scrolling again. The header button routes to
 * writing an evaluation after login and deal checks.
 */
package com.welronia.hkf.module.service;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.AgentDetail;
import com.welronia.hkf.bean.AgentEvaluate;
import com.welronia.hkf.module.adapter.AgentAppraiseAdapter;
import com.welronia.hkf.module.project.SeePicActivity;
import com.welronia.hkf.util.NoDataBgUtil;
import com.welronia.hkf.widget.CoverHeadView;
import com.welronia.hkf.widget.FiveStarProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The agent id travels in the arguments, so the no-arg constructor, which the system uses when it
 * recreates the fragment, gets it back in onCreateView together with the host's cover head. The
 * ValidFragment lint check is suppressed for the constructor that takes them directly.
 */
@SuppressLint("ValidFragment")
public class AgentServiceDetailAppraiseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read back from the arguments in onCreateView; it is passed on to the evaluation-list and
     * write-evaluation screens.
     */
    private String agentId;
    /**
     * Built on footerView in initView; setNoData toggles the empty state from the evaluation list
     * handed to setEvaluateData.
     */
    protected NoDataBgUtil noDataBgUtil;
    // 刷新控件
    protected RefreshLayout mRefreshLayout;
    // 列表控件
    protected ListView mListView;
    private AgentAppraiseAdapter adapter;
    /**
     * Inflated in getFooter; it hosts both the empty-state background and the container of
     * agentFooterbtn.
     */
    private View footerView;
    /**
     * Null until setData runs; showData then shows zeros, and toWriteEvaluation treats null as a
     * user without a deal.
     */
    protected AgentDetail agentDetail;
    private TextView agentVisit;
    private TextView agentDeal;
    private TextView agentComplaint;
    private TextView agentAllScore;
    private TextView agentServiceScore;
    private TextView agentMajorScore;
    private TextView agentSincerityScore;
    private TextView agentAppraiseCount;
    /**
     * Its parent container, not the button itself, is shown or hidden, and it is shown only when
     * the total evaluation count is above two.
     */
    private TextView agentFooterbtn;

    private FiveStarProgressBar agentAllScoreStar;
    private FiveStarProgressBar agentServiceScoreStar;
    private FiveStarProgressBar agentMajorScoreStar;
    private FiveStarProgressBar agentSincerityScoreStar;
    private TextView agentAppraiseBtn;
    protected CoverHeadView mCoverHeadView;
    /**
     * The inflated header; the touch listener compares its top with the list's top to tell when
     * the list is scrolled fully up.
     */
    private View viewTop;

    /**
     * Used on recreation; onCreateView reads the agent id and cover head back.
     */
    public AgentServiceDetailAppraiseFragment() {
    }

    /**
     * Keeps the agent id in the arguments as well, for the fragment the system recreates.
     */
    public AgentServiceDetailAppraiseFragment(CoverHeadView mCoverHeadView, String agentId) {
        this.agentId = agentId;
        this.mCoverHeadView = mCoverHeadView;
        Bundle args = new Bundle();
        args.putString("agentId", agentId);
        setArguments(args);
    }

    @Override
    public View onCreateView(final ViewGroup container, final Bundle savedInstanceState, final View root) {
        // The id is read from the arguments so a fragment recreated through the no-arg constructor
        // still gets it. The cover head is looked up in the activity for the same reason, since a
        // view cannot travel in a Bundle.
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

    }

    @Override
    public void hide() {

    }

    /**
     * Header and footer are added before setAdapter, which older Android versions require.
     * getFooter must run before the NoDataBgUtil is built because it assigns footerView. Both pull
     * directions are disabled, so the list only ever shows what setData supplies.
     */
    protected void initView() {
        mRefreshLayout = $(R.id.fragment_refreshlayout);
        mListView = $(R.id.fragment_listview);
        mListView.setSelector(R.color.transparent);
        mListView.addHeaderView(getHeader());
        mListView.addFooterView(getFooter());
        mListView.setAdapter(adapter = new AgentAppraiseAdapter(getActivity()));
        mRefreshLayout.setAllowPullDown(false);
        mRefreshLayout.setAllowPullUp(false);
        noDataBgUtil = new NoDataBgUtil(footerView);
        noDataBgUtil.setNoData(true);
        // This only ever turns interception on, and only when the header's top lines up with the
        // list's top, meaning the list is scrolled fully up. Returning false leaves every event to
        // the list's own scrolling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListView.getFirstVisiblePosition() == 0 && viewTop != null &&
                        viewTop.getTop() == mListView.getTop()) {

                    mCoverHeadView.setIsCanIntercept(true);
                }
                // Covers a list without a header, where position 0 being first visible is enough.
                if (mListView.getFirstVisiblePosition() == 0 && viewTop == null) {
                    mCoverHeadView.setIsCanIntercept(true);
                }
                return false;
            }
        });
        adapter.setImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped image sits three levels below the layout that carries the
                // evaluation's image-path list as its tag. The tapped view's own tag is cast to
                // Integer and used as the picture to open first.
                View viewGrid = (View) view.getParent().getParent().getParent();
                System.out.println(viewGrid + "   " + viewGrid.getTag());
                // 查看大图
                if (viewGrid instanceof LinearLayout && viewGrid.getTag() != null && viewGrid.getTag() instanceof List) {
                    List<String> arIm = (List<String>) viewGrid.getTag();
                    ArrayList<String> arList = new ArrayList<String>();
                    // Each stored path is prefixed with the imageDomain that setEvaluateData
                    // copied into the adapter, so domain D and path p give D + p.
                    for (String image : arIm) {
                        arList.add(adapter.imageDomain + image);
                    }
                    SeePicActivity.startAction(getActivity(), arList, (Integer) view.getTag());
                }
            }
        });
        // Fills the header with zeros, or with data that setData supplied before the view existed.
        showData();
    }

    /**
     * 添加头部
     */
    private View getHeader() {
        View headerView = View.inflate(getActivity(), R.layout.layout_agent_service_appraise_head, null);
        viewTop = headerView;
        agentVisit = headerView.findViewById(R.id.agent_appraise_head_visit);
        agentDeal = headerView.findViewById(R.id.agent_appraise_head_deal);
        agentComplaint = headerView.findViewById(R.id.agent_appraise_head_complaint);
        agentAllScore = headerView.findViewById(R.id.agent_appraise_head_all_score);
        agentServiceScore = headerView.findViewById(R.id.agent_appraise_head_service_score);
        agentMajorScore = headerView.findViewById(R.id.agent_appraise_head_major_score);
        agentSincerityScore = headerView.findViewById(R.id.agent_appraise_head_sincerity_score);
        agentAppraiseCount = headerView.findViewById(R.id.agent_appraise_head_appraise_count);
        agentAppraiseBtn = headerView.findViewById(R.id.agent_appraise_head_write_appraise_btn);
        agentAllScoreStar = headerView.findViewById(R.id.agent_appraise_head_all_score_star);
        agentServiceScoreStar = headerView.findViewById(R.id.agent_appraise_head_service_score_star);
        agentMajorScoreStar = headerView.findViewById(R.id.agent_appraise_head_major_score_star);
        agentSincerityScoreStar = headerView.findViewById(R.id.agent_appraise_head_sincerity_score_star);
        agentAppraiseBtn.setOnClickListener(this);
        ClickRippleUtil.applyRipple(agentAppraiseBtn);
        return headerView;
    }

    /**
     * 添加尾部
     */
    private View getFooter() {
        footerView = View.inflate(getActivity(), R.layout.layout_agent_service_appraise_footer, null);
        agentFooterbtn = footerView.findViewById(R.id.agent_appraise_footer_all_btn);
        agentFooterbtn.setOnClickListener(this);
        ClickRippleUtil.applyRipple(agentFooterbtn);
        (((View) agentFooterbtn.getParent())).setVisibility(View.GONE);
        return footerView;
    }

    /**
     * May run before onCreateView. showData then does nothing, and initView calls it again once
     * the views exist.
     */
    public void setData(AgentDetail agentDetail) {
        this.agentDetail = agentDetail;
        showData();
    }

    private void showData() {
        // agentSincerityScoreStar is the last header view assigned in getHeader, so a non-null
        // value means all the header views exist.
        if (agentSincerityScoreStar != null) {
            if (agentDetail == null) {
                agentVisit.setText("0");
                agentDeal.setText("0");
                agentComplaint.setText("0");
                agentAllScore.setText("0.0");
                agentServiceScore.setText("0.0");
                agentMajorScore.setText("0.0");
                agentSincerityScore.setText("0.0");
                agentAppraiseCount.setText("0");

                agentAllScoreStar.setProgress(0);
                agentServiceScoreStar.setProgress(0);
                agentMajorScoreStar.setProgress(0);
                agentSincerityScoreStar.setProgress(0);
            } else {
                agentVisit.setText(agentDetail.getVisitTotal() + "");
                agentDeal.setText(agentDetail.getDealTotal() + "");
                agentComplaint.setText(agentDetail.getComplainTotal() + "");
                agentAllScore.setText(agentDetail.getStar() + "");
                agentServiceScore.setText(agentDetail.getStarService() + "");
                agentMajorScore.setText(agentDetail.getStarExpertise() + "");
                agentSincerityScore.setText(agentDetail.getStarCredit() + "");
                agentAppraiseCount.setText("" + agentDetail.getEvaluateCount());

                agentAllScoreStar.setProgress(agentDetail.getStar());
                agentServiceScoreStar.setProgress(agentDetail.getStarService());
                agentMajorScoreStar.setProgress(agentDetail.getStarExpertise());
                agentSincerityScoreStar.setProgress(agentDetail.getStarCredit());
                // Runs before the overall-score check, so the rows and footer are updated even
                // when the agent has no rating.
                setEvaluateData(agentDetail.getEvaluateList(), agentDetail.getImageDomain(), agentDetail.getEvaluateCount());
                // An overall star of exactly 0.0 is shown as a placeholder text in normal weight
                // instead of "0.0". Any other value repeats the text and progress set above and
                // makes the number bold.
                if (agentDetail.getStar() == 0.0f) {
                    agentAllScore.setText("暂无");
                    agentAllScore.setTypeface(Typeface.DEFAULT);
                } else {
                    agentAllScoreStar.setProgress(agentDetail.getStar());
                    agentAllScore.setText(agentDetail.getStar() + "");
                    agentAllScore.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        }
    }

    private List<AgentEvaluate> mockEvaluateList() {
        List<AgentEvaluate> agentEvaluates = new ArrayList<AgentEvaluate>();
        for (int i = 0; i < 8; i++) {
            AgentEvaluate agentEvaluate = new AgentEvaluate();
            agentEvaluate.setName("张三二");
            agentEvaluate.setContent("模拟数据，评论内容了hi挨打了客家话虎哥好看开不开机很快就能，健康和时间。");
            agentEvaluate.setCreateDate(System.currentTimeMillis());
            agentEvaluates.add(agentEvaluate);
            AgentEvaluate agentEvaluate1 = new AgentEvaluate();
            agentEvaluate1.setName("王个囧");
            agentEvaluate1.setContent("模拟数据，评论内容了hi挨打了客家话虎哥好看开不开机很快就能，健康和时间。");
            agentEvaluate1.setCreateDate(System.currentTimeMillis());
            agentEvaluate1.setImages(Arrays.asList(new String[]{"http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
                    "http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
                    "http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
                    "http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
                    "http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg",
                    "http://img3.imgtn.bdimg.com/it/u=2025421263,2577814948&fm=21&gp=0.jpg"}).toString());
            agentEvaluates.add(agentEvaluate1);
        }
        return agentEvaluates;
    }

    /**
     * Shows only the first two evaluations; for example, five evaluations give rows 0 and 1. The
     * footer button depends on evaluateCount, not on the list size, so a two-item list with a
     * count of 7 still shows the button. The adapter's image domain is set first so the image
     * click handler can build full paths.
     */
    private void setEvaluateData(List<AgentEvaluate> evaluateList, String imageDomain, int evaluateCount) {
        adapter.imageDomain = imageDomain;
        if (evaluateList != null && evaluateList.size() > 0) {
            if (evaluateList.size() > 2) {
                adapter.setData(evaluateList.subList(0, 2));
            } else {
                adapter.setData(evaluateList);
            }
            // Inside this branch the list is non-empty, so this always passes false.
            noDataBgUtil.setNoData(evaluateList.size() == 0);
            ((View) agentFooterbtn.getParent()).setVisibility(evaluateCount <= 2 ? View.GONE : View.VISIBLE);
        } else {
            // A null or empty list clears the adapter, shows the empty state and hides the footer
            // button, whatever the count says.
            adapter.setData(null);
            noDataBgUtil.setNoData(true);
            ((View) agentFooterbtn.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the full list with the agent id, whether the current user has a deal (false
            // when agentDetail is null) and whether the user has already evaluated.
            case R.id.agent_appraise_footer_all_btn:
                // 评论列表
                EvaluationListActivity.openEvaluationList(getActivity(), agentId, agentDetail != null && agentDetail.isCurrentUserIsDeal(), agentDetail.isAgentIsEvaluate());
                break;
            case R.id.agent_appraise_head_write_appraise_btn:
                // 填写评论
                toWriteEvaluation();
                break;
        }
    }

    /**
     * The checks run in order: logged in, has a deal with this agent, has not yet evaluated. Each
     * failed check shows a toast instead, and a missing login also starts the login flow. On
     * success it passes WriteEvaluationActivity's own request-code constant.
     */
    private void toWriteEvaluation() {
        if (KFTApp.isLogged()) {
            if (agentDetail != null && agentDetail.isCurrentUserIsDeal()) {
                if (!agentDetail.isAgentIsEvaluate()) {
                    WriteEvaluationActivity.openWriteEvaluation(getActivity(), agentId, WriteEvaluationActivity.WRITEEVALUATION_REQUESTCODE);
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
}
