/*
 * Shows a housing project's attributes in six labelled slots plus a free-text description, filled
 * each time a broadcast arrives carrying the project under the "DATA" extra. The receiver is
 * registered on the context passed to onAttach and unregistered in onDetach, while initView binds
 * the slot views in onCreateView. Each non-empty value takes the first hidden slot, so values pack
 * to the front in call order and empty ones leave no gaps. After filling, each wrapper whose two
 * slots are both hidden is hidden as well.
 */
package com.welronia.hkf.module.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.HouseDetailBean;

public class DetailTabFragment3 extends BaseFragment {
    private View wrapper1;
    private View wrapper2;
    private View wrapper3;

    /**
     * Order matters here: getLatest fills these ids front to back, and initData pairs them as 0-1,
     * 2-3 and 4-5 under the three wrappers.
     */
    private int[] tvRes = new int[]{R.id.detail_tab3_attr1, R.id.detail_tab3_attr2,
            R.id.detail_tab3_attr3, R.id.detail_tab3_attr4, R.id.detail_tab3_attr5, R.id
            .detail_tab3_attr6};
    private TextView[] tvs = new TextView[tvRes.length];
    private TextView tvAttr7;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a parcelable under "DATA" are ignored, so the views keep whatever
            // they showed before.
            HouseDetailBean house = intent.getParcelableExtra("DATA");
            if (house == null)
                return;
            initData(house);
        }
    };

    private void initData(HouseDetailBean house) {
        // Hiding every slot first makes slot choice start at 0 for each broadcast. For example,
        // with an empty open date and a total of "300", the total lands in slot 0.
        reset();

        // 1
        generate("开盘时间： ", house.getOpenDate());
        generate("总户数： ", house.getTotalUsers());
        // 2
        generate("占地面积： ", house.getCoverArea());
        generate("车位数： ", house.getPackingPlaceRate());
        // 3
        generate("建筑面积： ", house.getStructureArea());
        generate("梯户比： ", house.getLadderRatio());
        // 描述
        if (!StringUtil.isBlank(house.getDescription())) {
            tvAttr7.setText(house.getDescription());
            tvAttr7.setVisibility(View.VISIBLE);
        } else {
            tvAttr7.setVisibility(View.GONE);
        }
        // Checked after all generate calls, because slots fill in order: with three values, slots
        // 0-2 are visible and only wrapper2 and wrapper3 could be considered. A wrapper hidden for
        // an earlier broadcast shows again once its slots hold values.
        wrapper1.setVisibility(isGone(tvs[0], tvs[1]) ? View.GONE : View.VISIBLE);
        wrapper2.setVisibility(isGone(tvs[2], tvs[3]) ? View.GONE : View.VISIBLE);
        wrapper3.setVisibility(isGone(tvs[4], tvs[5]) ? View.GONE : View.VISIBLE);
    }

    private boolean isGone(View... views) {
        for (View item : views) {
            if (item.getVisibility() == View.VISIBLE)
                return false;
        }
        return true;
    }

    /**
     * Only the value is HTML-escaped and coloured, while the title goes in as markup. An empty
     * value takes no slot. With six calls per initData and six slots after reset, i is never -1
     * there.
     */
    private void generate(String title, String str) {
        if (!StringUtil.isEmpty(str)) {
            int i = getLatest();
            if (i != -1) {
                tvs[i].setVisibility(View.VISIBLE);
                tvs[i].setText(Html.fromHtml(title + "<font color=\"#525252\">" +
                        TextUtils.htmlEncode(str) + "</font>"));
            }
        }
    }

    /**
     * Visibility doubles as the used-slot marker: the first GONE slot is free, and -1 means all
     * slots hold values.
     */
    private int getLatest() {
        for (int i = 0; i < tvRes.length; i++) {
            if (tvs[i].getVisibility() == View.GONE)
                return i;
        }
        return -1;
    }

    private void reset() {
        for (int i = 0; i < tvRes.length; i++) {
            tvs[i].setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From here until onDetach, every ACTION_DETAIL broadcast reaches mReceiver and refills
        // the slots.
        context.registerReceiver(mReceiver, new IntentFilter(
                ProjectDetailActivity.ACTION_DETAIL));

    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(ViewGroup v, Bundle b, View root) {
        // The slot and wrapper fields are null until this runs, and initData dereferences all of
        // them.
        initView();
        return root;
    }

    private void initView() {
        wrapper1 = $(R.id.detail_tab3_attr_wrapper1);
        wrapper2 = $(R.id.detail_tab3_attr_wrapper2);
        wrapper3 = $(R.id.detail_tab3_attr_wrapper3);
        tvAttr7 = $(R.id.detail_tab3_attr7);
        for (int i = 0; i < tvRes.length; i++) {
            tvs[i] = $(tvRes[i]);
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public Integer initLayout() {
        return R.layout.layout_project_detail_3;
    }
}
