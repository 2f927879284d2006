/*
 * Base for screens that show a ListView inside a pull-to-refresh RefreshLayout. Subclasses call
 * initView to set the shared layout and make this activity the refresh listener, then override
 * onRefresh and onLoadMore to load their data.
 */
package com.welronia.codebase.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.welronia.codebase.R;
import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;

public abstract class BaseListActivity extends BaseActivity implements RefreshLayout.OnRefreshListener {

    protected RefreshLayout refreshLayout;
    protected ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Must run before listView or refreshLayout is used, since both stay null until this sets the
     * content view and looks them up.
     */
    protected void initView() {
        setContentView(R.layout.activity_list);
        refreshLayout = $(R.id.RefreshLayout);
        listView = $(R.id.ListView);
        refreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // The default loads nothing: after a delay of 1000 passed to ThreadPoolUtil, it only
        // reports the refresh as finished through refreshFinish.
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
        ThreadPoolUtil.executeDelay(1000, new ThreadPoolUtil.ThreadPoolMethodCallBack() {
            @Override
            public void callBack(String methodName, Object object) {
                //在这里加载网络数据
                refreshLayout.loadmoreFinish(0);
            }
        });
    }
}
