/*
 * Signs a user in with a phone number and password and records the session. Two static login
 * helpers start this screen, either as a new task from any Context or for a result from an
 * Activity. onClick sends the submit view to toLogin, which validates the fields and calls the
 * login API while the waiting dialog is shown. On a true result it saves the returned user,
 * switches the chat account, sets RESULT_OK and finishes. The register and forgot-password views
 * open their own screens.
 */
package com.welronia.hkf.module.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.UserResult;
import com.welronia.hkf.util.ChatUtil;

/**
 * @ClassName: LoginActivity
 * @Description: (登录)
 */
public class LoginActivity extends BaseTitleBarActivity {
    private EditText loginPhone, loginPrassword;
    private View loginSubmit, loginToRegister, loginToForgetPassword;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because Android requires it when an activity is started from a
     * non-Activity Context. Started this way, the screen delivers no result to the caller.
     */
    public static void login(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * After a successful login the caller receives RESULT_OK in onActivityResult under
     * requestCode. If the user backs out, the result stays the default canceled value.
     */
    public static void login(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleBar(getString(R.string.common_back),
                "登录", null,
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
    }

    private void initView() {
        loginPhone = $(R.id.login_phone);
        loginPrassword = $(R.id.login_prassword);
        loginSubmit = $(R.id.login_submit);
        loginToRegister = $(R.id.login_to_register);
        loginToForgetPassword = $(R.id.login_to_forget_password);

        loginSubmit.setOnClickListener(this);
        loginToRegister.setOnClickListener(this);
        loginToForgetPassword.setOnClickListener(this);

        ClickRippleUtil.applyRipple(loginSubmit, getResources().getColor(R.color.white));
        ClickRippleUtil.applyRipple(loginToRegister);
        ClickRippleUtil.applyRipple(loginToForgetPassword);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left:
                finish();
                break;
            case R.id.login_submit:
                toLogin();
                break;
            case R.id.login_to_register:
                toRegister();
                break;
            case R.id.login_to_forget_password:
                toForgetPassword();
                break;
        }
    }

    /**
     * Finishes the login screen, so backing out of registration does not return here.
     */
    private void toRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    /**
     * Leaves the login screen on the back stack, so returning from the reset screen lands back
     * here.
     */
    private void toForgetPassword() {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
    }

    private void toLogin() {
        String phone = loginPhone.getText().toString().trim();
        String prassword = loginPrassword.getText().toString().trim();

        // Only the first failing check is toasted. A password passes only when it has at least six
        // characters and StringUtil.isPassWord accepts it. For example, a five-character password
        // falls through to the final "请输入正确的密码" toast and no request is sent.
        if (phone.length() == 0) {
            showToast("请输入您的手机号！");
        } else if (!StringUtil.isMobileSimple(phone)) {
            showToast("请输入正确的手机号！");
        } else if (prassword.length() == 0) {
            showToast("请输入您的密码！");
        } else if (prassword.length() >= 6 && StringUtil.isPassWord(prassword)) {
            waitingdialog.show();
            HttpApiAction.doLogin(phone, prassword, new HttpConnectListener<UserResult>() {
                @Override
                public void onRequestSucceed(HttpResponse<UserResult> data) {
                    super.onRequestSucceed(data);
                    if (data.getData() != null) {
                        showToast(data.getData().getMsg());
                        if (data.getData().isResult()) {
                            // Saves the returned user, then passes that user's chat account to
                            // ChatUtil, before setting the result and closing.
                            KFTApp.saveUser(data.getData().getUser());
                            ChatUtil.logoutChangeUser(LoginActivity.this, data.getData().getUser().getChatAccount());//聊天服务
                            setResult(Activity.RESULT_OK);
                            finish();

                        }
                    }
                    // Dismissed after the result is handled in every success case, including a
                    // null body, a false result, and after finish has been called.
                    waitingdialog.dismiss();
                }

                @Override
                public void onRequestFailure(HttpResponse<UserResult> data) {
                    super.onRequestFailure(data);
                    waitingdialog.dismiss();
                    showToast(data.getRequestMsg());
                }
            });
        } else {
            showToast("请输入正确的密码");
        }
    }
}
