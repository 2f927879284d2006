/*
 * Shows a paged list of housing projects under a row of four filter tabs, loads pages over HTTP
 * and opens a project's detail screen when a row is tapped. The first time a tab is tapped it
 * fetches that tab's options; the first tab has its own request, while one shared request fills
 * the price, metro and feature lists together. The options then appear in a bottom-sheet picker,
 * and picking one that changes that tab's id starts a pull-to-refresh, which reloads page 1 using
 * all four ids. The tab views, id fields, option lists, name lists, tabSelectPosition and the
 * string-array entries all line up by the same index, 0 to 3. refreshData resets this state, but
 * only after initView has run and set isInit.
 */
package com.welronia.hkf.module;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseRecyclerViewAdapter;
import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.AppConfig;
import com.welronia.hkf.bean.CantonList;
import com.welronia.hkf.bean.City;
import com.welronia.hkf.bean.FilterList;
import com.welronia.hkf.bean.HouseBuildingList;
import com.welronia.hkf.bean.HouseBuildingType;
import com.welronia.hkf.dialog.BottomSheetListDialog;
import com.welronia.hkf.module.adapter.MainFindHouseAdapter;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.util.NoDataBgUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFindHouseFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerViewAdapter.OnRecyclerItemClickListener, RefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    protected LinearLayout lTabLayout;                                  //切换控件View
    protected ListView lvListView;
    protected MainFindHouseAdapter adapter;
    protected RefreshLayout rlRefreshLayout;
    protected NoDataBgUtil noDataBgUtil;                                                    //没有数据的背景View
    protected ImageView backTop;
    protected List<Object> objects = new ArrayList<Object>();           //数据源

    protected String name;
    protected List<View> lTabViews = new ArrayList<>();                 //切换控件子项View
    /**
     * Option index last picked on each tab, passed to the picker as its current position. It is
     * allocated in initTabs and stays null until then, so refreshData writes to it only when
     * isInit is true.
     */
    protected int[] tabSelectPosition = null;
    /**
     * Set at the end of initView, once the tab views, tabSelectPosition and the refresh layout all
     * exist.
     */
    protected boolean isInit = false;

    private List<HouseBuildingType> cantonList = new ArrayList<>();                  //小区list
    private List<HouseBuildingType> priceList = new ArrayList<>();                  //价格List
    private List<HouseBuildingType> metroList = new ArrayList<>();                  //地铁list
    private List<HouseBuildingType> featureList = new ArrayList<>();                  //特色list

    /**
     * Null means not loaded yet or loaded empty; the show methods treat null as the signal to
     * request the list again.
     */
    private List<String> cantonListStr = null;                  //小区名称List
    private List<String> priceListStr = null;                  //价格名称List
    private List<String> metroListStr = null;                  //地铁名称List
    private List<String> featureListStr = null;                  //特色名称List
    /**
     * Ids are stored as strings built from getId() + "". "0" is also the value refreshData resets
     * to.
     */
    protected String cantonId = "0";                  //小区Id
    protected String priceId = "0";                  //价格Id
    protected String metroId = "0";                  //地铁Id
    protected String featureId = "0";                  //特色Id

    /**
     * Page number of the last page that loaded successfully. A successful load-more advances it
     * and a successful refresh sets it back to 1.
     */
    protected int currentPage = 1;
    protected int pageSize = AppConfig.PAGE_SIZE;


    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {
        initView();
        return root;
    }

    @Override
    public Integer initLayout() {
        return R.layout.fragment_main_find;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void refreshData(Bundle bundle) {
        // The city is read but not used here; any bundle resets all four filters to "0", drops
        // the old city's option lists and reloads from page 1.
        if (bundle != null) {
            City city = (City) bundle.getSerializable("city");
            if (isInit) {
                String[] tabs = getResources().getStringArray(R.array.main_find_house_tab);

                featureId = metroId = priceId = cantonId = "0";
                cantonListStr = priceListStr = metroListStr = featureListStr = null;
                tabSelectPosition[3] = tabSelectPosition[2] = tabSelectPosition[1] = tabSelectPosition[0] = 0;
                setItemText(lTabViews.get(0), tabs[0]);
                setItemText(lTabViews.get(1), tabs[1]);
                setItemText(lTabViews.get(2), tabs[2]);
                setItemText(lTabViews.get(3), tabs[3]);
                rlRefreshLayout.autoRefresh();
            }

        }
    }

    protected void initView() {
        lTabLayout = $(R.id.main_find_tab_layout);
        rlRefreshLayout = $(R.id.main_find_refreshlayout);
        lvListView = $(R.id.main_find_listview);
        backTop = $(R.id.main_find_back_top);

        // The header takes list position 0, so every adapter row sits one position lower in the
        // ListView; onItemClick subtracts one to match.
        lvListView.addHeaderView(getHeader());

        adapter = new MainFindHouseAdapter(getContext());
        lvListView.setAdapter(adapter);
        adapter.setOnScrollNotShowImg(lvListView, this);
        noDataBgUtil = new NoDataBgUtil(root);
        noDataBgUtil.setNoData(false);
        rlRefreshLayout.setOnRefreshListener(this);
        // Pull-up stays off until operData receives a full page.
        rlRefreshLayout.setAllowPullUp(false);
        lvListView.setOnItemClickListener(this);
        backTop.setOnClickListener(this);

        initTabs();

        //第一次自动刷新
        rlRefreshLayout.autoRefresh();
        isInit = true;
    }

    /**
     * Builds four tabs from the first four entries of main_find_house_tab, and the order they are
     * added fixes the index that onClick and onItemClick use. Only the last tab is built with
     * isEnd, so its right divider is hidden. Existing tabs are cleared first, so calling this
     * again does not duplicate them.
     */
    protected void initTabs() {
        lTabViews.clear();
        lTabLayout.removeAllViews();
        String[] tabs = getResources().getStringArray(R.array.main_find_house_tab);
        View view = getItemTab(getContext(), tabs[0]);
        lTabLayout.addView(view);
        lTabViews.add(view);
        view = getItemTab(getContext(), tabs[1]);
        lTabLayout.addView(view);
        lTabViews.add(view);
        view = getItemTab(getContext(), tabs[2]);
        lTabLayout.addView(view);
        lTabViews.add(view);
        view = getItemTab(getContext(), tabs[3], true);
        lTabLayout.addView(view);
        lTabViews.add(view);

        tabSelectPosition = new int[lTabViews.size()];
        for (View v : lTabViews) {
            v.setOnClickListener(this);
            ClickRippleUtil.applyRipple(v);
        }
    }


    /**
     * 得到一个ListView头
     *
     * @return 头view
     */
    private View getHeader() {
        TextView view = new TextView(getContext());
        view.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.dp5));
        return view;
    }

    /**
     * 得到一个tab子项View
     */
    public static View getItemTab(Context context, String name) {
        return getItemTab(context, name, false);
    }

    public static View getItemTab(Context context, String name, boolean isEnd) {
        View view = View.inflate(context, R.layout.item_tab, null);
        TextView tvName = view.findViewById(R.id.item_name);
        tvName.setText(name);
        if (isEnd)
            view.findViewById(R.id.item_right_line).setVisibility(View.INVISIBLE);
        // Width 0 with weight 1 makes the tabs share the row equally.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        return view;
    }

    /**
     * 设置一个tab子项View的文字
     */
    public static void setItemText(View v, String name) {
        if (v != null) {
            TextView tvName = v.findViewById(R.id.item_name);
            if (tvName != null)
                tvName.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        // The back-to-top button hides itself straight away; onScroll shows it again once the list
        // scrolls back past pageSize rows.
        if (v.getId() == R.id.main_find_back_top) {
            lvListView.smoothScrollToPosition(0);
            backTop.setVisibility(View.GONE);
        } else if (lTabViews.contains(v)) {
            String[] tabDialogTitles = getResources().getStringArray(R.array.main_find_house_tab_dialog_title);
            // The tab's index picks both the dialog title and the list, and it is handed to the
            // dialog as the type that comes back in onItemClick.
            int index = lTabViews.indexOf(v);

            switch (index) {
                case 0:
                    showCantonList(tabDialogTitles[0], tabSelectPosition[0], index);
                    break;
                case 1:
                    showFilterList(tabDialogTitles[1], tabSelectPosition[1], index);
                    break;
                case 2:
                    showFilterList(tabDialogTitles[2], tabSelectPosition[2], index);
                    break;
                case 3:
                    showFilterList(tabDialogTitles[3], tabSelectPosition[3], index);
                    break;
            }

        }
    }

    @Override
    public void onItemClick(View v, int position, int type) {
        String[] tabs = getResources().getStringArray(R.array.main_find_house_tab);

        boolean isRefresh = false;
        String oldId;
        switch (type) {
            case 0:
                OutLoggerUtil.d(this, tabs[type] + "：" + cantonListStr.get(position));
                oldId = cantonId;
                tabSelectPosition[0] = position;
                cantonId = cantonList.get(position).getId() + "";
                setItemText(lTabViews.get(type), position == 0 ? tabs[type] : cantonListStr.get(position));

                if (!TextUtils.equals(oldId, cantonId))
                    isRefresh = true;

                break;
            case 1:
                OutLoggerUtil.d(this, tabs[type] + "：" + priceListStr.get(position));
                oldId = priceId;
                tabSelectPosition[1] = position;
                priceId = priceList.get(position).getId() + "";
                setItemText(lTabViews.get(type), position == 0 ? tabs[type] : priceListStr.get(position));
                if (!TextUtils.equals(oldId, priceId))
                    isRefresh = true;

                break;
            case 2:
                OutLoggerUtil.d(this, tabs[type] + "：" + metroListStr.get(position));
                oldId = metroId;
                tabSelectPosition[2] = position;
                metroId = metroList.get(position).getId() + "";
                setItemText(lTabViews.get(type), position == 0 ? tabs[type] : metroListStr.get(position));
                if (!TextUtils.equals(oldId, metroId))
                    isRefresh = true;

                break;
            case 3:
                OutLoggerUtil.d(this, tabs[type] + "：" + featureListStr.get(position));
                oldId = featureId;
                tabSelectPosition[3] = position;
                featureId = featureList.get(position).getId() + "";
                setItemText(lTabViews.get(type), position == 0 ? tabs[type] : featureListStr.get(position));
                if (!TextUtils.equals(oldId, featureId))
                    isRefresh = true;

                break;
        }


        // Reloads only when the id changed, so choosing the option that is already selected leaves
        // the list as it is. setSelection(0) jumps back to the top before the reload.
        if (isRefresh) {
            lvListView.setSelection(0);
            rlRefreshLayout.autoRefresh();
        }

    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // requestMark 0 means a refresh and 1 means a load-more. The mark is sent with the request
        // and read back from the response.
        httpRequestData(0, refreshLayout);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        httpRequestData(1, refreshLayout);
    }


    private void showCantonList(String title, int position, int index) {
        // The first tap requests the list and the dialog opens from the callback; later taps reuse
        // the cached strings.
        if (cantonListStr == null) {
            httpRequestCantonList(title, position, index);
        } else {
            BottomSheetListDialog bsld = new BottomSheetListDialog(getContext());
            bsld.setOnRecyclerItemClickListener(index, this);
            bsld.setData(title, cantonListStr, position);
            bsld.show();
        }

    }

    private void showFilterList(String title, int position, int index) {
        // If tab 1, 2 or 3 has no list yet, the shared filter request is made, and it refills all
        // three lists.
        switch (index) {
            case 1:
                if (priceListStr == null) {
                    httpRequestFilterList(title, position, index);
                    return;
                }
                break;
            case 2:
                if (metroListStr == null) {
                    httpRequestFilterList(title, position, index);
                    return;
                }
                break;
            case 3:
                if (featureListStr == null) {
                    httpRequestFilterList(title, position, index);
                    return;
                }
                break;
        }

        BottomSheetListDialog bsld = new BottomSheetListDialog(getContext());
        bsld.setOnRecyclerItemClickListener(index, this);

        // Index 1 selects the price list, index 2 the metro list, and any other index the feature
        // list.
        bsld.setData(title, index == 1 ? priceListStr : index == 2 ? metroListStr : featureListStr, position);
        bsld.show();
    }

    /**
     * 请求小区列表
     */
    private void httpRequestCantonList(final String title, final int position, final int index) {
        // The waiting dialog is dismissed in both callbacks.
        waitingdialog.show();
        HttpApiAction.getCommonCantonList(new HttpConnectListener<CantonList>() {
            @Override
            public void onRequestSucceed(HttpResponse<CantonList> data) {
                super.onRequestSucceed(data);
                waitingdialog.dismiss();
                // Only a reply with isResult replaces the cached list. After any other reply, a
                // list cached earlier is shown again; with nothing cached, the no-data toast
                // appears.
                if (data != null && data.getData() != null && data.getData().isResult()) {
                    cantonList.clear();
                    if (data.getData().getCantonList() != null)
                        cantonList.addAll(data.getData().getCantonList());
                    // getTabStringList returns null for an empty list, which leads to the no-data
                    // toast below.
                    cantonListStr = getTabStringList(cantonList);
                }
                if (cantonListStr != null) {
                    BottomSheetListDialog bsld = new BottomSheetListDialog(getContext());
                    bsld.setOnRecyclerItemClickListener(index, MainFindHouseFragment.this);
                    bsld.setData(title, cantonListStr, position);
                    bsld.show();
                } else {
                    // The no-data message is chosen by tab index from an array in the same order
                    // as the tabs.
                    showToast(getResources().getStringArray(R.array.main_find_house_tab_dialog_no_data)[index]);
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<CantonList> data) {
                super.onRequestFailure(data);
                waitingdialog.dismiss();
                showToast(data.getRequestMsg());
            }
        });
    }

    /**
     * 请求列表过滤条件
     */
    private void httpRequestFilterList(final String title, final int position, final int index) {
        waitingdialog.show();
        HttpApiAction.getBuildingFilterList(new HttpConnectListener<FilterList>() {
            @Override
            public void onRequestSucceed(HttpResponse<FilterList> data) {
                super.onRequestSucceed(data);
                waitingdialog.dismiss();
                // All three lists are replaced from this one reply, so a later tap on another of
                // these tabs uses the cache.
                if (data != null && data.getData() != null && data.getData().isResult()) {
                    featureList.clear();
                    if (data.getData().getFeatureList() != null)
                        featureList.addAll(data.getData().getFeatureList());
                    featureListStr = getTabStringList(featureList);

                    metroList.clear();
                    if (data.getData().getMetroList() != null)
                        metroList.addAll(data.getData().getMetroList());
                    metroListStr = getTabStringList(metroList);

                    priceList.clear();
                    if (data.getData().getPriceList() != null)
                        priceList.addAll(data.getData().getPriceList());
                    priceListStr = getTabStringList(priceList);

                    // The dialog is built first and dropped by setting it to null when the tapped
                    // tab's list is empty; that case shows the toast instead.
                    BottomSheetListDialog bsld = new BottomSheetListDialog(getContext());
                    bsld.setOnRecyclerItemClickListener(index, MainFindHouseFragment.this);
                    switch (index) {
                        case 1:
                            if (priceListStr != null)
                                bsld.setData(title, priceListStr, position);
                            else bsld = null;
                            break;
                        case 2:
                            if (metroListStr != null)
                                bsld.setData(title, metroListStr, position);
                            else bsld = null;
                            break;

                        case 3:
                            if (featureListStr != null)
                                bsld.setData(title, featureListStr, position);
                            else bsld = null;
                            break;
                    }
                    if (bsld != null)
                        bsld.show();
                    else showToast(getResources().getStringArray(R.array.main_find_house_tab_dialog_no_data)[index]);

                } else {
                    showToast(getResources().getStringArray(R.array.main_find_house_tab_dialog_no_data)[index]);
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<FilterList> data) {
                super.onRequestFailure(data);
                waitingdialog.dismiss();
                showToast(data.getRequestMsg());
            }
        });
    }


    /**
     * 请求楼盘数据
     */
    private void httpRequestData(final int requestMark, final RefreshLayout refreshLayout) {
        // A refresh always asks for page 1; a load-more asks for currentPage + 1. For example,
        // after pages 1 and 2 have loaded, it asks for page 3.
        int page = requestMark == 0 ? 1 : (currentPage + 1);
        HttpApiAction.getBuildingListV110(name, cantonId, priceId, metroId, featureId, page, pageSize, requestMark, new HttpConnectListener<HouseBuildingList>() {
            @Override
            public void onRequestSucceed(HttpResponse<HouseBuildingList> data) {
                super.onRequestSucceed(data);
                // Branches on the mark echoed in the response, which matches the requestMark sent.
                if (data.getRequestMark() != 0) {
                    refreshLayout.loadmoreFinish(0);
                    currentPage++;
                } else {
                    refreshLayout.refreshFinish(0);
                    currentPage = 1;
                }
                operData(data.getRequestMark(), data.getData());
            }

            @Override
            public void onRequestFailure(HttpResponse<HouseBuildingList> data) {
                super.onRequestFailure(data);
                // No page arrived, so the page counter stays and the next load-more asks for the
                // same page again.
                if (data.getRequestMark() != 0) {
                    refreshLayout.loadmoreFinish(1);
                } else {
                    refreshLayout.refreshFinish(1);
                }

                showToast(data.getRequestMsg());
            }
        });
    }

    /**
     * 处理获取到的楼盘数据
     */
    private void operData(int requestMark, HouseBuildingList houseBuildingList) {
        // A refresh replaces the list, a load-more appends; a reply without data is an empty page.
        if (houseBuildingList == null) houseBuildingList = new HouseBuildingList();
        if (requestMark == 0)
            adapter.setData(houseBuildingList.getBuildingList());
        else adapter.addData(houseBuildingList.getBuildingList());

        // A page of at least pageSize items suggests more may follow. If pageSize were 10, a reply
        // with 7 items, or with no list at all, would turn pull-up off.
        if (houseBuildingList.getBuildingList() != null && houseBuildingList.getBuildingList().size() >= pageSize)
            rlRefreshLayout.setAllowPullUp(true);
        else rlRefreshLayout.setAllowPullUp(false);
        // The empty background depends on the adapter's total count, so an empty load-more page
        // leaves it hidden when earlier rows exist.
        noDataBgUtil.setNoData(adapter.getCount() == 0);
    }

    /**
     * Maps each option to getOptionVal in the same order, so a string's index equals its option's
     * index, which onItemClick relies on. Returns null for a null or empty list, and callers read
     * null as "no data".
     */
    private List<String> getTabStringList(List<HouseBuildingType> list) {
        if (list != null && list.size() != 0) {
            List<String> strings = new ArrayList<>();
            for (HouseBuildingType t : list) {
                strings.add(t.getOptionVal());
            }
            return strings;
        } else return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so the adapter row is position - 1; tapping the header does
        // nothing.
        if (position > 0)
            ProjectDetailActivity.startAction(getActivity(),adapter.getItem(position - 1).getId());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts the header row. The button appears once it reaches pageSize and
        // hides below that, and the visibility checks avoid setting it on every scroll event.
        if (firstVisibleItem >= pageSize && backTop.getVisibility() == View.GONE)
            backTop.setVisibility(View.VISIBLE);
        if (firstVisibleItem < pageSize && backTop.getVisibility() == View.VISIBLE)
            backTop.setVisibility(View.GONE);
    }
}
