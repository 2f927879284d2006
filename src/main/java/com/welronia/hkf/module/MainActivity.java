/*
 * Hosts the houses, agents and "my" tabs in a pager that changes only from the tab bar, with a
 * title bar that acts on whichever tab is current. The city starts as KFTApp.current_city and is
 * then replaced in two ways: the location broadcast or an early fix goes through locateCity to a
 * server lookup, and the city dialog offers a server list. Both end in changeCity, which updates
 * the shared city, the title and every tab. Results from screens started for the "my" tab come
 * back here and are passed on to that fragment.
 */
package com.welronia.hkf.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welronia.codebase.activities.BaseMainActivity;
import com.welronia.codebase.dialog.ListChooseDialog;
import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.AppConfig;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.City;
import com.welronia.hkf.module.chat.ChatListActivity;
import com.welronia.hkf.module.project.ProjectSearchActivity;
import com.welronia.hkf.module.service.AgentSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页: 找房、找经纪人、我的 三个tab; 标题栏上有城市、搜索、列表/地图切换、消息
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener {

    /**
     * Two of the three fragments are kept in fields because later code calls them directly: the
     * house fragment gets the list/map switch and the "my" fragment gets forwarded results.
     */
    private MainFindHouseFragmentContainer findHouseFragment;
    private MainFindServiceFragment findServiceFragment;
    private MainMyCenterFragment myCenterFragment;

    private TextView tvCity, tvSearch, tvSwitch;
    private TextView[] tabViews;
    /**
     * This value mirrors the mode last pushed to findHouseFragment. They stay in step only while
     * every change goes through the title switch in onClick.
     */
    private int houseListType = MainFindHouseFragmentContainer.HOUSE_TYPE_LIST;

    /**
     * KFTApp sends this after its one-shot fix, also when the fix failed (null CUR_LATLNG).
     */
    private BroadcastReceiver locReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed fix arrives as a null extra, and locateCity returns on null without sending
            // a request.
            locateCity(intent.getParcelableExtra("CUR_LATLNG"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseView(R.layout.activity_main);
        initView();
        // The receiver is registered before the isLocation check. A fix that finished earlier is
        // then still handled by that check.
        registerReceiver(locReceiver, new IntentFilter(AppConfig.ACTION_LOC_SUCCEED));
        // 定位可能在注册广播之前已完成
        if (KFTApp.instance().isLocation) {
            locateCity(KFTApp.instance().CUR_LATLNG);
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so the receiver cannot call locateCity on
        // a destroyed activity.
        unregisterReceiver(locReceiver);
        super.onDestroy();
    }

    @Override
    protected List<BaseFragment> initContentFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        // List order sets the page indexes: 0 houses, 1 agents, 2 "my". selectTab, the search
        // button and changeCity's loop all rely on this order.
        fragments.add(findHouseFragment = new MainFindHouseFragmentContainer());
        fragments.add(findServiceFragment = new MainFindServiceFragment());
        fragments.add(myCenterFragment = new MainMyCenterFragment());
        return fragments;
    }

    /**
     * Pages change only through the tab bar, so drags reach the map on the first page.
     */
    @Override
    protected ViewPager initContentViewPager() {
        ViewPager viewPager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning false from both touch methods means the pager never starts a swipe.
                // Touches pass through to the page, such as the map on page 0.
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        // All three tabs are created up front so a city change reaches each of them.
        viewPager.setOffscreenPageLimit(2);
        ((ViewGroup) $(R.id.main_content)).addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return viewPager;
    }

    private void initView() {
        tvCity = $(R.id.main_title_city);
        tvSearch = $(R.id.main_title_search);
        tvSwitch = $(R.id.main_title_switch);
        tabViews = new TextView[]{$(R.id.main_tab_find_house), $(R.id.main_tab_find_service),
                $(R.id.main_tab_mycenter)};

        // current_city must be set before this activity starts, because getValue is called on it
        // without a null check.
        tvCity.setText(KFTApp.current_city.getValue());
        tvCity.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvSwitch.setOnClickListener(this);
        $(R.id.main_title_msg).setOnClickListener(this);
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        // Opening on tab 0 also sets the first tab colours and the visibility of search and
        // switch. selectTab needs tabViews filled first.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_city:
                showCityDialog();
                break;
            case R.id.main_title_search:
                // Page 0 searches buildings and any other page searches agents. The button is
                // invisible on page 2, so in practice only pages 0 and 1 reach here.
                if (mainBaseViewPager.getCurrentItem() == 0) {
                    startActivity(new Intent(this, ProjectSearchActivity.class));
                } else {
                    startActivity(new Intent(this, AgentSearchActivity.class));
                }
                break;
            case R.id.main_title_switch:
                // Flips the mode, for example LIST to MAP. The label then shows "列表", the mode a
                // second tap would switch to.
                houseListType = houseListType == MainFindHouseFragmentContainer.HOUSE_TYPE_LIST ?
                        MainFindHouseFragmentContainer.HOUSE_TYPE_MAP : MainFindHouseFragmentContainer.HOUSE_TYPE_LIST;
                findHouseFragment.setHouseListType(houseListType);
                tvSwitch.setText(houseListType == MainFindHouseFragmentContainer.HOUSE_TYPE_LIST ? "地图" : "列表");
                break;
            case R.id.main_title_msg:
                startActivity(new Intent(this, ChatListActivity.class));
                break;
            case R.id.main_tab_find_house:
                selectTab(0);
                break;
            case R.id.main_tab_find_service:
                selectTab(1);
                break;
            case R.id.main_tab_mycenter:
                selectTab(2);
                break;
            default:
                break;
        }
    }

    private void selectTab(int index) {
        mainBaseViewPager.setCurrentItem(index, false);
        for (int i = 0; i < tabViews.length; i++) {
            // The selected tab takes bar_bg_color and the other two take _505050.
            tabViews[i].setTextColor(getColor1(i == index ? R.color.bar_bg_color : R.color._505050));
        }
        // 搜索: 找房搜楼盘, 找经纪人搜经纪人; "我的"没有搜索
        tvSearch.setVisibility(index == 2 ? View.INVISIBLE : View.VISIBLE);
        tvSearch.setText(index == 0 ? "搜索楼盘" : "搜索经纪人");
        // INVISIBLE keeps the search button's space on page 2, while GONE removes the switch
        // entirely on pages 1 and 2.
        tvSwitch.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据定位获取城市; a failed fix (null) keeps the current city.
     */
    private void locateCity(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        // Coordinates go as strings, longitude first. For example, 116.4 + "" becomes "116.4".
        HttpApiAction.doCommonLocateCity(latLng.longitude + "", latLng.latitude + "", new HttpConnectListener<City>() {
            @Override
            public void onRequestSucceed(HttpResponse<City> data) {
                super.onRequestSucceed(data);
                // A success with no city keeps the current city, the same as a failed fix.
                if (data.getData() != null) {
                    changeCity(data.getData());
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<City> data) {
                super.onRequestFailure(data);
                showToast(data.getRequestMsg());
            }
        });
    }

    /**
     * 城市列表选择
     */
    private void showCityDialog() {
        LatLng latLng = KFTApp.instance().CUR_LATLNG;
        waitingdialog.show();
        // Without a fix, both coordinates are sent as null and the server is still asked for the
        // list.
        HttpApiAction.getCommonCityList(latLng != null ? latLng.longitude + "" : null, latLng != null ? latLng.latitude + "" : null,
                new HttpConnectListener<ArrayList<City>>() {
                    @Override
                    public void onRequestSucceed(HttpResponse<ArrayList<City>> data) {
                        super.onRequestSucceed(data);
                        waitingdialog.dismiss();
                        final List<City> cities = data.getData();
                        // A null or empty list shows a toast and opens no dialog.
                        if (cities == null || cities.size() == 0) {
                            showToast("暂无城市");
                            return;
                        }
                        // names follows cities index by index, so a name's position is its city's
                        // position.
                        final List<String> names = new ArrayList<>();
                        for (City city : cities) {
                            names.add(city.getValue());
                        }
                        new ListChooseDialog(MainActivity.this, "选择城市", names, new ListChooseDialog.ListChooseDialogCallBack() {
                            @Override
                            public void callback(String chooseStr) {
                                // The chosen text is mapped back with indexOf. If two cities share
                                // a name, the first one in the list is picked.
                                changeCity(cities.get(names.indexOf(chooseStr)));
                            }
                        }).show();
                    }

                    @Override
                    public void onRequestFailure(HttpResponse<ArrayList<City>> data) {
                        super.onRequestFailure(data);
                        waitingdialog.dismiss();
                        showToast(data.getRequestMsg());
                    }
                });
    }

    /**
     * Sets the city sent with every request and hands it to all three tabs.
     */
    private void changeCity(City city) {
        // The static field is set before the fragments refresh, so any request they send from
        // refreshData already carries the new city.
        KFTApp.current_city = city;
        tvCity.setText(city.getValue());
        for (BaseFragment fragment : mainBaseContentFragments) {
            // The same Bundle, built from a null first argument and the city, goes to each
            // fragment in page order.
            fragment.refreshData(MainFindServiceFragment.getBundleData(null, city));
        }
    }

    /**
     * The "my" tab starts its screens through this activity, so their results arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped, including a cancelled screen, so no fragment
        // sees it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case MainMyCenterFragment.USER_REFRESH_REQUESTCODE:
                // The fragment gets the same code, result and Intent, as if it had received them
                // itself.
                myCenterFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case MainMyCenterFragment.SETTING_ABOUT_REQUESTCODE:
                // "quit" is checked first and wins if both flags are set. A null Intent triggers
                // neither branch.
                if (data != null && data.getBooleanExtra("quit", false)) {
                    finish();//强制更新未完成, 退出应用
                } else if (data != null && data.getBooleanExtra("user_refresh", false)) {
                    myCenterFragment.refreshDate();//已退出登录
                }
                break;
            default:
                break;
        }
    }
}
