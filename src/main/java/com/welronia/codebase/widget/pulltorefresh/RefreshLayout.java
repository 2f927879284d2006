/*
 * Adapts the abstract refresh container to common scrollable widgets and re-exposes its callbacks
 * through a simpler listener. It registers itself as the base class's listener and forwards
 * refresh and load-more events, passing itself as the source. The pull checks dispatch on the
 * runtime type of the inherited pullableView field: list-like views are tested by their first or
 * last visible child's edge, scroll views and web views by their scroll offset, and RecyclerView
 * by its layout manager's decorated item bounds. A missing pullable view blocks pulling, while an
 * unrecognized view type always allows it.
 */
package com.welronia.codebase.widget.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 下拉刷新容器
 */
public class RefreshLayout extends AbsRefreshLayout implements
        AbsRefreshLayout.OnAbsRefreshListener {

    /**
     * Public callback that receives this RefreshLayout, not the abstract base type.
     */
    public interface OnRefreshListener {
        void onRefresh(RefreshLayout pullToRefreshLayout);

        void onLoadMore(RefreshLayout pullToRefreshLayout);
    }

    /**
     * May stay null; the forwarding methods then drop the events.
     */
    private OnRefreshListener onRefreshListener;

    public RefreshLayout(Context context) {
        super(context);
        // Every constructor calls init, so the forwarding is wired up whichever constructor
        // inflation uses.
        init();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calling the super method directly means an override of setOnAbsRefreshListener in a
        // subclass does not affect this registration.
        super.setOnAbsRefreshListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Final so that subclasses cannot break the forwarding; they receive events through
     * setOnRefreshListener instead.
     */
    @Override
    public final void onRefresh(AbsRefreshLayout pullToRefreshLayout) {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    @Override
    public final void onLoadMore(AbsRefreshLayout pullToRefreshLayout) {
        if (onRefreshListener != null) {
            onRefreshListener.onLoadMore(this);
        }
    }

    @Override
    public boolean canPullDown() {
        if (pullableView == null) {
            // 没有可下拉的View
            return false;
        } else if (pullableView instanceof ExpandableListView) {
            // ExpandableListView extends ListView, so it must be tested before the ListView branch
            // or that branch would take it.
            return getCanPullDownExpandableListView((ExpandableListView) pullableView);
        } else if (pullableView instanceof GridView) {
            return getCanPullDownGridView((GridView) pullableView);
        } else if (pullableView instanceof RecyclerView) {
            return getCanPullDownRecyclerView((RecyclerView) pullableView);
        } else if (pullableView instanceof ScrollView) {
            return getCanPullDownScrollView((ScrollView) pullableView);
        } else if (pullableView instanceof ListView) {
            return getCanPullDownListView((ListView) pullableView);
        } else if (pullableView instanceof WebView) {
            return getCanPullDownWebView((WebView) pullableView);
        }
        // Any other view type, such as a plain View, is treated as always at both ends, so pulling
        // is never blocked.
        return true;
    }

    @Override
    public boolean canPullUp() {
        if (pullableView == null) {
            // 没有可上拉的View
            return false;
        } else if (pullableView instanceof ExpandableListView) {
            return getCanPullUpExpandableListView((ExpandableListView) pullableView);
        } else if (pullableView instanceof GridView) {
            return getCanPullUpGridView((GridView) pullableView);
        } else if (pullableView instanceof RecyclerView) {
            return getCanPullUpRecyclerView((RecyclerView) pullableView);
        } else if (pullableView instanceof ScrollView) {
            return getCanPullUpScrollView((ScrollView) pullableView);
        } else if (pullableView instanceof ListView) {
            return getCanPullUpListView((ListView) pullableView);
        } else if (pullableView instanceof WebView) {
            return getCanPullUpWebView((WebView) pullableView);
        }
        return true;
    }

    private boolean getCanPullDownWebView(WebView pullableView) {
        // Only an exact zero offset counts as the top.
        return pullableView.getScrollY() == 0;
    }

    private boolean getCanPullUpWebView(WebView pullableView) {
        // The content height is scaled by the zoom before subtracting the viewport; for example,
        // content 1000 at scale 1.5 gives 1500, and with a measured height of 600 the bottom is
        // reached once scrollY is at least 900.
        return pullableView.getScrollY() >= (pullableView.getContentHeight() * pullableView.getScale()
                - pullableView.getMeasuredHeight());
    }

    private boolean getCanPullDownListView(ListView pullableView) {
        // Because && binds tighter than ||, an empty list always passes; otherwise position 0 must
        // be visible and the first child's top must not be above the list's top.
        return pullableView.getCount() == 0
                || pullableView.getFirstVisiblePosition() == 0
                && pullableView.getChildAt(0).getTop() >= 0;
    }

    private boolean getCanPullUpListView(ListView pullableView) {
        // Child indices count from the first visible item; with first visible 10 and last visible
        // 19 of 20 items, child 9 is the last one, and its bottom must fit within the measured
        // height.
        return pullableView.getCount() == 0
                || pullableView.getLastVisiblePosition() == (pullableView.getCount() - 1)
                && pullableView.getChildAt(pullableView.getLastVisiblePosition()
                - pullableView.getFirstVisiblePosition()) != null
                && pullableView.getChildAt(
                pullableView.getLastVisiblePosition()
                        - pullableView.getFirstVisiblePosition()).getBottom() <= pullableView
                .getMeasuredHeight();
    }

    private boolean getCanPullDownScrollView(ScrollView pullableView) {
        return pullableView.getScrollY() == 0;
    }

    private boolean getCanPullUpScrollView(ScrollView pullableView) {
        // Requires the scroll view to have a child at index 0; for example, a child 2000 tall in a
        // view 800 tall is at the bottom from scrollY 1200.
        return pullableView.getScrollY() >= pullableView.getChildAt(0)
                .getHeight() - pullableView.getMeasuredHeight();
    }

    private boolean getCanPullDownRecyclerView(RecyclerView pullableView) {
        // Any layout manager will do: findViewByPosition is common to all of them.
        RecyclerView.LayoutManager layoutManager = pullableView.getLayoutManager();
        // Stays false when there is no layout manager, so pulling is blocked rather than guessed.
        boolean result = false;
        if (layoutManager != null) {
            if (layoutManager.findViewByPosition(0) != null) {
                // At the top when the first item's top, with its decoration (the waterfall's item
                // spacing), is not above the view's top padding.
                if(layoutManager.getDecoratedTop(layoutManager.findViewByPosition(0)) >= pullableView.getPaddingTop()){
                    result = true;
                }else{
                    result = false;
                }
            } else if (pullableView.getAdapter() == null || pullableView.getAdapter().getItemCount() == 0) {
                // No view exists for item 0, but there are also no items at all, so the list
                // counts as being at the top.
                result = true;
            }
        }
        // If item 0 exists in the adapter but has no view because it has scrolled off, neither
        // branch sets the result and it stays false.
        return result;
    }

    private boolean getCanPullUpRecyclerView(RecyclerView pullableView) {
        RecyclerView.LayoutManager layoutManager = pullableView.getLayoutManager();
        boolean result = false;
        if (layoutManager != null) {
            // For example, a measured height of 1000 with a bottom padding of 20 requires the last
            // item's decorated bottom to be at most 980.
            if (pullableView.getAdapter() != null
                    && layoutManager.findViewByPosition(pullableView.getAdapter().getItemCount()-1) != null) {
                // At the bottom when the last item's bottom, with its decoration, is not below the
                // view's bottom padding. When the item is not laid out and the adapter has items,
                // the result stays false.
                if(layoutManager.getDecoratedBottom(layoutManager.findViewByPosition(pullableView.getAdapter().getItemCount()-1)) <= pullableView.getMeasuredHeight() - pullableView.getPaddingBottom()){
                    result = true;
                }else{
                    result = false;
                }
            } else if (pullableView.getAdapter() == null || pullableView.getAdapter().getItemCount() == 0) {
                // An empty or missing adapter counts as being at the bottom, matching the
                // pull-down check.
                result = true;
            }
        }
        return result;
    }


    /**
     * Same test as the ListView pull-down check; only the cast type differs.
     */
    private boolean getCanPullDownGridView(GridView pullableView) {
        return pullableView.getCount() == 0
                || pullableView.getFirstVisiblePosition() == 0
                && pullableView.getChildAt(0).getTop() >= 0;
    }

    /**
     * Child indices count from the first visible item, as in the ListView check, so the last
     * visible cell is at index last minus first.
     */
    private boolean getCanPullUpGridView(GridView pullableView) {
        return pullableView.getCount() == 0
                || pullableView.getLastVisiblePosition() == (pullableView.getCount() - 1)
                && pullableView.getChildAt(pullableView.getLastVisiblePosition()
                - pullableView.getFirstVisiblePosition()) != null
                && pullableView.getChildAt(
                pullableView.getLastVisiblePosition()
                        - pullableView.getFirstVisiblePosition()).getBottom() <= pullableView
                .getMeasuredHeight();
    }

    /**
     * Counts group and child rows alike, because getCount and the visible positions cover every
     * flattened row.
     */
    private boolean getCanPullDownExpandableListView(ExpandableListView pullableView) {
        return pullableView.getCount() == 0
                || pullableView.getFirstVisiblePosition() == 0
                && pullableView.getChildAt(0).getTop() >= 0;

    }

    /**
     * Same test as the ListView pull-up check, applied to the flattened rows.
     */
    private boolean getCanPullUpExpandableListView(ExpandableListView pullableView) {
        return pullableView.getCount() == 0
                || pullableView.getLastVisiblePosition() == (pullableView.getCount() - 1)
                && pullableView.getChildAt(pullableView.getLastVisiblePosition()
                - pullableView.getFirstVisiblePosition()) != null
                && pullableView.getChildAt(
                pullableView.getLastVisiblePosition()
                        - pullableView.getFirstVisiblePosition()).getBottom() <= pullableView
                .getMeasuredHeight();

    }


}
