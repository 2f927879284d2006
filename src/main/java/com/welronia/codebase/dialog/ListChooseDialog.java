/*
 * Shows a list of strings in an AlertDialog with an optional title and hands back the tapped
 * string. Both constructors go through initData, which copies the list and then builds the views
 * and the dialog at once, so show can be called straight away. A tap dismisses the dialog first
 * and then calls the callback with the chosen text.
 */
package com.welronia.codebase.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.R;

import java.util.ArrayList;
import java.util.List;

public class ListChooseDialog {

    private ListChooseDialogCallBack callBack;

    private String title;
    private AlertDialog dialog;
    /**
     * The dialog's own copy of the caller's list, filled once in initData; both the adapter and
     * the click handler read it, so later changes to the caller's list do not reach the dialog.
     */
    private List<String> listData = new ArrayList<String>();

    private TextView tvTitle;
    private View vTitleLine;
    private ListView listView;

    private Context context;

    /**
     * @param context  上下文
     * @param title    标题
     * @param listData 选项列表
     * @param callBack 实现接口方法
     */
    public ListChooseDialog(Context context, String title, List<String> listData, ListChooseDialogCallBack callBack) {
        initData(context, title, listData, callBack);
    }

    /**
     * @param context  上下文
     * @param listData 选项列表
     * @param callBack 实现接口方法
     */
    public ListChooseDialog(Context context, List<String> listData, ListChooseDialogCallBack callBack) {
        initData(context, null, listData, callBack);
    }

    /**
     * 初始化数据
     *
     * @param context  上下文
     * @param title    标题
     * @param listData 选项列表
     * @param callBack 实现接口方法
     */
    private void initData(Context context, String title, List<String> listData, ListChooseDialogCallBack callBack) {
        this.context = context;
        this.title = title;
        this.callBack = callBack;
        // A null list leaves the dialog with no rows.
        if (listData != null) {
            this.listData.addAll(listData);
        }

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        LinearLayout listLayout = (LinearLayout) View.inflate(context, R.layout.dialog_list_choose, null);
        tvTitle = listLayout.findViewById(R.id.choose_title);
        vTitleLine = listLayout.findViewById(R.id.choose_title_line);
        listView = listLayout.findViewById(R.id.choose_listview);

        // A null title hides both the title text and its divider line.
        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
            vTitleLine.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
            vTitleLine.setVisibility(View.GONE);
        }

        // 设置ListView的数据
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_dialog_list_choose, listData);
        listView.setAdapter(adapter);
        // 设置ListView的选择事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择后点击隐藏
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The bounds check keeps a position outside listData from reaching get; the dialog
                // has already been closed either way.
                if (callBack != null && position >= 0 && position < listData.size()) {
                    callBack.callback(listData.get(position));
                }
            }
        });

        // Created after the listener is attached; the listener reads this field only when a row is
        // clicked and checks it for null first.
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light)).setView(listLayout).create();
    }

    /**
     * 显示
     */
    public void show() {
        dialog.show();
    }

    public interface ListChooseDialogCallBack {
        public void callback(String chooseStr);
    }
}
