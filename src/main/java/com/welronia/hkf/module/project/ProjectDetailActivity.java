/*
 * Shows one housing project's details, with the project id and an agent flag taken from the
 * launching Intent. The pull-to-refresh layout drives loading, with this activity as its listener:
 * onRefresh calls getHouseDetail, whose success callback stores the coordinates, map info and
 * pictures, then hands the bean to initData to fill every view. initData also builds the tab pager
 * once and broadcasts the bean under ACTION_DETAIL. onClick reads the fields set by that load,
 * such as houseDetail, buildingPicture and mCurLatlng, and checks each for null because a click
 * can come before any reply has arrived. initView must run before the first refresh, because it
 * registers the listener and binds every view the callbacks touch.
 */
package com.welronia.hkf.module.project;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.bean.HouseDetailBean;
import com.welronia.hkf.bean.HouseMap;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.module.service.ProjectFindServiceActivity;
import com.welronia.hkf.widget.AutoHeightScrollView;
import com.welronia.hkf.widget.AutoHeightViewPager;
import com.welronia.hkf.widget.CircleImageView;
import com.welronia.hkf.widget.HouseSpecialityView;
import com.welronia.hkf.widget.MgrViewPagerIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles its own clicks through the onClick override and its own refresh callbacks through
 * RefreshLayout.OnRefreshListener, so all user and network events meet in this one class.
 */
public class ProjectDetailActivity extends BaseTitleBarActivity implements RefreshLayout.OnRefreshListener {
    /**
     * Action of the broadcast sent by sendDataLoaded; the loaded bean travels in its "DATA" extra.
     */
    public static final String ACTION_DETAIL = "com.welronia.hkf.module.project.ProjectDetailActivity.ACTION_DETAIL";
    private MgrViewPagerIndicator mIndicator;
    private AutoHeightViewPager mViewPager;
    private TabPageIndicatorAdapter adapter;
    /**
     * Leaves out IS_AGENT, so onCreate reads the default false and the bottom agent button stays
     * visible.
     */
    public static void startAction(Context context, int houseID) {
        Intent i = new Intent(context, ProjectDetailActivity.class);
        i.putExtra("ID", houseID);
        context.startActivity(i);
    }

    /**
     * Passing true for isAgent makes initView hide the bottom agent button.
     */
    public static void startAction(Context context, int houseID, boolean isAgent) {
        Intent i = new Intent(context, ProjectDetailActivity.class);
        i.putExtra("ID", houseID);
        i.putExtra("IS_AGENT", isAgent);
        context.startActivity(i);
    }

    private HouseSpecialityView mFeature;

    private RefreshLayout mRefresh;

    private int mHouseId;
    private boolean isAgent = false;

    private String mCanton;
    private LatLng mCurLatlng;
    /**
     * Built from the detail reply whether or not coordinates exist, and passed to the map screen
     * together with mCurLatlng.
     */
    private HouseMap.BuildingListBean mBuildingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "ID" extra gives 0, which is still sent to the server as the id "0".
        mHouseId = getIntent().getIntExtra("ID", 0);
        isAgent = getIntent().getBooleanExtra("IS_AGENT", false);
        setContentView(R.layout.activity_project_detail);
        setTitleBar(getString1(R.string.common_back),
                getString1(R.string.project_detail), null,
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
        initPage();
        // Comes after initView, which sets the refresh listener, and after initPage, which fills
        // tabs before initData builds the adapter from them.
        mRefresh.autoRefresh();
    }

    /**
     * Parallel to fragments: the adapter takes titles from this list and pages from fragments by
     * the same index, so the two must stay aligned when initData removes an entry.
     */
    List<String> tabs = new ArrayList<>();
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    {
        // The instance initializer creates three fresh fragments for each activity instance; the
        // one at index 1 may later be dropped by initData.
        fragments.add(new DetailTabFragment1());
        fragments.add(new DetailTabFragment2());
        fragments.add(new DetailTabFragment3());
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left:
                onBackPressed();
                break;
            case R.id.layout_titlebar_base_2_right:
                // Sends the opposite of the current collect state; nothing happens until a detail
                // has been loaded.
                doCollectBuilding();
                break;
            case R.id.project_detail_addr:
                // Stays null until a reply carries both GPS strings, so before loading or for a
                // project without coordinates only a toast appears.
                if (mCurLatlng == null) {
                    showToast("该楼盘暂无地址信息");
                    return;
                }
                ProjectMapActicity.startAction(this, mCurLatlng, mBuildingInfo);
                break;
            case R.id.project_detail_btn1:
                DetailActionActivity.startAction(this,mHouseId, DetailActionActivity.REDUCE_PRICE);
                break;
            case R.id.project_detail_btn2:
                DetailActionActivity.startAction(this,mHouseId,DetailActionActivity.BASE_PRICE);
                break;
            case R.id.project_detail_btn3:
                DetailActionActivity.startAction(this,mHouseId,DetailActionActivity.GROUP_PURCHASE);
                break;
            case R.id.project_detail_unfold:
                // Toggles the folded attribute rows; the tag on wrapper_fold records that the user
                // opened them, so initData can reopen them after a refresh.
                if (wrapper_fold.getVisibility() == View.VISIBLE) {
                    wrapper_fold.setVisibility(View.GONE);
                    detailUnfold.setText("展开");
                    Drawable r = getResources().getDrawable(R.drawable.bt_arrow_1);
                    r.setBounds(0, 0, r.getMinimumWidth(), r.getMinimumHeight());
                    detailUnfold.setCompoundDrawables(null,null,r,null);
                    wrapper_fold.setTag(null);
                    // After collapsing, the scroll view jumps back to the top of the attribute
                    // block so the user is not left past content that just shrank.
                    scrollView.scrollTo(0,wrapper_attr.getTop());
                } else {
                    wrapper_fold.setVisibility(View.VISIBLE);
                    detailUnfold.setText("收起");
                    Drawable r = getResources().getDrawable(R.drawable.bt_arrow_2);
                    r.setBounds(0, 0, r.getMinimumWidth(), r.getMinimumHeight());
                    detailUnfold.setCompoundDrawables(null,null,r,null);
                    wrapper_fold.setTag(true);
                }
                break;
            case R.id.project_detail_img:
                // Null until a detail reply arrives, so the photo ignores taps before then.
                if (buildingPicture != null) {
                    SeePicActivity.startAction(this, buildingPicture);
                }
                break;
            case R.id.project_detail_bottom_btn://一键经纪人
                // Opens the agent list only when the loaded detail reports at least one agent;
                // otherwise, or before loading, it shows the no-agent toast.
                if (houseDetail != null && houseDetail.getAgentUserCount() > 0) {
                    ProjectFindServiceActivity.openProjectFindService(this,
                            mHouseId + "",
                            (houseDetail != null ? houseDetail.getName() : null));
                } else {
                    showToast("暂无经纪人提供服务");
                }
                break;

            default:
                break;
        }
    }

    private AutoHeightScrollView scrollView;
    private View wrapper_discount, wrapper_attr, wrapper_img, wrapper_show, wrapper_fold;
    private TextView tvDiscount, tvName, tvPrice, tvArea, tvAddr, detailUnfold;
    private ImageView ivPhoto;
    private TextView agentCount;
    private CircleImageView agentH1, agentH2, agentH3, agentH4, agentH5, agentH6;
    /**
     * Holds at most six avatars; initData shows one per agent up to this length.
     */
    private CircleImageView[] agentHeads;


    private TextView tvAttr1, tvAttr2, tvAttr3,
            tvAttr4, tvAttr5, tvAttr6,
            tvAttr7, tvAttr8, tvAttr9,
            tvAttr10, tvAttr11, tvAttr12,
            tvAttr13, tvAttr14, tvAttr15,
            tvAttr16, tvAttr17, tvAttr18, tvAttr19;

    /**
     * Nineteen rows, one per entry of the labels array in initData, which fills them from index 0
     * upward.
     */
    private TextView[] tvAttrs;


    private void initView() {
        scrollView = $(R.id.project_detail_scrollView);
        wrapper_discount = $(R.id.project_detail_discount_wrapper);
        wrapper_attr = $(R.id.project_detail_attr_wrapper);
        wrapper_img = $(R.id.project_detail_img_wrapper);
        wrapper_show = $(R.id.project_detail_attr_wrapper_show);
        wrapper_fold = $(R.id.project_detail_attr_wrapper_fold);
        tvDiscount = $(R.id.project_detail_discount);
        tvName = $(R.id.project_detail_name);
        tvPrice = $(R.id.project_detail_price);
        tvArea = $(R.id.project_detail_area);
        ivPhoto = $(R.id.project_detail_img);

        tvAddr = $(R.id.project_detail_addr);

        tvAttr1 = $(R.id.project_detail_attr1);
        tvAttr2 = $(R.id.project_detail_attr2);
        tvAttr3 = $(R.id.project_detail_attr3);
        tvAttr4 = $(R.id.project_detail_attr4);
        tvAttr5 = $(R.id.project_detail_attr5);
        tvAttr6 = $(R.id.project_detail_attr6);
        tvAttr7 = $(R.id.project_detail_attr7);
        tvAttr8 = $(R.id.project_detail_attr8);
        tvAttr9 = $(R.id.project_detail_attr9);
        tvAttr10 = $(R.id.project_detail_attr10);
        tvAttr11 = $(R.id.project_detail_attr11);
        tvAttr12 = $(R.id.project_detail_attr12);
        tvAttr13 = $(R.id.project_detail_attr13);
        tvAttr14 = $(R.id.project_detail_attr14);
        tvAttr15 = $(R.id.project_detail_attr15);
        tvAttr16 = $(R.id.project_detail_attr16);
        tvAttr17 = $(R.id.project_detail_attr17);
        tvAttr18 = $(R.id.project_detail_attr18);
        tvAttr19 = $(R.id.project_detail_attr19);
        detailUnfold = $(R.id.project_detail_unfold);

        // The order must match the row order in the layout, because initData places the n-th
        // present attribute in tvAttrs[n].
        tvAttrs = new TextView[]{tvAttr1, tvAttr2, tvAttr3, tvAttr4, tvAttr5, tvAttr6,
                tvAttr7, tvAttr8, tvAttr9, tvAttr10, tvAttr11, tvAttr12,
                tvAttr13, tvAttr14, tvAttr15, tvAttr16, tvAttr17, tvAttr18, tvAttr19};

        mFeature = $(R.id.project_detail_feature);
        mIndicator = $(R.id.project_detail_page_tab);
        mViewPager = $(R.id.project_detail_page);
        mRefresh = $(R.id.project_detail_refresh);

        agentH1 = $(R.id.project_detail_agent_h1);
        agentH2 = $(R.id.project_detail_agent_h2);
        agentH3 = $(R.id.project_detail_agent_h3);
        agentH4 = $(R.id.project_detail_agent_h4);
        agentH5 = $(R.id.project_detail_agent_h5);
        agentH6 = $(R.id.project_detail_agent_h6);
        agentCount = $(R.id.project_detail_agent_count);
        agentHeads = new CircleImageView[]{agentH1, agentH2, agentH3, agentH4, agentH5, agentH6};
        // Avatars stay hidden until initData knows the agent count.
        for (CircleImageView agentHead : agentHeads) {
            agentHead.setVisibility(View.GONE);
        }

        mRefresh.setOnRefreshListener(this);
        // Only pull-down refresh is used, which is why onLoadMore is empty.
        mRefresh.setAllowPullUp(false);
        tvAddr.setOnClickListener(this);
        setOnRippleClickListener(tvAddr, getColor1(R.color.bar_bg_color));
        ivPhoto.setOnClickListener(this);
        findViewById(R.id.project_detail_btn1).setOnClickListener(this);
        findViewById(R.id.project_detail_btn2).setOnClickListener(this);
        findViewById(R.id.project_detail_btn3).setOnClickListener(this);
        findViewById(R.id.project_detail_bottom_btn).setOnClickListener(this);
        detailUnfold.setOnClickListener(this);
        setOnRippleClickListener(detailUnfold, getColor1(R.color.bar_bg_color));
        //hide unfold items;
        ((View) detailUnfold.getParent()).setVisibility(View.GONE);

        // For an agent the bottom button that lists agents is hidden entirely.
        if (isAgent) {
            findViewById(R.id.project_detail_bottom_btn).setVisibility(View.GONE);
        }
    }


    private void initPage() {
        // getCount uses tabs while getItem indexes fragments, so every tab needs a fragment at the
        // same index.
        String[] tabArray = getArrayStr(R.array._project_detail_tab);
        for (String tab : tabArray) {
            tabs.add(tab);
        }
        mIndicator.setInDicatorH(0.03f);
        mIndicator.setInDicatorW(0.85f);
    }

    /**
     * Does nothing until houseDetail is loaded; the waiting dialog is dismissed in both callbacks.
     */
    private void doCollectBuilding() {
        if (houseDetail != null) {
            waitingdialog.show();
            HttpApiAction.doBuildingCollect("" + houseDetail.getId(), !houseDetail.isCollect(), new HttpConnectListener<Root>() {
                @Override
                public void onRequestSucceed(HttpResponse<Root> data) {
                    super.onRequestSucceed(data);
                    waitingdialog.dismiss();
                    // The local flag and title icon change only when the server confirms, so a
                    // failed request leaves the shown state as it was.
                    if (data.getData() != null && data.getData().isResult()) {
                        // The toast text is chosen from the old state before the flip: if the
                        // project was collected, the cancel message shows.
                        showToast(houseDetail.isCollect() ? "取消收藏" : "已收藏");
                        houseDetail.setCollect(!houseDetail.isCollect());
                        setTitleRight(null, getResources().getDrawable(houseDetail.isCollect() ? R.drawable.details_collect_pre : R.drawable.details_collect_nor));
                    } else if (data.getData() != null) {
                        // A reply that carries a body but no success passes the server's own
                        // message to the user.
                        showToast(data.getData().getMsg());
                    } else {
                        showToast("收藏失败");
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

    private HouseDetailBean.BuildingPictureBean buildingPicture;
    /**
     * Ends the refresh with code 0 on success and 1 on failure, then hands the parsed detail to
     * initData.
     */
    private void getHouseDetail(int houseId) {
        HttpApiAction.getBuildingDetail("" + houseId, new HttpConnectListener<HouseDetailBean>() {
            @Override
            public void onRequestSucceed(HttpResponse<HouseDetailBean> data) {
                mRefresh.refreshFinish(0);
                // A reply without the detail goes straight to initData's own handling of null.
                if (data.getData() == null) {
                    initData(null);
                    return;
                }
                // Both strings must be non-blank; LatLng takes latitude first, so the Y value is
                // used as latitude and X as longitude.
                if (!StringUtil.isBlank(data.getData().getGpsX()) && !StringUtil.isBlank(data.getData().getGpsY())) {
                    mCurLatlng = new LatLng(Double.valueOf(data.getData().getGpsY()),
                            Double.valueOf(data.getData().getGpsX()));
                }
                mBuildingInfo = new HouseMap.BuildingListBean(data.getData().getGpsX(),
                        data.getData().getGpsY(),
                        data.getData().getId(),
                        data.getData().getManagerType(),
                        data.getData().getName(),
                        data.getData().getPrice());
                // Kept so that a tap on the photo can open the full picture set.
                buildingPicture = data.getData().getBuildingPicture();
                initData(data.getData());
            }

            @Override
            public void onRequestFailure(HttpResponse<HouseDetailBean> data) {
                mRefresh.refreshFinish(1);
                showToast(data.getRequestMsg());
            }
        });

    }

    /**
     * Puts the bean in as an extra, so HouseDetailBean must be Serializable or Parcelable for this
     * putExtra overload to compile; any receiver registered for ACTION_DETAIL gets it.
     */
    private void sendDataLoaded(HouseDetailBean data) {
        Intent intent = new Intent(ACTION_DETAIL);
        intent.putExtra("DATA", data);
        sendBroadcast(intent);
    }
    private HouseDetailBean houseDetail;
    /**
     * A null bean only sets the placeholder text on the agent count and leaves every other view as
     * it was.
     */
    private void initData(HouseDetailBean data) {
        if (data == null) {
            agentCount.setText("正在获取数据");
            return;
        }

        houseDetail = data;

        // The right title icon reflects the collect state of each freshly loaded detail.
        setTitleRight(null, getResources().getDrawable(data.isCollect() ? R.drawable.details_collect_pre : R.drawable.details_collect_nor));

        // Built on the first successful load only, so later refreshes keep the same tabs even if
        // the data changes.
        if (adapter == null) {
            // The size check lets the second tab be removed at most once; removing index 1 from
            // both lists keeps titles and pages aligned.
            if (fragments.size() > 2 && DetailTabFragment2.isEmpty(data)) {
                fragments.remove(fragments.get(1));
                tabs.remove(tabs.get(1));
                // Setting the offscreen limit to the tab count keeps every page alive instead of
                // letting the pager destroy pages off screen.
                mViewPager.setOffscreenPageLimit(tabs.size());
                mViewPager.setAdapter(adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), tabs, fragments));
                mIndicator.setViewPager(mViewPager);
            } else {
                mViewPager.setOffscreenPageLimit(tabs.size());
                mViewPager.setAdapter(adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), tabs, fragments));
                mIndicator.setViewPager(mViewPager);
            }
        }

        // Broadcasts after the adapter is set, through ThreadPoolUtil.executeDelay with 200; the
        // callback reads the houseDetail field when it runs, not the bean passed in here.
        ThreadPoolUtil.executeDelay(200, new ThreadPoolUtil.ThreadPoolMethodCallBack() {
            @Override
            public void callBack(String methodName, Object object) {
                sendDataLoaded(houseDetail);
            }
        });

        mCanton = data.getCanton();


        if (!StringUtil.isEmpty(data.getDiscount())) {
            wrapper_discount.setVisibility(View.VISIBLE);
            tvDiscount.setText(data.getDiscount());
        } else {
            wrapper_discount.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(data.getName())) {
            tvName.setText(data.getName());
        }

        // A price of "0" counts as unknown: "12000" shows "12000元/㎡" with the average label, while
        // "0" or empty shows the pending text and an empty label.
        if (!StringUtil.isEmpty(data.getPrice()) && !data.getPrice().equals("0")) {
            tvPrice.setText(data.getPrice() + "元/㎡");
            ((TextView) $(R.id.project_detail_price_lab)).setText("均价 ");
        } else {
            tvPrice.setText("价格待定");
            ((TextView) $(R.id.project_detail_price_lab)).setText("");
        }

        // Joins district and type with "-" and turns spaces into slashes: "A" and "x y" give
        // "A-x/y"; an empty district leaves the old text in place.
        if (!StringUtil.isEmpty(data.getCanton())) {//区域
            StringBuilder sb = new StringBuilder();
            sb.append(data.getCanton());
            if (!StringUtil.isEmpty(data.getManagerType())) {

                sb.append("-");
                sb.append(data.getManagerType().replaceAll(" ", "/"));
            }
            tvArea.setText(sb.toString());
        }

        // Feature tags come from splitting on single spaces, one tag per piece.
        if (!StringUtil.isEmpty(data.getBuildingFeature())) {
            String[] strs = data.getBuildingFeature().split(" ");
            mFeature.setData(Arrays.asList(strs));
            mFeature.setVisibility(View.VISIBLE);
        } else {
            mFeature.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(data.getBuildAddress())) {
            // The address goes into the HTML string as it is, coloured grey after the fixed
            // prefix.
            tvAddr.setText(Html.fromHtml("楼盘地址： " + "<font color=\"#525252\">" + data.getBuildAddress() + "</font>"));
        } else {
            tvAddr.setText(Html.fromHtml("楼盘地址： " + "<font color=\"#525252\">暂无</font>"));
        }

        // Hides every row and both wrappers first, so rows from an earlier refresh vanish when
        // their fields are now empty.
        resetAttrs();

        // The index of each label matches one field below; the &nbsp; padding lines up the values
        // of the shorter labels.
        String[] lables = {
                "开盘时间：", "交房时间：", "产权年限：", "建筑类型：", "装修类型：", "公积金：&nbsp;&nbsp;&nbsp;&nbsp;", "公摊：&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;",
                "预售许可：", "梯户配比：", "楼层：&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "停车位：&nbsp;&nbsp;&nbsp;&nbsp;", "绿化率：&nbsp;&nbsp;&nbsp;&nbsp;", "容积率：&nbsp;&nbsp;&nbsp;&nbsp;",
                "总户数：&nbsp;&nbsp;&nbsp;&nbsp;", "占地面积：", "建筑面积：", "物业费：&nbsp;&nbsp;&nbsp;&nbsp;", "物业公司：", "开发商：&nbsp;&nbsp;&nbsp;&nbsp;"
        };

        // Parallel lists: empty fields are skipped, so rows close up, e.g. with no open date the
        // delivery date lands in tvAttrs[0].
        List<String> lableList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        if (!StringUtil.isEmpty(data.getOpenDate())) {
            lableList.add(lables[0]);
            valueList.add(data.getOpenDate());
        }
        if (!StringUtil.isEmpty(data.getLaunchDate())) {
            lableList.add(lables[1]);
            valueList.add(data.getLaunchDate());
        }

        if (!StringUtil.isEmpty(data.getEquityYears())) {
            lableList.add(lables[2]);
            valueList.add(data.getEquityYears());
        }

        if (!StringUtil.isEmpty(data.getStructureType())) {
            lableList.add(lables[3]);
            valueList.add(data.getStructureType());
        }

        if (!StringUtil.isEmpty(data.getDecorationType())) {
            lableList.add(lables[4]);
            valueList.add(data.getDecorationType());
        }
        // The housing-fund row is always added, so the lists hold between 1 and 19 entries and
        // never run past tvAttrs.
        lableList.add(lables[5]);
        if (data.isPublicAccumulationFunds()) {
            valueList.add("支持");
        } else {
            valueList.add("不支持");
        }

        if (!StringUtil.isEmpty(data.getShareAll())) {
            lableList.add(lables[6]);
            valueList.add(data.getShareAll());
        }

        if (!StringUtil.isEmpty(data.getPreSaleLicense())) {
            lableList.add(lables[7]);
            valueList.add(data.getPreSaleLicense());
        }

        if (!StringUtil.isEmpty(data.getLadderRatio())) {
            lableList.add(lables[8]);
            valueList.add(data.getLadderRatio());
        }
        if (!StringUtil.isEmpty(data.getFloor())) {
            lableList.add(lables[9]);
            valueList.add(data.getFloor());
        }

        if (!StringUtil.isEmpty(data.getPackingPlaceRate())) {
            lableList.add(lables[10]);
            valueList.add(data.getPackingPlaceRate());
        }

        if (!StringUtil.isEmpty(data.getAfforestationRate())) {
            lableList.add(lables[11]);
            valueList.add(data.getAfforestationRate());
        }

        if (!StringUtil.isEmpty(data.getPlotRate())) {
            lableList.add(lables[12]);
            valueList.add(data.getPlotRate());
        }

        if (!StringUtil.isEmpty(data.getTotalUsers())) {
            lableList.add(lables[13]);
            valueList.add(data.getTotalUsers());
        }

        if (!StringUtil.isEmpty(data.getCoverArea())) {
            lableList.add(lables[14]);
            valueList.add(data.getCoverArea());
        }

        if (!StringUtil.isEmpty(data.getStructureArea())) {
            lableList.add(lables[15]);
            valueList.add(data.getStructureArea());
        }

        if (!StringUtil.isEmpty(data.getManagementFees())) {
            lableList.add(lables[16]);
            valueList.add(data.getManagementFees());
        }

        if (!StringUtil.isEmpty(data.getPropertyCompany())) {
            lableList.add(lables[17]);
            valueList.add(data.getPropertyCompany());
        }

        if (!StringUtil.isEmpty(data.getDevelopers())) {
            lableList.add(lables[18]);
            valueList.add(data.getDevelopers());
        }
        // Each row is shown as label, two spaces and the grey value, and made visible in order
        // from index 0.
        for (int i = 0; i < lableList.size(); i++) {
            tvAttrs[i].setText(Html.fromHtml(lableList.get(i) +
                    "&nbsp;&nbsp;"
                    + "<font color=\"#525252\">" + valueList.get(i) + "</font>"));
            tvAttrs[i].setVisibility(View.VISIBLE);
        }
        if (isAttrGone()) {
            wrapper_attr.setVisibility(View.GONE);
        }
        // The first row shows once at least one attribute exists.
        if (tvAttrs[0].getVisibility() == View.VISIBLE) {
            wrapper_show.setVisibility(View.VISIBLE);
        }


        // A fifth row means the fold section has content, so the unfold control is shown; with
        // four rows or fewer it stays hidden.
        if (tvAttrs[4].getVisibility() == View.VISIBLE) {
            //if need unfold
            ((View) detailUnfold.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) detailUnfold.getParent()).setVisibility(View.GONE);
        }

        // resetAttrs closed the fold section; a non-null tag means the user had opened it, so it
        // is reopened here.
        if (tvAttrs[3].getVisibility() == View.VISIBLE) {
            //keep the folded part open if the user unfolded it before
            if (wrapper_fold.getTag() != null) {
                wrapper_fold.setVisibility(View.VISIBLE);
            }
        }


        if (data.getBuildingPicture() != null) {
            // Returns the first available picture path; it may also hide the picture block when
            // the bean reports zero pictures.
            String path = getPotoPath(data.getBuildingPicture());
            if (!StringUtil.isEmpty(path)) {
                Picasso.with(this).load(path).into(ivPhoto);
            }
        }

        // With 8 agents and 3 image URLs, all six avatars become visible but only the first three
        // load images; the count text still says 8.
        int headCount = data.getAgentUserCount();
        for (int i = 0; i < agentHeads.length; i++) {
            if (i < headCount) {
                if (data.getAgentImgList() != null && i < data.getAgentImgList().size()) {
                    Picasso.with(this).load(data.getAgentImgList().get(i)).into(agentHeads[i]);
                }
                agentHeads[i].setVisibility(View.VISIBLE);
            } else {
                agentHeads[i].setVisibility(View.GONE);
            }
        }
        if (headCount == 0) {
            agentCount.setText("暂无经纪人提供服务");
        } else {
            agentCount.setText(headCount + "位经纪人为您服务");
        }

    }

    /**
     * Returns the index of the first hidden row, or -1 when all 19 are visible.
     */
    private int getLatestAttr() {
        for (int i = 0; i < tvAttrs.length; i++) {
            if (tvAttrs[i].getVisibility() == View.GONE) {
                return i;
            }
        }

        return -1;
    }

    /**
     * True only when no attribute row is visible.
     */
    private boolean isAttrGone() {
        for (int i = 0; i < tvAttrs.length; i++) {
            if (tvAttrs[i].getVisibility() == View.VISIBLE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the attribute area to its empty state before initData fills it again.
     */
    private void resetAttrs() {
        wrapper_show.setVisibility(View.GONE);
        wrapper_fold.setVisibility(View.GONE);
        for (int i = 0; i < tvAttrs.length; i++) {
            tvAttrs[i].setVisibility(View.GONE);
        }
    }

    /**
     * The caller must pass a non-null bean; zero pictures hides the block and returns null,
     * otherwise the first item is taken from the first non-empty list in this order: effect,
     * outdoor, traffic, project, real map, sample room, surroundings.
     */
    private String getPotoPath(HouseDetailBean.BuildingPictureBean buildingPicture) {
        String path = null;
        if (buildingPicture.getTotalCount() == 0) {
            wrapper_img.setVisibility(View.GONE);
        } else if (buildingPicture.getEffectPicList() != null && buildingPicture.getEffectPicList().size() != 0) {
            HouseDetailBean.BuildingPictureBean.EffectPicListBean effectBean = buildingPicture.getEffectPicList().get(0);
            path = effectBean.getPath();

        } else if (buildingPicture.getOutdoorScenePicList() != null && buildingPicture.getOutdoorScenePicList().size() != 0) {
            HouseDetailBean.BuildingPictureBean.OutdoorScenePicListBean effectBean = buildingPicture.getOutdoorScenePicList().get(0);
            path = effectBean.getPath();
        } else if (buildingPicture.getTrafficPicList() != null && buildingPicture.getTrafficPicList().size() != 0) {
            HouseDetailBean.BuildingPictureBean.TrafficPicListBean effectBean = buildingPicture.getTrafficPicList().get(0);
            path = effectBean.getPath();

        } else if (buildingPicture.getProjectPicList() != null && buildingPicture.getProjectPicList().size() != 0) {

            HouseDetailBean.BuildingPictureBean.ProjectPicListBean effectBean = buildingPicture.getProjectPicList().get(0);
            path = effectBean.getPath();

        } else if (buildingPicture.getRealMapPicList() != null && buildingPicture.getRealMapPicList().size() != 0) {
            HouseDetailBean.BuildingPictureBean.RealMapPicListBean effectBean = buildingPicture.getRealMapPicList().get(0);
            path = effectBean.getPath();

        } else if (buildingPicture.getSampleRoomPicList() != null && buildingPicture.getSampleRoomPicList().size() != 0) {

            HouseDetailBean.BuildingPictureBean.SampleRoomPicListBean effectBean = buildingPicture.getSampleRoomPicList().get(0);
            path = effectBean.getPath();

        } else if (buildingPicture.getSurroundFacilityPicList() != null && buildingPicture.getSurroundFacilityPicList().size() != 0) {
            HouseDetailBean.BuildingPictureBean.SurroundFacilityPicListBean effectBean = buildingPicture.getSurroundFacilityPicList().get(0);
            path = effectBean.getPath();
        }

        return path;
    }

    @Override
    public void onRefresh(RefreshLayout pullToRefreshLayout) {
        getHouseDetail(mHouseId);
    }

    @Override
    public void onLoadMore(RefreshLayout pullToRefreshLayout) {

    }

    /**
     * Serves the same fragment instances held in the list rather than creating new ones; the page
     * count follows the tab list.
     */
    static class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        FragmentManager fm;

        public TabPageIndicatorAdapter(FragmentManager fm, List<String> tabs,
                                       List<BaseFragment> fragments) {
            super(fm);
            this.fm = fm;
            this._tabs = tabs;
            this._fragments = fragments;
        }

        List<String> _tabs;
        List<BaseFragment> _fragments;

        @Override
        public Fragment getItem(int position) {
            return _fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is always below getCount, so the modulo leaves it unchanged and only
            // keeps the index in range.
            return _tabs.get(position % _tabs.size());
        }

        @Override
        public int getCount() {
            return _tabs.size();
        }

    }
}
