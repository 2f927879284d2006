/*
 * Lets a user reset a forgotten password using a phone number, an SMS verification code and a new
 * password. initView wires the reveal icon, the code button and the submit view to onClick, which
 * dispatches to showPs, getSmsCode or fgSubmit. Both requests check the phone number locally first
 * and show the shared waiting dialog. Each callback dismisses that dialog before toasting a
 * message, and a successful reset finishes the activity. A successful code request starts a
 * countdown on the code button; the list that helper returns is kept in timeCollection and emptied
 * in onStop.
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
import com.welronia.hkf.bean.Root;

import java.util.List;

/**
 * @ClassName: ForgetPasswordActivity
 * @Description: (找回密码)
 */
public class ForgetPasswordActivity extends BaseTitleBarActivity {

    private EditText fpPhone, fpVerificationCode, fpPrassword;
    private TextView fpGetVerificationCode;
    private ImageView fpPrasswordShow;
    private View fpSubmit;
    /**
     * Holds the list returned by the countdown helper. It stays null until a code request
     * succeeds, which is why onStop checks it before clearing.
     */
    private List<Integer> timeCollection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setTitleBar(getString(R.string.common_back),
                "找回密码", null,
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
    }

    private void initView() {
        fpPhone = $(R.id.fp_phone);
        fpVerificationCode = $(R.id.fp_verificationcode);
        fpPrassword = $(R.id.fp_prassword);
        fpGetVerificationCode = $(R.id.fp_get_verificationcode);
        fpPrasswordShow = $(R.id.fp_prassword_show);
        fpSubmit = $(R.id.fp_submit);

        fpPrasswordShow.setOnClickListener(this);
        fpGetVerificationCode.setOnClickListener(this);
        fpSubmit.setOnClickListener(this);

        ClickRippleUtil.applyRipple(fpPrasswordShow);
        ClickRippleUtil.applyRipple(fpSubmit, getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The title bar's left view only closes this screen.
            case R.id.layout_titlebar_base_2_left:
                finish();
                break;
            // Opens the login screen and closes this one, so pressing back from login does not
            // return here.
            case R.id.layout_titlebar_base_2_right:
                LoginActivity.login(this);
                finish();
                break;
            case R.id.fp_get_verificationcode:
                getSmsCode();
                break;
            case R.id.fp_prassword_show:
                showPs(fpPrasswordShow);
                break;
            case R.id.fp_submit:
                fgSubmit();
                break;
        }
    }

    /**
     * Toggles the password field between visible and masked, using the icon's tag as the current
     * state. The tag starts null, so the first click takes the else branch and reveals the text.
     * The next click sets the tag to false and masks the text again.
     */
    private void showPs(ImageView v) {
        /**
         * 重置tag
         */
        if (v.getTag() != null && (boolean) v.getTag()) {
            v.setTag(false);
            v.setImageResource(R.drawable.ic_password_hide);
        } else {
            v.setTag(true);
            v.setImageResource(R.drawable.ic_password_show);
        }
        // A revealed password uses plain TYPE_CLASS_TEXT. A hidden one adds
        // TYPE_TEXT_VARIATION_PASSWORD so the characters are masked.
        fpPrassword.setInputType((boolean) v.getTag() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Moves the cursor back to the end of the text after the input type changes.
        fpPrassword.setSelection(fpPrassword.getText().length());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is null when no code was sent successfully during this visit.
        if (timeCollection != null) {
            timeCollection.clear();
        }
    }

    /**
     * 获取验证码
     */
    protected void getSmsCode() {
        String mobile = fpPhone.getText().toString().trim();
        // Checks run in order and only the first failure is toasted. The request goes out only
        // when the trimmed number is non-empty and StringUtil.isMobileSimple accepts it.
        if (mobile.length() == 0) {
            showToast("请输入您的手机号！");
        } else if (!StringUtil.isMobileSimple(mobile)) {
            showToast("请输入正确的手机号！");
        } else {
            // Shown before the request and dismissed in both callbacks, so every outcome closes
            // it.
            waitingdialog.show();

            HttpApiAction.sendMobileCheckCode("0", mobile, new HttpConnectListener<Root>() {
                @Override
                public void onRequestSucceed(HttpResponse<Root> data) {
                    super.onRequestSucceed(data);
                    waitingdialog.dismiss();
                    // A null body produces no toast and no countdown; the user sees only the
                    // dialog close.
                    if (data.getData() != null) {
                        showToast(data.getData().getMsg());
                        // The server's message is toasted either way, but the countdown starts
                        // only when the result flag is true. Otherwise the button is left as it
                        // was.
                        if (data.getData().isResult()) {
                            // Passes the button, its idle and waiting labels, two colors, two
                            // backgrounds and the value 120 to the helper, then keeps the returned
                            // list for onStop.
                            timeCollection = ViewOpeUtil.sendSmsWaitting(ForgetPasswordActivity.this, fpGetVerificationCode, "获取验证码", "重新发送", getResources().getColor(R.color._5175C6), getResources().getColor(R.color._E8E8E8), R.drawable.shape_rectangle_blue_edges_bg, R.drawable.shape_rectangle_gray_edges_bg, 120);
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

    private void fgSubmit() {

        String mobile = fpPhone.getText().toString().trim();
        String mobileCheckCode = fpVerificationCode.getText().toString().trim();
        String password = fpPrassword.getText().toString().trim();
        // The order of these checks decides which message appears. For example, a password that
        // StringUtil.isPassWord rejects gets the character message even when it is also under six
        // characters, because the character check runs before the length check.
        if (mobile.length() == 0) {
            showToast("请输入您的手机号！");
        } else if (!StringUtil.isMobileSimple(mobile)) {
            showToast("请输入正确的手机号！");
        } else if (mobileCheckCode.length() == 0) {
            showToast("请输入验证码！");
        } else if (password.length() == 0) {
            showToast("请重新设置您的密码！");
        } else if (!StringUtil.isPassWord(password)) {
            showToast("请不要输入字母和数字之外的字符");
        } else if (password.length() < 6) {
            showToast("请输入6~20位字符的密码");
        } else {
            waitingdialog.show();
            // Sends the phone number, the code and the new password in that order, each as its
            // trimmed field value.
            HttpApiAction.doForgetPassword(mobile, mobileCheckCode, password, new HttpConnectListener<Root>() {
                @Override
                public void onRequestSucceed(HttpResponse<Root> data) {
                    super.onRequestSucceed(data);
                    waitingdialog.dismiss();
                    if (data.getData() != null) {
                        showToast(data.getData().getMsg());
                        // Only a true result closes the screen. Otherwise the user stays here to
                        // correct the input after reading the toasted message.
                        if (data.getData().isResult()) {
                            finish();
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
}
