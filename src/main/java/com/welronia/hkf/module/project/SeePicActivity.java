/*
 * Shows a full-screen, swipeable picture viewer that is started in one of three ways: a plain list
 * of image paths with a start index, a building's categorised pictures with a tab indicator, or a
 * selling-list entry shown with its name. onCreate reads the intent extras, registers a receiver
 * that closes the screen, and then initView configures the header views and calls initPage.
 * initPage fills the shared urls list and hands it to SeePicAdapter, which builds one
 * SeePicFragment per page. In category mode, two maps link page positions and tabs, so swiping
 * moves the indicator and tapping a tab moves the pager.
 */
package com.welronia.hkf.module.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.HouseDetailBean;
import com.welronia.hkf.widget.TitlesIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeePicActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TitlesIndicator.OnIndicatorListener {
    TextView tvSerial, tvContent;
    ViewPager mViewPager;
    SeePicAdapter mAdapter;
    TitlesIndicator mIndicator;
    HorizontalScrollView indicator_hsv;

    /**
     * Read from the intent only when no plain path list was passed; otherwise both stay null.
     */
    private HouseDetailBean.BuildingPictureBean buildingPicture;
    private HouseDetailBean.BuildingSellingListBean buildingSellingList;
    /**
     * A non-null list selects the simple mode, which takes precedence over the two bean modes.
     */
    private ArrayList<String> imgPaths;
    private int simple_picture_index = 0;
    /**
     * The same list object is passed to SeePicAdapter, so clearing or refilling it changes what
     * the pager pages over.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Set by initIndicator to the same tab labels it returns.
     */
    List<String> titles = new ArrayList<>();
    //图片映射到标签栏
    Map<Integer, Integer> mapSelectImageToTab = new HashMap<>();
    //标签栏映射到图片
    Map<Integer, Integer> mapSelectTabToImage = new HashMap<>();


    /**
     * A single path is wrapped in a one-element list with start index 0, so initPage hides the
     * "n/total" counter.
     */
    public static void startAction(Context ctx, String imgPath) {
        ArrayList<String> imgPaths = new ArrayList<>();
        imgPaths.add(imgPath);
        startAction(ctx, imgPaths, 0);
    }

    /**
     * The extras keys written here must match those read in onCreate; index is the page the pager
     * opens on.
     */
    public static void startAction(Context ctx, ArrayList<String> imgPaths, int index) {
        Intent i = new Intent(ctx, SeePicActivity.class);
        i.putStringArrayListExtra("SIMPLE_PICTURE", imgPaths);
        i.putExtra("SIMPLE_PICTURE_INDEX", index);
        ctx.startActivity(i);
    }

    /**
     * Passes no path list, so onCreate falls through to reading the parcelable extras.
     */
    public static void startAction(Context ctx, HouseDetailBean.BuildingPictureBean buildingPicture) {
        Intent i = new Intent(ctx, SeePicActivity.class);
        i.putExtra("BUILDING_PICTURE", buildingPicture);
        ctx.startActivity(i);
    }


    public static void startAction(Context ctx, HouseDetailBean.BuildingSellingListBean buildingSellingList) {
        Intent i = new Intent(ctx, SeePicActivity.class);
        i.putExtra("BUILDING_SELLINGLIST", buildingSellingList);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntExtra defaults to 0 when the extra is absent, as it is for both bean launchers.
        imgPaths = getIntent().getStringArrayListExtra("SIMPLE_PICTURE");
        simple_picture_index = getIntent().getIntExtra("SIMPLE_PICTURE_INDEX", 0);
        if (imgPaths == null) {
            buildingPicture = getIntent().getParcelableExtra("BUILDING_PICTURE");
            buildingSellingList = getIntent().getParcelableExtra("BUILDING_SELLINGLIST");
        }
        // Any page fragment tapping its photo broadcasts ACTION_TAP, and mReceiver finishes this
        // activity in response.
        registerReceiver(mReceiver, new IntentFilter(SeePicFragment.ACTION_TAP));
        setContentView(R.layout.activity_project_detail_see_pic);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected boolean isInvadeSystemBar() {
        return true;
    }

    /**
     * The checks run in order, and a later one overrides an earlier one's visibility settings. The
     * view lookups must come before initPage, which uses tvSerial, mIndicator and mViewPager.
     */
    private void initView() {
        tvSerial = $(R.id.see_pic_serial);
        tvContent = $(R.id.see_pic_content);
        mViewPager = $(R.id.see_pic_viepager);
        mIndicator = $(R.id.see_pic_indicator);
        indicator_hsv = $(R.id.see_pic_indicator_hsv);
        if (buildingSellingList != null) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(buildingSellingList.getName());
            mIndicator.setVisibility(android.view.View.GONE);
        }
        if (buildingPicture != null) {
            tvContent.setVisibility(View.GONE);
            mIndicator.setVisibility(View.VISIBLE);
            // The indicator is bound only when the bean reports pictures; initPage later reads its
            // first title.
            if (buildingPicture.getTotalCount() != 0) {
                mIndicator.bind(initIndicator(), this);
            }
        }
        if (imgPaths != null) {
            mIndicator.setVisibility(View.GONE);
        }
        initPage();
    }


    /**
     * Builds one label per non-empty category, as "name(count)", in a fixed order. For example,
     * with 2 effect and 3 project pictures it gives ["<effect>(2)", "<project>(3)"]. initUrls
     * walks the categories in this same order and with the same skip rule, so tab index i and the
     * i-th page group stay aligned.
     */
    private String[] initIndicator() {
        ArrayList<String> tabTitles = new ArrayList<String>();
        if (buildingPicture != null) {
            if (buildingPicture.getEffectPicList() != null && buildingPicture.getEffectPicList().size() != 0) {
                tabTitles.add(getString1(R.string._pic_see_effect) + "(" + buildingPicture.getEffectPicList().size() + ")");
            }
            if (buildingPicture.getOutdoorScenePicList() != null && buildingPicture.getOutdoorScenePicList().size() != 0) {
                tabTitles.add(getString1(R.string._pic_see_outdoorScene) + "(" + buildingPicture.getOutdoorScenePicList().size() + ")");
            }
            if (buildingPicture.getProjectPicList() != null && buildingPicture.getProjectPicList().size() != 0) {
                tabTitles.add(getString1(R.string._pic_see_project) + "(" + buildingPicture.getProjectPicList().size() + ")");
            }
            if (buildingPicture.getRealMapPicList() != null && buildingPicture.getRealMapPicList().size() != 0) {
                tabTitles.add(getString1(R.string._pic_see_realMap) + "(" + buildingPicture.getRealMapPicList().size() + ")");
            }
            if (buildingPicture.getSampleRoomPicList() != null && buildingPicture.getSampleRoomPicList().size() != 0) {
                tabTitles.add(getString1(R.string._pic_see_sampleRoom) + "(" + buildingPicture.getSampleRoomPicList().size() + ")");
            }
            if (buildingPicture.getSurroundFacilityPicList() != null && buildingPicture.getSurroundFacilityPicList().size() != 0) {
                tabTitles.add(getString1(R.string._pic_see_surroundFacility) + "(" + buildingPicture.getSurroundFacilityPicList().size() + ")");
            }
            if (buildingPicture.getTrafficPicList() != null && buildingPicture.getTrafficPicList().size() != 0) {
                tabTitles.add(getString1(R.string._pic_see_traffic) + "(" + buildingPicture.getTrafficPicList().size() + ")");
            }
        }
        titles = tabTitles;
        return tabTitles.toArray(new String[0]);
    }

    /**
     * Rebuilds urls for the active mode and then attaches the adapter. The listener is added
     * before setAdapter, so page-change callbacks reach onPageSelected.
     */
    private void initPage() {
        urls.clear();
        if (imgPaths == null) {
            if (buildingSellingList != null) {
                // Each pic entry contributes its path, in list order.
                for (HouseDetailBean.BuildingSellingListBean.PicListBean url : buildingSellingList.getPicList()
                        ) {
                    urls.add(url.getPath());
                }
                // The counter starts at page 1; onPageSelected updates it as the user swipes.
                tvSerial.setText("1/" + urls.size());
                tvSerial.setVisibility(View.VISIBLE);
            } else if (buildingPicture != null) {
                // initUrls flattens all categories, not only the first tab. In this mode, the tab
                // indicator replaces the counter.
                initUrls(mIndicator.getTitles()[0]);
                tvSerial.setVisibility(View.GONE);
            }
        } else {
            urls.addAll(imgPaths);
            // With zero or one path there is nothing to count, so the counter is hidden.
            if (imgPaths.size() <= 1) {
                tvSerial.setVisibility(View.GONE);
            } else {
                tvSerial.setText("1/" + urls.size());
            }
        }
        mAdapter = new SeePicAdapter(getSupportFragmentManager(), urls);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        if (imgPaths != null) {
            // Only the simple mode honours a start index; the bean modes always open on page 0.
            mViewPager.setCurrentItem(simple_picture_index);
        }
    }


    @Override
    public void onTitleClick(int index, View v) {
        if (!isFinishing()) {
            // Converts a tab index to the first page of that category, using the map filled in
            // initUrls.
            mViewPager.setCurrentItem(mapSelectTabToImage.get(index));
        }
    }

    @Override
    public void onIndicatorPositionChanged(int offSet) {

    }

    /**
     * Flattens all categories into urls and records both mappings. The first map takes a tab to
     * its first page and the second takes each page back to its tab. For example, with 2 effect
     * and 3 project pictures, tabs {0→0, 1→2} and pages {0→0, 1→0, 2→1, 3→1, 4→1}. As in
     * initIndicator, a null or empty category list is skipped.
     */
    private void initUrls(String title) {
        urls.clear();
        mapSelectImageToTab.clear();
        mapSelectTabToImage.clear();
        if (buildingPicture.getEffectPicList() != null && buildingPicture.getEffectPicList().size() > 0) {
            // mapSelectImageToTab.size() equals the number of pages added so far, so the new tab
            // points at the page about to be appended. The loop then tags each page with the
            // newest tab index, mapSelectTabToImage.size() - 1.
            mapSelectTabToImage.put(mapSelectTabToImage.size(), mapSelectImageToTab.size());
            for (HouseDetailBean.BuildingPictureBean.EffectPicListBean effectPic : buildingPicture.getEffectPicList()) {
                urls.add(effectPic.getPath());
                mapSelectImageToTab.put(mapSelectImageToTab.size(), mapSelectTabToImage.size() - 1);
            }
        }
        if (buildingPicture.getOutdoorScenePicList() != null && buildingPicture.getOutdoorScenePicList().size() > 0) {
            mapSelectTabToImage.put(mapSelectTabToImage.size(), mapSelectImageToTab.size());
            for (HouseDetailBean.BuildingPictureBean.OutdoorScenePicListBean outdoorScenePic : buildingPicture.getOutdoorScenePicList()) {
                urls.add(outdoorScenePic.getPath());
                mapSelectImageToTab.put(mapSelectImageToTab.size(), mapSelectTabToImage.size() - 1);
            }
        }
        if (buildingPicture.getProjectPicList() != null && buildingPicture.getProjectPicList().size() > 0) {
            mapSelectTabToImage.put(mapSelectTabToImage.size(), mapSelectImageToTab.size());
            for (HouseDetailBean.BuildingPictureBean.ProjectPicListBean projectPic : buildingPicture.getProjectPicList()) {
                urls.add(projectPic.getPath());
                mapSelectImageToTab.put(mapSelectImageToTab.size(), mapSelectTabToImage.size() - 1);
            }
        }
        if (buildingPicture.getRealMapPicList() != null && buildingPicture.getRealMapPicList().size() > 0) {
            mapSelectTabToImage.put(mapSelectTabToImage.size(), mapSelectImageToTab.size());
            for (HouseDetailBean.BuildingPictureBean.RealMapPicListBean realMapPic : buildingPicture.getRealMapPicList()) {
                urls.add(realMapPic.getPath());
                mapSelectImageToTab.put(mapSelectImageToTab.size(), mapSelectTabToImage.size() - 1);
            }
        }
        if (buildingPicture.getSampleRoomPicList() != null && buildingPicture.getSampleRoomPicList().size() > 0) {
            mapSelectTabToImage.put(mapSelectTabToImage.size(), mapSelectImageToTab.size());
            for (HouseDetailBean.BuildingPictureBean.SampleRoomPicListBean sampleRoomPic : buildingPicture.getSampleRoomPicList()) {
                urls.add(sampleRoomPic.getPath());
                mapSelectImageToTab.put(mapSelectImageToTab.size(), mapSelectTabToImage.size() - 1);
            }
        }
        if (buildingPicture.getSurroundFacilityPicList() != null && buildingPicture.getSurroundFacilityPicList().size() > 0) {
            mapSelectTabToImage.put(mapSelectTabToImage.size(), mapSelectImageToTab.size());
            for (HouseDetailBean.BuildingPictureBean.SurroundFacilityPicListBean surroundFacilityPic : buildingPicture.getSurroundFacilityPicList()) {
                urls.add(surroundFacilityPic.getPath());
                mapSelectImageToTab.put(mapSelectImageToTab.size(), mapSelectTabToImage.size() - 1);
            }
        }
        if (buildingPicture.getTrafficPicList() != null && buildingPicture.getTrafficPicList().size() > 0) {
            mapSelectTabToImage.put(mapSelectTabToImage.size(), mapSelectImageToTab.size());
            for (HouseDetailBean.BuildingPictureBean.TrafficPicListBean trafficPic : buildingPicture.getTrafficPicList()) {
                urls.add(trafficPic.getPath());
                mapSelectImageToTab.put(mapSelectImageToTab.size(), mapSelectTabToImage.size() - 1);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        OutLoggerUtil.d("onPageScrollStateChanged", "" + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        OutLoggerUtil.d("onPageScrolled", "" + position);
    }

    @Override
    public void onPageSelected(final int position) {
        OutLoggerUtil.d("onPageSelected", "" + position);
        // The total comes from the adapter, which reads the same urls list.
        tvSerial.setText((position + 1) + "/" + mViewPager.getAdapter().getCount());
        if (buildingPicture != null) {
            // In category mode, initUrls gave every page a tab, so the lookup finds an entry for
            // each position.
            int titleIndex = mapSelectImageToTab.get(position);
            mIndicator.slideTo(titleIndex);
            mIndicator.updateState(titleIndex);
            // keep the selected tab visible in the indicator's scroll view
            View titleView = mIndicator.getItemView(titleIndex);
            // Scrolls right until the tab's right edge lines up with the viewport. For example,
            // right = 500 with width 360 scrolls to x = 140.
            if (titleView.getRight() > indicator_hsv.getWidth()) {
                indicator_hsv.scrollTo(titleView.getRight() - indicator_hsv.getWidth(), 0);
            }
            // Then, if the tab's left edge sits behind the current scroll, it is brought to the
            // left edge. For example, left = 40 with scrollX = 140 scrolls to x = 40.
            if (titleView.getLeft() < indicator_hsv.getScrollX()) {
                indicator_hsv.scrollTo(titleView.getLeft(), 0);
            }
        }
    }


    /**
     * Serves one page per entry in the activity's urls list.
     */
    static class SeePicAdapter extends FragmentStatePagerAdapter {
        List<String> urls = new ArrayList<String>();

        public SeePicAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            // Keeps the caller's list reference rather than a copy, so the count follows later
            // changes to that list.
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment for the position's URL; the state adapter manages which
            // pages stay alive.
            return SeePicFragment.newInstance(urls.get(position));
        }

        @Override
        public int getCount() {
            OutLoggerUtil.d("getCount", "" + urls.size());
            return urls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged rebuilds all pages instead of
            // reusing them by position.
            return POSITION_NONE;
        }
    }


}
