/*
 * Runs the registration screen, where the user enters a name, phone, SMS code and password, can
 * toggle password visibility, and requests a code before submitting. onClick routes the title-bar
 * back button and three controls to their handlers. Submission checks the inputs locally and calls
 * doRegister. On success it logs in straight away with the same phone and password through
 * toLogin, which may store the user and then returns RESULT_OK. The shared waiting dialog is shown
 * before each request and dismissed in the callbacks, and during register-then-login it stays up
 * across both requests.
 */
package com.welronia.hkf.module.mycenter;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.codebase.utils.ViewOpeUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.bean.UserResult;
import com.welronia.hkf.util.ChatUtil;

import java.util.List;

/**
 * 注册
 */
public class RegisterActivity extends BaseTitleBarActivity {

    private EditText registerName;
    
    private EditText registerPhone;
    
    private EditText registerVerificationCode;
    
    private EditText registerPrassword;
    
    private TextView registerGetVerificationCode;
    
    private ImageView registerPrasswordShow;
    
    private View registerSubmit;
    
    /**
     * Filled only after an SMS request whose result flag is true; it stays null otherwise, which
     * onStop checks.
     */
    private List<Integer> timeCollection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleBar(getString(R.string.common_back), "免费注册", null, getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
    }

    /**
     * 初始化一些控件
     */
    private void initView() {
        registerName = $(R.id.register_name);
        registerPhone = $(R.id.register_phone);
        registerVerificationCode = $(R.id.register_verificationcode);
        registerPrassword = $(R.id.register_prassword);
        registerGetVerificationCode = $(R.id.register_get_verificationcode);
        registerPrasswordShow = $(R.id.register_prassword_show);
        registerSubmit = $(R.id.register_submit);
        
        // The activity itself is the click listener, and onClick dispatches by view id.
        registerPrasswordShow.setOnClickListener(this);
        registerGetVerificationCode.setOnClickListener(this);
        registerSubmit.setOnClickListener(this);
        
        ClickRippleUtil.applyRipple(registerPrasswordShow);
        ClickRippleUtil.applyRipple(registerSubmit, getResources().getColor(R.color.white));
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left: //返回
                finish();
                break;
            case R.id.register_get_verificationcode://获取验证码
                getSmsCode();
                break;
            case R.id.register_prassword_show://显示密码
                showPs(registerPrasswordShow);
                break;
            case R.id.register_submit://免费注册
                register();
                break;

            default:
                break;
        }
    }

    /**
     * 显示密码
     * 
     * @param v
     */
    private void showPs(ImageView v) {
        // The tag records whether the password is visible. A null tag on the first click counts as
        // hidden, so the first click reveals the password.
        if (v.getTag() != null && (Boolean) v.getTag()) {
            v.setTag(false);
            v.setImageResource(R.drawable.ic_password_hide);
        }
        else {
            v.setTag(true);
            v.setImageResource(R.drawable.ic_password_show);
        }
        // A true tag gives plain text input, while false adds the password variation, which masks
        // the characters.
        registerPrassword.setInputType((Boolean) v.getTag() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        registerPrassword.setSelection(registerPrassword.getText().length());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Null when no code request has succeeded on this screen, so there is nothing to clear.
        if (timeCollection != null) {
            timeCollection.clear();
        }
    }

    /**
     * 获取短信验证码
     */
    protected void getSmsCode() {
        String mobile = registerPhone.getText().toString().trim();
        // The empty check runs before the format check so that each case gets its own message, and
        // neither case sends a request.
        if (mobile.length() == 0) {
            showToast("请输入您的手机号！");
        }
        else if (!StringUtil.isMobileSimple(mobile)) {
            showToast("请输入正确的手机号！");
        }
        else {
            waitingdialog.show();
            HttpApiAction.sendMobileCheckCode("1", mobile, new HttpConnectListener<Root>() {

                @Override
                public void onRequestSucceed(HttpResponse<Root> data) {
                    super.onRequestSucceed(data);
                    waitingdialog.dismiss();
                    // The server message is shown whether or not sending succeeded, but the button
                    // countdown starts only when the result flag is true.
                    if (data.getData() != null) {
                        showToast(data.getData().getMsg());
                        if (data.getData().isResult()) {
                            timeCollection = ViewOpeUtil.sendSmsWaitting(RegisterActivity.this,
                                    registerGetVerificationCode, "获取验证码", "重新发送",
                                    getResources().getColor(R.color._5175C6), getResources().getColor(R.color._E8E8E8),
                                    R.drawable.shape_rectangle_blue_edges_bg, R.drawable.shape_rectangle_gray_edges_bg,
                                    120);
                        }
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

    /**
     * 注册
     */
    protected void register() {
        // All fields are read up front, and the checks below stop at the first rule that fails, in
        // the order written.
        String chatAccount = ChatUtil.getChatAccount(this);
        String name = registerName.getText().toString().trim();
        String mobile = registerPhone.getText().toString().trim();
        String mobileCheckCode = registerVerificationCode.getText().toString().trim();
        String password = registerPrassword.getText().toString().trim();

        if (chatAccount == null) {
            showToast("没有找到聊天账号！");
        }
        else if (name.length() == 0) {
            showToast("请输入您的姓名！");
        }
        else if (mobile.length() == 0) {
            showToast("请输入您的手机号！");
        }
        else if (!StringUtil.isMobileSimple(mobile)) {
            showToast("请输入正确的手机号！");
        }
        else if (mobileCheckCode.length() == 0) {
            showToast("请输入验证码！");
        }
        else if (password.length() == 0) {
            showToast("请输入您的密码！");
        }
        else if (!StringUtil.isPassWord(password)) {
            showToast("请不要输入字母和数字之外的字符");
        }
        else if (password.length() < 6) {
            showToast("请输入6~20位字符的密码");
        }
        else {
            waitingdialog.show();
            HttpApiAction.doRegister(chatAccount, mobile, mobileCheckCode, name, password,
                    new HttpConnectListener<Root>() {

                        @Override
                        public void onRequestSucceed(HttpResponse<Root> data) {
                            super.onRequestSucceed(data);
                            // On a true result the method returns before the dismiss below, so the
                            // dialog stays visible while toLogin runs and its callbacks dismiss
                            // it. In every other case, including a null body, the dialog is
                            // dismissed here.
                            if( data.getData() != null) {
                                if ( data.getData().isResult()) {
                                    toLogin(data.getData().getMsg());
                                    return ;
                                }
                                else {
                                    showToast(data.getData().getMsg());
                                }
                            }
                            waitingdialog.dismiss();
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

    /**
     * 登录
     * 
     * @param msg
     */
    private void toLogin( final String msg) {
        // Reads the same fields that register already checked, so the login uses the credentials
        // just registered.
        String phone =registerPhone.getText().toString().trim();
        String prassword = registerPrassword.getText().toString().trim();
        HttpApiAction.doLogin(phone, prassword,  new HttpConnectListener<UserResult>() {

            @Override
            public void onRequestSucceed(HttpResponse<UserResult> data) {
                super.onRequestSucceed(data);
                waitingdialog.dismiss();
                // msg is the registration message, and it is shown whether or not the login
                // succeeds.
                showToast(msg);

                // The user is saved only on a true login result; otherwise the screen still
                // closes, without a stored user.
                if ( data.getData() != null && data.getData().isResult()) {
                    KFTApp.saveUser(data.getData().getUser());
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFailure(HttpResponse<UserResult> data) {
                super.onRequestFailure(data);
                waitingdialog.dismiss();
                showToast(msg);
                showToast(data.getRequestMsg());
                // Registration has already succeeded, so the caller gets RESULT_OK even when the
                // login request fails.
                setResult(RESULT_OK);
                finish();
            }
         });
    }

}
