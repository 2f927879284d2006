/*
 * Shows a paged, pull-to-refresh list of agent services from the server, filtered by an optional
 * building id, a set of chosen city areas and a sort value. initView wires the list, adapter,
 * empty-state helper and tab bar, then starts a refresh. Each refresh or load-more goes through
 * httpRequestData, whose callback updates currentPage and hands the page to operData. Tab clicks
 * open a sort sheet or an area dialog; their callbacks store the choice in sort or select and
 * refresh again. refreshData stores buildingId at any time but only resets filters and views once
 * isInit is set.
 */
package com.welronia.hkf.module;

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
import com.welronia.hkf.bean.AgentList;
import com.welronia.hkf.bean.AgentListResult;
import com.welronia.hkf.bean.AgentType;
import com.welronia.hkf.bean.City;
import com.welronia.hkf.dialog.AreaMultiselectDialog;
import com.welronia.hkf.dialog.BottomSheetListDialog;
import com.welronia.hkf.module.adapter.MainFindServiceAdapter;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.module.service.ProjectFindServiceActivity;
import com.welronia.hkf.util.NoDataBgUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainFindServiceFragment extends BaseFragment implements View.OnClickListener,
        BaseRecyclerViewAdapter.OnRecyclerItemClickListener, RefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaMultiselectDialog.AreaMultiselectDialogCallBack {

    /**
     * Tab bar container; it is hidden whenever buildingId is set.
     */
    protected LinearLayout lTabLayout;

    protected RefreshLayout rlRefreshLayout;
    protected ListView lvListView;
    protected ImageView backTop;

    protected MainFindServiceAdapter adapter;

    protected List<Object> objects = new ArrayList<>();
    /**
     * A tab's position in this list is the index passed to the dialogs and returned to onItemClick
     * as its type.
     */
    protected List<View> lTabViews = new ArrayList<>();
    /**
     * Selected row per tab, used to highlight the current choice when a sheet reopens.
     */
    protected int[] tabSelectPosition = null;

    /**
     * Set at the end of initView; before that, refreshData must not touch views or tabs.
     */
    protected boolean isInit = false;
    /**
     * 无网络、无数据展示/点击无数据刷新
     */
    protected NoDataBgUtil noDataBgUtil;
    /**
     * Area entries from the latest first-page response; cantonListStr holds their names, or null
     * when there are none.
     */
    private List<AgentType> cantonList = new ArrayList<>();
    private List<String> cantonListStr = null;
    /**
     * Indices into cantonListStr of the areas chosen in the multi-select dialog.
     */
    protected List<Integer> select = new ArrayList<>();

    /**
     * Sort value sent to the server, taken from sortList; sortListStr holds display labels at the
     * same indices.
     */
    protected String sort;
    private List<String> sortList;
    private List<String> sortListStr;
    protected String cityAreas = null;
    protected String buildingId;

    /**
     * Last page loaded: set to 1 after a successful refresh, incremented after a successful
     * load-more.
     */
    protected int currentPage = 0;
    protected int pageSize = AppConfig.PAGE_SIZE;

    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {
        // The two arrays are parallel by index, and sort must be set before initView, whose
        // refresh sends it.
        sortList = Arrays.asList(getResources().getStringArray(R.array.main_find_service_ranking_valuse));
        sortListStr = Arrays.asList(getResources().getStringArray(R.array.main_find_service_ranking_name));
        sort = sortList.get(0);
        initView();
        return root;
    }

    @Override
    public Integer initLayout() {
        return R.layout.fragment_main_find;
    }

    /**
     * refreshData reads the building id back under the same "BUILDING_ID" key.
     */
    public static Bundle getBundleData(String buildingId, City city) {
        Bundle bundle = new Bundle();
        bundle.putString("BUILDING_ID", buildingId);
        bundle.putSerializable("city", city);
        return bundle;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void refreshData(Bundle data) {
        // A null bundle is ignored. Before initView runs, only buildingId is stored, and initView
        // then reads it to decide whether to build tabs.
        if (data != null) {
            buildingId = data.getString("BUILDING_ID");
            if (isInit) {
                String[] tabs = getResources().getStringArray(R.array.main_find_service_tab);

                cityAreas = null;
                select.clear();
                sort = sortList.get(0);
                // This runs only after initView. A fragment started with a building id has no tab
                // views yet, so they are built here. It resets both tabs to their default titles,
                // the area choice and the sort to the first value.
                if (lTabViews.isEmpty()) initTabs();
                // Both slots go back to 0, so the sheets reopen with the first row highlighted.
                tabSelectPosition[0] = tabSelectPosition[1] = 0;
                MainFindHouseFragment.setItemText(lTabViews.get(0), tabs[0]);
                MainFindHouseFragment.setItemText(lTabViews.get(1), tabs[1]);

                if (buildingId != null) {
                    lTabLayout.setVisibility(View.GONE);
                } else {
                    lTabLayout.setVisibility(View.VISIBLE);
                }
                rlRefreshLayout.autoRefresh();
            }
        }
    }

    protected void initView() {
        lTabLayout = $(R.id.main_find_tab_layout);
        rlRefreshLayout = $(R.id.main_find_refreshlayout);
        lvListView = $(R.id.main_find_listview);
        backTop = $(R.id.main_find_back_top);

        // The header takes list position 0, which is why the row click handler subtracts one.
        lvListView.addHeaderView(getHeader());

        adapter = new MainFindServiceAdapter(getContext(), this);
        lvListView.setAdapter(adapter);
        // The fragment is handed to the adapter here as its scroll listener; no other line
        // registers onScroll.
        adapter.setOnScrollNotShowImg(lvListView, this);

        noDataBgUtil = new NoDataBgUtil(root);
        noDataBgUtil.setNoData(false); //默认不展示

        rlRefreshLayout.setOnRefreshListener(this);
        // Pull-up stays off until operData sees a full page.
        rlRefreshLayout.setAllowPullUp(false); //默认不能上拉刷新
        lvListView.setOnItemClickListener(this);

        backTop.setOnClickListener(this);

        // With a building id the tabs are hidden and not built here, but tabSelectPosition still
        // needs two slots. The sort dialog and onItemClick index into it.
        if (buildingId != null) {
            lTabLayout.setVisibility(View.GONE);
            tabSelectPosition = new int[2];
        } else {
            lTabLayout.setVisibility(View.VISIBLE);
            initTabs();
        }

        rlRefreshLayout.autoRefresh();
        isInit = true;
    }

    protected void initTabs() {
        // Clearing both the list and the layout lets refreshData call this again without
        // duplicating tabs.
        lTabViews.clear();
        lTabLayout.removeAllViews();
        String[] tabs = getResources().getStringArray(R.array.main_find_service_tab);
        // The first tab shows the first area name once areas have loaded, otherwise its resource
        // title.
        View view = MainFindHouseFragment.getItemTab(getContext(), cantonListStr != null && cantonListStr.size() > 0 && cantonListStr != null ? cantonListStr.get(0) : tabs[0]);
        lTabLayout.addView(view);
        lTabViews.add(view);
        view = MainFindHouseFragment.getItemTab(getContext(), tabs[1], true);
        lTabLayout.addView(view);
        lTabViews.add(view);

        // A fresh array starts every tab at row 0.
        tabSelectPosition = new int[lTabViews.size()];
        for (View v : lTabViews) {
            v.setOnClickListener(this);
            ClickRippleUtil.applyRipple(v);
        }
    }

    private View getHeader() {
        // An empty spacer with a minimum height of 5dp, used as the list header.
        TextView view = new TextView(getContext());
        view.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.dp5));
        return view;
    }

    /**
     * Opens the same sort sheet as the first tab with type 0, so the choice arrives in onItemClick
     * case 0. It needs no tab views, only tabSelectPosition.
     */
    public void showTabTwo() {
        String[] tabDialogTitles = getResources().getStringArray(R.array.main_find_service_tab_dialog_title);
        int index = 0;
        BottomSheetListDialog bsld = new BottomSheetListDialog(getContext());
        bsld.setOnRecyclerItemClickListener(index, this);
        bsld.setData(tabDialogTitles[index], sortListStr, tabSelectPosition[index]);
        bsld.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_find_back_top) {
            lvListView.smoothScrollToPosition(0);
            // Hidden at once; onScroll would also hide it as the list nears the top.
            backTop.setVisibility(View.GONE);
        } else if (lTabViews.contains(v)) {
            String[] tabDialogTitles = getResources().getStringArray(R.array.main_find_service_tab_dialog_title);
            String[] tabDialogNoDatas = getResources().getStringArray(R.array.main_find_house_tab_dialog_no_data);
            int index = lTabViews.indexOf(v);
            System.out.println(index);
            BottomSheetListDialog bsld = new BottomSheetListDialog(getContext());
            bsld.setOnRecyclerItemClickListener(index, this);
            switch (index) {
                case 0:
                    bsld.setData(tabDialogTitles[index], sortListStr, tabSelectPosition[index]);
                    break;
                case 1:
                    // Names are null until a first page with areas has arrived, and stay null with
                    // a building id because operData skips areas then.
                    if (cantonListStr == null) {
                        showToast(tabDialogNoDatas[0]);
                        // Setting bsld to null keeps the shared show call below from opening the
                        // sheet.
                        bsld = null;
                    } else {
                        AreaMultiselectDialog amd = new AreaMultiselectDialog(getActivity());
                        amd.setAreaMultiselectDialogCallBack(this);
                        amd.setTitle(tabDialogTitles[index]);
                        // The dialog gets the current selection; its result comes back through
                        // callBackAreaMultiselect.
                        amd.setDataAndSelectPostion(cantonListStr, select);
                        amd.show();
                        bsld = null;
                    }
                    break;
                default:
                    bsld = null;
                    break;
            }
            if (bsld != null) {
                bsld.show();
            }
        }
    }

    @Override
    public void onItemClick(View v, int position, int type) {
        // Only a changed sort triggers a request. With the first value active, picking row 2
        // refreshes; picking row 0 again only updates labels.
        boolean isRefresh = false;
        String[] tabs = getResources().getStringArray(R.array.main_find_service_tab);
        switch (type) {
            case 0:
                OutLoggerUtil.d(this, tabs[type] + "：" + sortList.get(position));
                if (!TextUtils.equals(sort, sortList.get(position))) {
                    isRefresh = true;
                }

                tabSelectPosition[type] = position;
                sort = sortList.get(position);
                // With a building id the tabs are hidden, so the label goes to the host activity's
                // title instead, if it is a ProjectFindServiceActivity.
                if (buildingId != null) {
                    if (getActivity() instanceof ProjectFindServiceActivity) {
                        ((ProjectFindServiceActivity) getActivity()).setTitleRight(position);
                    }
                } else {
                    // Row 0 restores the default tab title; other rows show the chosen label.
                    MainFindHouseFragment.setItemText(lTabViews.get(type), position == 0 ? tabs[type] : sortListStr.get(position));
                }
                break;
        }
        if (isRefresh) {
            // Jumping to the top first keeps the user from sitting deep in a list that is about to
            // be replaced.
            lvListView.setSelection(0);
            rlRefreshLayout.autoRefresh();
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

    private void httpRequestData(final int mark, final RefreshLayout refreshLayout) {
        // Mark 0 means refresh and always asks for page 1. Otherwise, with currentPage 3, page 4
        // is requested. The mark is echoed back by getRequestMark so the callback knows which
        // finish call to make.
        int page = 1;
        if (mark != 0) {
            page = currentPage + 1;
        }

        // Joins the selected area names by index into a comma-separated string. With names [A, B,
        // C] and select [0, 2] this gives "A,C". Indices past the end of the name list, or with no
        // names, are skipped.
        StringBuffer buffer = new StringBuffer();
        for (Integer i : select) {
            if (cantonListStr != null && i < cantonListStr.size()) {
                buffer.append(cantonListStr.get(i));
                buffer.append(',');
            }
        }
        if (buffer.length() > 0) {
            buffer.delete(buffer.length() - 1, buffer.length());
            cityAreas = buffer.toString();
        } else {
            cityAreas = null;
        }

        HttpApiAction.getAgentListV110(buildingId, cityAreas, sort, null, page, pageSize, mark, new HttpConnectListener<AgentListResult>() {
            @Override
            public void onRequestSucceed(HttpResponse<AgentListResult> data) {
                super.onRequestSucceed(data);
                // currentPage only moves on success; a refresh resets it to 1, so a later
                // load-more asks for page 2.
                if (data.getRequestMark() != 0) {
                    refreshLayout.loadmoreFinish(0);
                    currentPage++;
                } else {
                    refreshLayout.refreshFinish(0);
                    currentPage = 1;
                }
                operData(data.getRequestMark(), data.getData().getData());
            }

            @Override
            public void onRequestFailure(HttpResponse<AgentListResult> data) {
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

    private void operData(int mark, AgentList alist) {
        if (mark == 0) {
            // A refresh replaces the rows, while a load-more appends them.
            adapter.setData(alist.getPageBean().getVal());

            // Area names are rebuilt only from first-page results and only without a building id,
            // so the area dialog offers what the latest refresh returned.
            if (buildingId == null) {
                cantonList.clear();
                if (alist.getCityAreaList() != null) {
                    cantonList.addAll(alist.getCityAreaList());
                }
                cantonListStr = getTabStringList(cantonList);
            }
        } else {
            adapter.addData(alist.getPageBean().getVal());
        }
        // A full page means more may follow. Fewer rows than pageSize, or a null list, turns
        // load-more off.
        if (alist.getPageBean().getVal() != null && alist.getPageBean().getVal().size() >= pageSize) {
            rlRefreshLayout.setAllowPullUp(true);
        } else {
            rlRefreshLayout.setAllowPullUp(false);
        }
        // The empty-state view follows the adapter's total rows, not just this page.
        noDataBgUtil.setNoData(adapter.getCount() == 0);
    }

    private List<String> getTabStringList(List<AgentType> list) {
        // Returns null rather than an empty list, so callers treat null as "no areas".
        List<String> strings = null;
        if (list != null && list.size() != 0) {
            strings = new ArrayList<>();
            for (AgentType t : list) {
                strings.add(t.getName());
            }
        }
        return strings;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header gives the adapter index; a tap on the header gives -1 and is
        // ignored.
        position = position - 1;
        if (position >= 0) {
            AgentServiceDetailActivity.openAgentServiceDetail(getActivity(), adapter.getItem(position).getId() + "");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts the header too. The button appears once the top row index
        // reaches pageSize and hides below it, and each check changes visibility only when it
        // differs.
        if (firstVisibleItem >= pageSize && backTop.getVisibility() == View.GONE) {
            backTop.setVisibility(View.VISIBLE);
        }
        if (firstVisibleItem < pageSize && backTop.getVisibility() == View.VISIBLE) {
            backTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void callBackAreaMultiselect(List<Integer> select) {
        // The dialog's list replaces the field; the refresh then rebuilds cityAreas from it in
        // httpRequestData.
        this.select = select;
        rlRefreshLayout.autoRefresh();
    }
}
