/*
 * Shows five nearby-amenity texts for a house (shopping, hospital, bus, school and park), each in
 * its own row that is hidden when its text is empty. Data arrives the same way as in the first
 * detail tab: an ACTION_DETAIL broadcast, registered in onAttach and removed in onDetach, hands
 * over a HouseDetailBean that fills all rows at once. The static isEmpty returns true only when
 * all five texts are empty.
 */
package com.welronia.hkf.module.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.HouseDetailBean;

public class DetailTabFragment2 extends BaseFragment {

    private TextView tvAttr1, tvAttr2, tvAttr3, tvAttr4, tvAttr5;
    private View wrapper1, wrapper2, wrapper3, wrapper4, wrapper5;

    /**
     * Attribute n always pairs with wrapper n; each call sets visibility, so a later broadcast can
     * hide rows that an earlier one showed.
     */
    private void initData(HouseDetailBean house) {
        generate(tvAttr1, wrapper1, house.getShopping());
        generate(tvAttr2, wrapper2, house.getHospital());
        generate(tvAttr3, wrapper3, house.getBus());
        generate(tvAttr4, wrapper4, house.getSchool());
        generate(tvAttr5, wrapper5, house.getPark());
    }

    public static boolean isEmpty(HouseDetailBean house) {
        return StringUtil.isEmpty(house.getShopping()) &&
                StringUtil.isEmpty(house.getHospital()) &&
                StringUtil.isEmpty(house.getBus()) &&
                StringUtil.isEmpty(house.getSchool()) &&
                StringUtil.isEmpty(house.getPark());
    }

    /**
     * Visibility is set on the wrapper, so the whole row disappears rather than just the text.
     */
    private void generate(TextView tv, View wrapperView, String text) {
        if (!StringUtil.isEmpty(text)) {
            wrapperView.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            wrapperView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.registerReceiver(mReceiver, new IntentFilter(ProjectDetailActivity.ACTION_DETAIL));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HouseDetailBean house;
            // As in the first tab, unpacking errors and a null extra are dropped, and the rows
            // keep their last state.
            try {
                house = intent.getParcelableExtra("DATA");
            } catch (RuntimeException e) {
                return;
            }
            if (house == null) {
                return;
            }
            initData(house);
        }
    };


    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {
        initView();

        return root;
    }

    /**
     * initData writes to these fields, so they are set here when the view is created.
     */
    private void initView() {
        tvAttr1 = $(R.id.detail_tab2_attr1);
        tvAttr2 = $(R.id.detail_tab2_attr2);
        tvAttr3 = $(R.id.detail_tab2_attr3);
        tvAttr4 = $(R.id.detail_tab2_attr4);
        tvAttr5 = $(R.id.detail_tab2_attr5);

        wrapper1 = $(R.id.detail_tab2_attr1_wrapper);
        wrapper2 = $(R.id.detail_tab2_attr2_wrapper);
        wrapper3 = $(R.id.detail_tab2_attr3_wrapper);
        wrapper4 = $(R.id.detail_tab2_attr4_wrapper);
        wrapper5 = $(R.id.detail_tab2_attr5_wrapper);

    }

    @Override
    public Integer initLayout() {
        return R.layout.layout_project_detail_2;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
