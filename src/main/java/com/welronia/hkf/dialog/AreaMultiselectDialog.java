/*
 * Backs a centered dialog for choosing several areas by row position, kept as a list of positions.
 * The constructors all build the view the same way and hand the selection list to the adapter
 * once. Callers then fill rows and initial picks through the setters. Row taps add or remove
 * positions, reset empties the list, and confirm reports a copy and closes the dialog. Each change
 * calls notifyDataSetChanged so the rows redraw their checked state.
 */
package com.welronia.hkf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.module.adapter.AreaMultiselectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing area names; taps toggle row positions in the selection list, and confirm hands
 * a copy of that list to the callback.
 */
public class AreaMultiselectDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    private AreaMultiselectAdapter adapter;

    /**
     * Row positions currently chosen. It is given to the adapter once in init; every later change
     * edits this same list in place and then only calls notifyDataSetChanged, so the field is
     * never reassigned.
     */
    private List<Integer> select = new ArrayList<>();
    private TextView title;
    private TextView reset;
    private TextView confirm;
    private AreaMultiselectDialogCallBack callBack;

    public AreaMultiselectDialog(Context context) {
        super(context);
        init();
    }

    public AreaMultiselectDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected AreaMultiselectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Each constructor calls this, so every instance gets the same layout, listeners and adapter.
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_area_multiselect_list, null);

        title = view.findViewById(R.id.dialog_title_name);
        reset = view.findViewById(R.id.dialog_bottom_reset);
        confirm = view.findViewById(R.id.dialog_bottom_confirm);
        listView = view.findViewById(R.id.dialog_listview);

        listView.setOnItemClickListener(this);
        reset.setOnClickListener(this);
        confirm.setOnClickListener(this);
        ClickRippleUtil.applyRipple(reset);
        ClickRippleUtil.applyRipple(confirm);

        listView.setAdapter(adapter = new AreaMultiselectAdapter(getContext()));
        adapter.setSelectPostion(select);

        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();

        // The size is applied after super.show(), once the window is showing. On a 1080x1920
        // screen this gives 918x1536 pixels (85% wide, 80% tall).
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (displayMetrics.widthPixels * 0.85f);
        p.height = (int) (displayMetrics.heightPixels*0.8f);
        getWindow().setAttributes(p);
    }

    public void setAreaMultiselectDialogCallBack(AreaMultiselectDialogCallBack callBack) {
        this.callBack = callBack;
    }

    public void setTitle(String titleStr) {
        this.title.setText(titleStr);
    }

    /**
     * Copies the given positions into the dialog's own list instead of keeping the caller's list.
     */
    public void setDataAndSelectPostion(List<String> data, List<Integer> select) {
        adapter.setData(data);

        this.select.clear();
        this.select.addAll(select);

        adapter.notifyDataSetChanged();
    }
    public void setData(List<String> data){
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }
    public void setSelectPostion(List<Integer> select){
        this.select.clear();
        this.select.addAll(select);
        adapter.notifyDataSetChanged();
    }

    public interface AreaMultiselectDialogCallBack {
        void callBackAreaMultiselect(List<Integer> postion);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row. The cast makes remove(Object) run rather than remove(int index).
        // With a selection of [5], tapping row 5 removes the value 5, whereas removing by index 5
        // would throw IndexOutOfBoundsException.
        if (select.contains(position)) {
            select.remove((Integer) position);
        } else {
            select.add(position);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_bottom_reset:
                // Reset only clears the picks; it neither notifies the callback nor closes the
                // dialog.
                select.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.dialog_bottom_confirm:
                if (callBack != null) {
                    // Passes a copy: the receiver keeps it and may hand it back to
                    // setDataAndSelectPostion, which clears this list before refilling it.
                    callBack.callBackAreaMultiselect(new ArrayList<>(select));
                }
                // The dialog closes on confirm even when no callback is set.
                dismiss();
                break;
        }

    }
}
