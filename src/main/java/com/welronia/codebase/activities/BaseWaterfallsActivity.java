/*
 * Base for screens that show a two-column, vertically scrolling staggered grid inside a
 * pull-to-refresh RefreshLayout. initView sets the shared layout, adds the spacing decoration and
 * the layout manager, and registers this activity for refresh and load-more, whose defaults only
 * report completion after a delay.
 */
package com.welronia.codebase.activities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.welronia.codebase.R;
import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;

public abstract class BaseWaterfallsActivity extends BaseActivity implements RefreshLayout.OnRefreshListener {

    protected RefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /**
     * Read once in initView, when the decoration is built, so subclasses must change it before
     * calling initView; the value is in pixels.
     */
    protected int itemSpace = 16;

    protected void initView() {
        setContentView(R.layout.activity_waterfalls);
        refreshLayout = $(R.id.RefreshLayout);
        recyclerView = $(R.id.RecyclerView);
        recyclerView.addItemDecoration(new SpacesItemDecoration(itemSpace));
        refreshLayout.setOnRefreshListener(this);
        // The span count of 2 matches the decoration, which gives top space only to positions 0
        // and 1.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        ThreadPoolUtil.executeDelay(1000, new ThreadPoolUtil.ThreadPoolMethodCallBack() {
            @Override
            public void callBack(String methodName, Object object) {
                //在这里加载网络数据
                refreshLayout.refreshFinish(0);
            }
        });
    }

    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        // Like onRefresh, this only ends loading through loadmoreFinish; subclasses supply the
        // data.
        ThreadPoolUtil.executeDelay(1000, new ThreadPoolUtil.ThreadPoolMethodCallBack() {
            @Override
            public void callBack(String methodName, Object object) {
                //在这里加载网络数据
                refreshLayout.loadmoreFinish(0);
            }
        });
    }

    protected class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets space on both sides, so with 16 the outer edges get 16 but the gap
            // between the two columns is 32. Bottom space on every item gives 16 between rows.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // Add top margin only for the first two items to avoid double space between items
            if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1)
                outRect.top = space;
        }
    }

}
