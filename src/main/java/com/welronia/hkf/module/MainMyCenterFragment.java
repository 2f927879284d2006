/*
 * Personal centre screen that shows either a logged-in panel, with name, phone and avatar, or a
 * login/register panel, according to KFTApp.isLogged(). Each tap on a row opens a matching
 * activity. Login, register and user-info are started with USER_REFRESH_REQUESTCODE, and a
 * RESULT_OK for that code calls refreshDate again. refreshDate also runs when the views are built,
 * on show() and on refreshData, so the panel follows the current login state.
 */
package com.welronia.hkf.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.User;
import com.welronia.hkf.module.mycenter.AttentionBrokerActivity;
import com.welronia.hkf.module.mycenter.CollectHouseActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.module.mycenter.RegisterActivity;
import com.welronia.hkf.module.mycenter.SettingActivity;
import com.welronia.hkf.module.mycenter.UserInfoActivity;
import com.squareup.picasso.Picasso;

public class MainMyCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes for activities started from this screen; only USER_REFRESH_REQUESTCODE
     * triggers a refresh in onActivityResult.
     */
    public static final int SETTING_ABOUT_REQUESTCODE = 1;
    public static final int USER_REFRESH_REQUESTCODE = 2;
    private ImageView myCenterUserBg;
    private View myCenterLogin;
    private View myCenterRegister;
    private View myCenterCollect;
    private View myCenterAttentionBroker;
    private View myCenterSetting;
    private View myCenterLogged;
    private View myCenterNoLogin;
    private ImageView myCenterHead;
    private TextView myCenterUserName;
    private TextView myCenterUserPhone;

    @Override
    public Integer initLayout() {
        return R.layout.fragment_main_mycenter;
    }

    @Override
    public void show() {
        refreshDate();
    }

    @Override
    public void hide() {

    }

    @Override
    public void refreshData(Bundle bundle) {
        super.refreshData(bundle);
        refreshDate();
    }

    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

        refreshDate();


    }

    private void initView() {
        myCenterUserBg = $(R.id.mycenter_user_info_bg);
        myCenterLogin = $(R.id.mycenter_user_login);
        myCenterRegister = $(R.id.mycenter_user_register);
        myCenterCollect = $(R.id.mycenter_user_collect);
        myCenterAttentionBroker = $(R.id.mycenter_user_attention_broker);
        myCenterSetting = $(R.id.mycenter_user_setting);
        myCenterLogged = $(R.id.mycenter_user_logged);
        myCenterNoLogin = $(R.id.mycenter_user_no_login);
        myCenterHead = $(R.id.mycenter_user_head);
        myCenterUserName = $(R.id.mycenter_user_name);
        myCenterUserPhone = $(R.id.mycenter_user_phone);


        myCenterUserBg.setOnClickListener(this);
        myCenterLogin.setOnClickListener(this);
        myCenterRegister.setOnClickListener(this);
        myCenterCollect.setOnClickListener(this);
        myCenterAttentionBroker.setOnClickListener(this);
        myCenterSetting.setOnClickListener(this);

        ClickRippleUtil.applyRipple(myCenterUserBg);
        ClickRippleUtil.applyRipple(myCenterLogin, getResources().getColor(R.color.white));
        ClickRippleUtil.applyRipple(myCenterRegister, getResources().getColor(R.color.white));
        ClickRippleUtil.applyRipple(myCenterCollect);
        ClickRippleUtil.applyRipple(myCenterAttentionBroker);
        ClickRippleUtil.applyRipple(myCenterSetting);

        // Starts in the logged-out state, with the user info area not clickable, until refreshDate
        // finds a logged-in user.
        myCenterUserBg.setEnabled(false);
        myCenterLogged.setVisibility(View.GONE);
        myCenterNoLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Guarded on the phone view, which initView sets, so show() or refreshData before the views
     * exist is ignored. A logged-in user with no avatar URL keeps the image already shown; logging
     * out clears it.
     */
    public void refreshDate() {

        if (myCenterUserPhone != null) {
            if (KFTApp.isLogged()) {
                myCenterUserBg.setEnabled(true);
                myCenterLogged.setVisibility(View.VISIBLE);
                myCenterNoLogin.setVisibility(View.GONE);
                User user = KFTApp.getLoginUser();
                myCenterUserName.setText(user.getName());
                myCenterUserPhone.setText(user.getMobile());
                if (!StringUtil.isEmpty(user.getHeadImg())) {
                    Picasso.with(getActivity()).load(user.getHeadImg()).into(myCenterHead);
                }
            } else {
                myCenterUserBg.setEnabled(false);
                myCenterHead.setImageBitmap(null);
                myCenterLogged.setVisibility(View.GONE);
                myCenterNoLogin.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The user info area can only be tapped when enabled, which refreshDate does only
            // while a user is logged in.
            case R.id.mycenter_user_info_bg:
                toUserInfo();
                break;
            case R.id.mycenter_user_login:
                toLogin();
                break;
            case R.id.mycenter_user_register:
                toRegister();
                break;
            case R.id.mycenter_user_collect:
                toCollectHouse();
                break;
            case R.id.mycenter_user_attention_broker:
                toAttentionBroker();
                break;
            case R.id.mycenter_user_setting:
                toSetting();
                break;
            default:
                break;
        }
    }

    private void toLogin() {
        LoginActivity.login(getActivity(), USER_REFRESH_REQUESTCODE);
    }

    private void toRegister() {
        getActivity().startActivityForResult(new Intent(getActivity(), RegisterActivity.class), USER_REFRESH_REQUESTCODE);
    }

    private void toUserInfo() {
        getActivity().startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), USER_REFRESH_REQUESTCODE);
    }

    private void toCollectHouse() {
        // Collected houses and followed brokers need a login; without one only a toast is shown.
        if (KFTApp.isLogged()) {
            getActivity().startActivity(new Intent(getActivity(), CollectHouseActivity.class));
        } else {
            showToast("请登录");
        }
    }

    private void toAttentionBroker() {
        if (KFTApp.isLogged()) {
            getActivity().startActivity(new Intent(getActivity(), AttentionBrokerActivity.class));
        } else {
            showToast("请登录");
        }
    }

    private void toSetting() {
        getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), SETTING_ABOUT_REQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, or a cancelled result, leaves the panel as it is.
        if (requestCode == USER_REFRESH_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            refreshDate();
        }


    }
}
