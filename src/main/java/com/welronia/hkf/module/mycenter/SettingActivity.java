/*
 * Runs the user settings screen, which toggles message notifications, opens password change,
 * checks for app updates and logs out. The notification flag is kept in KeyStoreUtil under one
 * key; it is read at startup and flipped on each toggle, and the icon is set to match. The version
 * check is throttled by the time field, and its response sets isEnforcementUpdate, which the
 * update dialog's callback reads to decide whether to quit. Quit and logout both finish the
 * activity with RESULT_OK and an extra flag, "quit" or "user_refresh", for the caller.
 */
package com.welronia.hkf.module.mycenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.dialog.VersionCheckDialog;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.DeviceInfoUtil;
import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.AppVersionResult;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.util.ChatUtil;

/**
 * 用户设置
 */
public class SettingActivity extends BaseTitleBarActivity {

    private View settingModifyPassword;

    private View settingMsgSwitchLayout;

    private View settingVersionLayout;

    private View settingLogoutLayout;

    private ImageView settingMsgSwitch;

    private TextView settingVersion;

    /**
     * Set from the latest version response and read by the update dialog's callback in place of
     * its isEnforcement parameter.
     */
    protected boolean isEnforcementUpdate = false;

    /**
     * Time in milliseconds of the last click on the version row. It starts at 0, so the first
     * click always passes the throttle.
     */
    protected long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleBar(getString(R.string.common_back), "设置", null, getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        settingModifyPassword = $(R.id.setting_modify_password);
        settingMsgSwitchLayout = $(R.id.setting_msg_switch_layout);
        settingVersionLayout = $(R.id.setting_version_layout);
        settingLogoutLayout = $(R.id.setting_logout_layout);

        settingMsgSwitch = $(R.id.setting_msg_switch);
        settingVersion = $(R.id.setting_version);

        settingModifyPassword.setOnClickListener(this);
        settingMsgSwitchLayout.setOnClickListener(this);
        settingVersionLayout.setOnClickListener(this);
        settingLogoutLayout.setOnClickListener(this);
        settingMsgSwitch.setOnClickListener(this);

        ClickRippleUtil.applyRipple(settingModifyPassword);
        ClickRippleUtil.applyRipple(settingVersionLayout);
        ClickRippleUtil.applyRipple(settingLogoutLayout);

        settingVersion.setText("V" + DeviceInfoUtil.getVersionName(this));

        // A missing key defaults to true, so notifications show as on until the first toggle.
        settingMsgSwitch.setImageResource(KeyStoreUtil.getInstance(this)
                .get("keystore_msg_switch", true) ? R.drawable.switch_on : R.drawable.switch_off);

        // Without a logged-in user, both the password-change row and the logout row are hidden.
        if (!KFTApp.isLogged()) {
            $(R.id.setting_modify_password_layout).setVisibility(View.GONE);
            settingLogoutLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left: // 返回
                finish();
                break;
            case R.id.setting_modify_password: // 修改登录密码
                toModifyPassword();
                break;
            // The whole row and the switch icon both toggle the same stored flag.
            case R.id.setting_msg_switch_layout: // 消息通知
            case R.id.setting_msg_switch:
                msgSwitch();
                break;
            case R.id.setting_version_layout: // 版本信息
                httpRequestAppVersion();
                break;
            case R.id.setting_logout_layout: // 退出帐号
                logout();
                break;

            default:
                break;
        }
    }

    /**
     * 消息通知开关
     */
    private void msgSwitch() {
        // Reads the stored value, writes its opposite, and sets the icon to match the new value.
        if (KeyStoreUtil.getInstance(this).get("keystore_msg_switch", true)) {
            KeyStoreUtil.getInstance(this).put("keystore_msg_switch", false);
            settingMsgSwitch.setImageResource(R.drawable.switch_off);
        }
        else {
            KeyStoreUtil.getInstance(this).put("keystore_msg_switch", true);
            settingMsgSwitch.setImageResource(R.drawable.switch_on);
        }
    }

    /**
     * 修改密码
     */
    private void toModifyPassword() {
        startActivity(new Intent(this, ModifyPasswordActivity.class));
    }

    /**
     * 检查APP版本信息
     */
    protected void httpRequestAppVersion() {
        long now = System.currentTimeMillis();
        // time is updated even on a rejected click, so repeated taps keep the block going. With
        // clicks 800 ms apart, the first passes, the second is rejected (800 ≤ 1000) and resets
        // time, and the third is rejected too (800 since the second).
        if (((now - time) <= 1 * 1000)) {
            showToast("你点击太频繁了！");
            time = now;
            return;
        }
        time = now;
        waitingdialog.show();
        HttpApiAction.doCommonCheckVersion(new HttpConnectListener<AppVersionResult>() {
            @Override
            public void onRequestSucceed(HttpResponse<AppVersionResult> data) {
                super.onRequestSucceed(data);
                waitingdialog.dismiss();
                // An update is offered only when all three checks hold. A null body, a false
                // result or a missing version each fall through to "already the latest version".
                if (data.getData() != null && data.getData().isResult() && data.getData().getAppVersion() != null) {
                    // The assignment inside the argument list stores the enforcement flag in the
                    // field before the dialog opens.
                    showAppUpdateDialog(data.getData().getAppVersion().getDownloadUrl(), data.getData()
                            .getAppVersion().getVersionName(), isEnforcementUpdate = data.getData().getAppVersion()
                            .isEnforcement());
                }
                else {
                    showToast("当前已是最新版本");
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<AppVersionResult> data) {
                super.onRequestFailure(data);
                waitingdialog.dismiss();
                showToast(data.getRequestMsg());
            }
        });
    }

    /**
     * 更新提示
     *
     * @param isEnforcement
     */
    protected void showAppUpdateDialog(String downUrl, String version, boolean isEnforcement) {
        new VersionCheckDialog(this, R.mipmap.ic_launcher, downUrl, version, isEnforcement,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which 为更新弹窗回调的状态码
                        switch (which) {
                            // When the update is declined, fails to download or has no version, a
                            // forced update ends the screen through quit; otherwise the dialog
                            // simply closes.
                            case VersionCheckDialog.WHICH_NOT_UPDATE:
                                if (isEnforcementUpdate) {
                                    quit();
                                }
                                break;

                            case VersionCheckDialog.WHICH_DOWNLOAD_FAILED:
                                showToast(getString(R.string.welcome_update_app_error));
                                if (isEnforcementUpdate) {
                                    quit();
                                }
                                break;

                            case VersionCheckDialog.WHICH_NO_VERSION:
                                if (isEnforcementUpdate) {
                                    quit();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }).show();
    }

    protected void quit() {
        // The quit extra set to true lets the caller tell this result apart from the logout
        // result.
        Intent data = new Intent();
        data.putExtra("quit", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 登出
     */
    private void logout() {
        waitingdialog.show();
        HttpApiAction.doLogout(new HttpConnectListener<Root>() {

            // Local logout runs on both success and failure, so the device signs out even when the
            // server call fails.
            @Override
            public void onRequestSucceed(HttpResponse<Root> data) {
                super.onRequestSucceed(data);
                waitingdialog.dismiss();
                logoutNative();
            }

            @Override
            public void onRequestFailure(HttpResponse<Root> data) {
                super.onRequestFailure(data);
                waitingdialog.dismiss();
                logoutNative();
            }

        });
    }

    /**
     * 执行本地用户的退出
     */
    private void logoutNative() {
        // Clears the chat login, stores a null user, then finishes with RESULT_OK and user_refresh
        // set to true.
        ChatUtil.logoutTouristLogin(this);
        KFTApp.saveUser(null);
        Intent data = new Intent();
        data.putExtra("user_refresh", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
