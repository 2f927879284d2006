/*
 * Shows the building-sale entries of a house detail as a two-column staggered image grid. While
 * attached, the fragment listens for the ProjectDetailActivity.ACTION_DETAIL broadcast. Each
 * broadcast that carries a HouseDetailBean under "DATA" replaces the list contents and refreshes
 * the adapter, and the no-data background shows whenever the list ends up empty. Tapping an image
 * opens SeePicActivity for that entry.
 */
package com.welronia.hkf.module.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.HouseDetailBean;
import com.welronia.hkf.util.NoDataBgUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DetailTabFragment1 extends BaseFragment{
    protected RecyclerView recyclerView;
    private DetailTab1Adapter mAdapter;
    protected NoDataBgUtil noDataBgUtil;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach and removed in onDetach, so updates arrive only while the
        // fragment is attached to an activity.
        context.registerReceiver(mReceiver, new IntentFilter(ProjectDetailActivity.ACTION_DETAIL));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HouseDetailBean house;
            // An extra that cannot be unpacked is ignored, as is a missing one; either way the
            // current grid stays as it is.
            try {
                house = intent.getParcelableExtra("DATA");
            } catch (RuntimeException e) {
                return;
            }
            if (house == null) {
                return;
            }
            initData(house);
        }
    };

    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {
        initView();
        return root;
    }

    @Override
    public Integer initLayout() {
        return R.layout.layout_project_detail_1;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    protected void initView() {
        recyclerView = $(R.id.detail_recycleview);
        noDataBgUtil = new NoDataBgUtil(root);
        // The empty-state background stays hidden until the first data arrives.
        noDataBgUtil.setNoData(false);
        noDataBgUtil.setPaddingTop(getResources().getDimensionPixelSize(R.dimen.dp50));

        // itemSpace is read here, so a subclass must set it before initView runs.
        recyclerView.addItemDecoration(new SpacesItemDecoration(itemSpace));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter holds the same list object as datas, so clearing and refilling datas in
        // initData changes what it shows without creating a new adapter.
        mAdapter = new DetailTab1Adapter(getActivity(), datas);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Spacing in pixels that SpacesItemDecoration applies around each cell.
     */
    protected int itemSpace = 16;

    private List<HouseDetailBean.BuildingSellingListBean> datas = new ArrayList<>();

    private void initData(HouseDetailBean house) {
        // Each broadcast replaces the previous entries; a null list leaves the grid empty and
        // shows the no-data background.
        datas.clear();
        if (house.getBuildingSellingList() != null) {
            datas.addAll(house.getBuildingSellingList());
        }
        mAdapter.notifyDataSetChanged();
        noDataBgUtil.setNoData(mAdapter.getItemCount() == 0);
    }

    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every cell gets left, right and bottom spacing, but only positions 0 and 1 (the
            // first row of the two columns) also get top spacing. Rows are therefore 16 px apart
            // rather than 32. Neighbouring columns add their right and left spacing, giving 32 px
            // between columns and 16 px at the outer edges.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // Add top margin only for the first row to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0
                    || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = space;
            }
        }
    }

    static class DetailTab1Adapter extends RecyclerView.Adapter {
        /**
         * The context is held weakly, and inflation runs only while it is still reachable.
         */
        WeakReference<Context> wrCoontext;
        List<HouseDetailBean.BuildingSellingListBean> _datas = new ArrayList<>();

        public DetailTab1Adapter(Context ctx, List<HouseDetailBean.BuildingSellingListBean> datas) {
            this.wrCoontext = new WeakReference<Context>(ctx);
            this._datas = datas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            if (wrCoontext.get() != null) {
                v = View.inflate(wrCoontext.get(), R.layout.item_recycler_project_detail_tab1, null);
            }
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Picasso is skipped for empty cover URLs; otherwise the image is resized to the
            // _img_src_max dimension and centre-cropped.
            if (!StringUtil.isEmpty(_datas.get(position).getCoverPic())) {
                Picasso.with(wrCoontext.get()).load(_datas.get(position).getCoverPic())
                        .resizeDimen(R.dimen._img_src_max, R.dimen._img_src_max)
                        .centerCrop()
                        .into(((Holder) holder).iv);

            }
            ((Holder) holder).tv.setText("" + _datas.get(position).getName());
            ((Holder) holder).iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full picture view for the entry bound at this position.
                    SeePicActivity.startAction(wrCoontext.get(), _datas.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return _datas.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            public TextView tv;
            public ImageView iv;

            public Holder(View itemView) {
                super(itemView);
                // The child views are looked up only when an item view exists, matching the
                // adapter's case where nothing was inflated.
                if (itemView != null) {
                    tv = itemView.findViewById(R.id.detail_tab1_txt);
                    iv = itemView.findViewById(R.id.detail_tab1_img);
                }
            }
        }
    }
}
