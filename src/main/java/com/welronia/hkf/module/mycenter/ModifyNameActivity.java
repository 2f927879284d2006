/*
 * Edits a nickname passed in by the caller and hands the edited value back. The incoming "data"
 * extra prefills the field. The title bar's right "保存" action runs save, which returns the trimmed
 * text under the same "data" key with RESULT_OK.
 */
package com.welronia.hkf.module.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.hkf.R;

/**
 * @ClassName: ModifyNameActivity
 * @Description: (修改昵称)
 */
public class ModifyNameActivity extends BaseTitleBarActivity {
    private EditText nameEdit;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyname);
        setTitleBar(getString(R.string.common_back),
                "修改昵称", "保存",
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
    }

    private void initView() {
        nameEdit = $(R.id.modify_name_edit);
        // A missing extra leaves the field empty. Otherwise the cursor is placed after the
        // existing text.
        name = getIntent().getStringExtra("data");
        if (name != null) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_titlebar_base_2_left:
                finish();
                break;
            case R.id.layout_titlebar_base_2_right:
                save();
                break;
        }
    }

    public void save() {
        String name = nameEdit.getText().toString().trim();
        // A blank or whitespace-only entry is rejected; the screen stays open and no result is
        // set.
        if (name.length() == 0) {
            showToast("请输入姓名！");
        } else {
            Intent intent = new Intent();
            intent.putExtra("data", name);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
