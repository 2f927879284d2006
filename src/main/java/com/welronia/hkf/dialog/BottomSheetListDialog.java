/*
 * Shows a bottom sheet with a title and a single-column list of text options, one of which is
 * marked selected. Setup runs in the constructor: the status bar is made translucent, then the
 * layout is inflated and the adapter attached. Callers fill it through chained setters. Item taps
 * are routed from the adapter to this dialog, which dismisses itself and then forwards the tap to
 * the caller's listener.
 */
package com.welronia.hkf.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseRecyclerViewAdapter;
import com.welronia.codebase.adapters.BaseRecyclerViewAdapter.OnRecyclerItemClickListener;
import com.welronia.hkf.R;
import com.welronia.hkf.module.adapter.DialogBottomSheetAdapter;

import java.util.List;

public class BottomSheetListDialog extends BottomSheetDialog implements BaseRecyclerViewAdapter.OnRecyclerItemClickListener {
    protected View root;
    protected TextView tvTitle;
    protected RecyclerView lvBottomSheetList;
    protected DialogBottomSheetAdapter adapter;
    protected OnRecyclerItemClickListener itemClickListener;

    public BottomSheetListDialog(@NonNull Context context) {
        super(context);
        initSystemBar();
        initView();
    }

    private void initView() {
        root = View.inflate(getContext(), R.layout.dialog_bottom_sheet_list, null);
        // Runs once the root is attached, when it has layout params from setContentView and a
        // visible frame can be measured. The sheet is stretched to screen height minus the frame's
        // top, e.g. 1920 - 72 = 1848 pixels.
        root.post(new Runnable() {
            @Override
            public void run() {
                Rect visibleFrame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.height = getContext().getResources().getDisplayMetrics().heightPixels - visibleFrame.top;
                root.setLayoutParams(layoutParams);
            }
        });
        setContentView(root);
        tvTitle = findViewById(R.id.dialog_bottom_sheet_name);
        lvBottomSheetList = findViewById(R.id.dialog_listview);
        // One span in vertical orientation lays the items out as a plain list.
        lvBottomSheetList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        lvBottomSheetList.setAdapter(adapter = new DialogBottomSheetAdapter(getContext()));
    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   //透明状态栏
            getWindow().getDecorView().setFitsSystemWindows(true);

        }
    }


    /**
     * The select index is passed to the adapter, which uses it to mark one option.
     */
    public BottomSheetListDialog setData(String title, List<String> options,int select) {
        this.tvTitle.setText(title);
        adapter.setData(options);
        adapter.setSelect(select);
        return this;
    }

    public BottomSheetListDialog setOnRecyclerItemClickListener(int type, OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // The adapter gets this dialog rather than the caller's listener, so onItemClick below can
        // close the sheet first; the type is forwarded to the adapter unchanged.
        adapter.setOnRecyclerItemClickListener(type, this);
        return this;
    }

    @Override
    public void show() {
        super.show();

    }


    @Override
    public void onItemClick(View v, int position, int type) {
        // The sheet is dismissed before forwarding, even when no listener is set.
        dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, position, type);
        }
    }
}
