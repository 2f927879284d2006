/*
 * Collects a name and mobile number for one house and submits them as one of three request types:
 * price-drop notice, base-price query or group purchase. startAction refuses houseId 0 and
 * otherwise passes the id and type as extras. onCreate picks the hint text and title from the type
 * and prefills the fields from the logged-in user. Tapping submit validates both fields, sends
 * them through HttpApiAction.submitBenifit and, when the server reports success, closes the screen
 * after a short delay.
 */
package com.welronia.hkf.module.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringDef;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.bean.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DetailActionActivity extends BaseTitleBarActivity {

    public static final String TAG = "DetailActionActivity";

    public static final String REDUCE_PRICE = "REDUCE_PRICE"; //降价通知
    public static final String BASE_PRICE = "BASE_PRICE";   //判断底价
    public static final String GROUP_PURCHASE = "GROUP_PURCHASE"; // 团购


    /**
     * Restricts souceType values to the three constants at compile time; SOURCE retention means
     * the annotation is not kept in the compiled class.
     */
    @StringDef({REDUCE_PRICE, BASE_PRICE, GROUP_PURCHASE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    @SourceType
    String souceType;
    int houseId;
    String name;
    String mobile;

    EditText etName, etMobile;
    FrameLayout wrapper;
    Button mSubmit;

    /**
     * A houseId of 0 only shows a toast, and no screen opens.
     */
    public static void startAction(BaseActivity context, int houseId, @SourceType String souceType) {
        if(houseId == 0){
            context.showToast("没有该楼盘");
        } else {
            Intent intent = new Intent(context,DetailActionActivity.class);
            intent.putExtra("HOUSEID", houseId);
            intent.putExtra("SOURCETYPE", souceType);
            context.startActivityNoAnim(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is then sent to the server as "-1".
        houseId = getIntent().getIntExtra("HOUSEID", -1);
        souceType = getIntent().getStringExtra("SOURCETYPE");

        int hintRes = 0;
        int btnTxtRes = 0;
        // Any type other than the first two, including null, falls through to the third hint, so
        // group purchase is the default.
        if (REDUCE_PRICE.equals(souceType)) {
            hintRes = R.string._detail_action_hint1;
        } else if (BASE_PRICE.equals(souceType)) {
            hintRes = R.string._detail_action_hint2;
        } else {
            hintRes = R.string._detail_action_hint3;
        }

        // Same three-way choice as the hint; for example, BASE_PRICE gives _project_detail_btn2 as
        // the title.
        btnTxtRes = REDUCE_PRICE.equals(souceType) ?
                R.string._project_detail_btn1 : BASE_PRICE.equals(souceType)
                ? R.string._project_detail_btn2 : R.string._project_detail_btn3;

        setContentView(R.layout.activity_detail_action);
        setTitleBar(getString1(R.string.common_back),
                getString1(btnTxtRes), null,
                getDrawable1(R.drawable.common_btn_back_nor), null);

        wrapper = $(R.id.detail_action_wrapper);
        mSubmit = $(R.id.detail_action_input);
        etName = $(R.id.detail_action_name);
        etMobile = $(R.id.detail_action_mobile);
        TextView mHint = findViewById(R.id.detail_action_hint);
        mHint.setText(hintRes);

        wrapper.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // Delayed 200 ms so the keyboard toggle runs after the layout has been shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DetailActionActivity.this.toggleIMM();
            }
        }, 200);

        initData();
    }


    private void initData() {
        if (KFTApp.isLogged()) {
            User toUser = KFTApp.getLoginUser();
            if (toUser != null) {
                etName.setText(toUser.getName());
                etMobile.setText(toUser.getMobile());
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the backdrop around the form closes it the same way as the back button.
            case R.id.detail_action_wrapper:
            case R.id.layout_titlebar_base_2_left:
                onBackPressed();
                break;
            case R.id.detail_action_input:
                if (check()) {
                    doSubmit();
                }
                break;
        }
    }

    /**
     * Stores the trimmed values in name and mobile for doSubmit; the checks stop at the first
     * failing field, so only one toast appears.
     */
    private boolean check() {
        boolean isValid = false;
        name = etName.getText().toString().trim();
        mobile = etMobile.getText().toString().trim();
        if (StringUtil.isBlank(name )) {
            showToast("请输入您的姓名");
        } else if (StringUtil.isBlank(mobile)) {
            showToast("请输入您的手机号");
        } else if (!StringUtil.isMobileSimple(mobile)) {
            showToast("请输入正确的手机号");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void doSubmit() {
        // The button is disabled while the request runs to block repeat submits, and both
        // callbacks enable it again.
        mSubmit.setEnabled(false);
        waitingdialog.show();
        HttpApiAction.submitBenifit(houseId + "", souceType, mobile, name, new HttpConnectListener<Root>() {
            @Override
            public void onRequestSucceed(HttpResponse<Root> data) {
                waitingdialog.dismiss();
                mSubmit.setEnabled(true);
                // With no payload, the request message is shown and the screen stays open.
                if (data.getData() == null) {
                    showToast(data.getRequestMsg());
                    return;
                }
                showToast(data.getData().getMsg());
                // Closes after 1000 ms so the server's toast can be read; a false result keeps the
                // form open for another try.
                if (data.getData().isResult()) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }, 1000);
                }

            }

            @Override
            public void onRequestFailure(HttpResponse<Root> data) {
                waitingdialog.dismiss();
                mSubmit.setEnabled(true);
                showToast(data.getRequestMsg());
            }
        });
    }

    private BaseActivity.BaseHandler mHandler = new BaseActivity.BaseHandler();

    private void toggleIMM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the soft keyboard's visibility, showing it if hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
