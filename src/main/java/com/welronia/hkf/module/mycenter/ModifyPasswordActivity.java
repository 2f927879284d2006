/*
 * Changes the signed-in user's password, given the old password and a new one. initView binds two
 * reveal icons and the submit view to onClick. showPs toggles masking for the field that belongs
 * to the clicked icon. modifyPassword validates both values and sends them while the waiting
 * dialog is shown. A response toasts the server's message and a true result finishes the screen,
 * while a failure toasts the request message.
 */
package com.welronia.hkf.module.mycenter;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.bean.Root;

/**
 * @ClassName: ModifyPasswordActivity
 * @Description: (修改密码)
 */
public class ModifyPasswordActivity extends BaseTitleBarActivity {

    private EditText psOld, psNew;
    private ImageView psOldShow, psNewShow;
    private TextView psSubmit;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setTitleBar(getString(R.string.common_back),
                "修改密码", null,
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
    }

    private void initView() {
        psOld = $(R.id.modify_ps_old);
        psNew = $(R.id.modify_ps_new);
        psOldShow = $(R.id.modify_ps_old_show);
        psNewShow = $(R.id.modify_ps_new_show);
        psSubmit = $(R.id.modify_ps_submit);

        psOldShow.setOnClickListener(this);
        psNewShow.setOnClickListener(this);
        psSubmit.setOnClickListener(this);

        ClickRippleUtil.applyRipple(psOldShow);
        ClickRippleUtil.applyRipple(psNewShow);
        ClickRippleUtil.applyRipple(psSubmit, getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left:
                finish();
                break;
            case R.id.modify_ps_old_show:
                showPs(psOldShow);
                break;
            case R.id.modify_ps_new_show:
                showPs(psNewShow);
                break;
            case R.id.modify_ps_submit:
                modifyPassword();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        String oldPsd = psOld.getText().toString().trim();
        String newPsd = psNew.getText().toString().trim();
        // Checks run in order and stop at the first failure. The old password must be non-empty,
        // at least six characters long and accepted by StringUtil.isPassWord. The new password is
        // compared with the old one before its own format checks, so reusing the old password
        // reports "新密码不能与旧密码相同" first.
        if (oldPsd.length() == 0) {
            showToast("请输入旧密码");
        } else if (oldPsd.length() < 6 || !StringUtil.isPassWord(oldPsd)) {
            showToast("请输入正确的旧密码");
        } else if (newPsd.length() == 0) {
            showToast("请输入新密码");
        } else if (TextUtils.equals(oldPsd, newPsd)) {
            showToast("新密码不能与旧密码相同");
        } else if (!StringUtil.isPassWord(newPsd)) {
            showToast("请不要输入字母和数字之外的字符");
        } else if (newPsd.length() < 6) {
            showToast("请输入6~20位字符的密码");
        } else {
            waitingdialog.show();
            // The new password is the first argument and the old one the second, the reverse of
            // the order in which they were read above.
            HttpApiAction.doModifyPassword(newPsd, oldPsd, new HttpConnectListener<Root>() {
                @Override
                public void onRequestSucceed(HttpResponse<Root> data) {
                    super.onRequestSucceed(data);
                    waitingdialog.dismiss();
                    if (data.getData() != null) {
                        showToast(data.getData().getMsg());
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

    /**
     * Each icon keeps its own tag, so the two fields toggle independently. A null tag counts as
     * hidden, so the first click reveals the text.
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
        // An identity comparison picks the field that belongs to the clicked icon; any icon other
        // than psOldShow drives psNew.
        if (v == psOldShow) {
            psOld.setInputType((boolean) v.getTag() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            psOld.setSelection(psOld.getText().length());
        } else {
            // The condition is written negated, but it gives the same mapping as the old-password
            // field: revealed uses plain text and hidden adds the password variation.
            psNew.setInputType(!(boolean) v.getTag() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
            psNew.setSelection(psNew.getText().length());
        }
    }
}
