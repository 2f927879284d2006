/*
 * Robolectric tests of the base list and waterfall screens, driven through the drag, waitFor and
 * texts helpers of AppTestSupport. Each screen subclass fills its own adapter with fixed strings.
 * A test first checks that the rows are shown. It then runs a pull-down refresh and a pull-up
 * load-more, following the head and foot state texts until they return to idle and the content is
 * back at top 0. ListScreen overrides onLoadMore to finish with result 1, which the foot shows as
 * the failure text. The waterfall screens keep the base callback, and the test expects it to
 * report success.
 */
package com.welronia.codebase.activities;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welronia.codebase.R;
import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.codebase.adapters.BaseRecyclerViewAdapter;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.codebase.widget.pulltorefresh.RefreshLayout;
import com.welronia.hkf.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseListActivitiesTest extends AppTestSupport {

    public static class ListScreen extends BaseListActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter goes onto listView only after initView has run.
            initView();
            BaseListAdapter<String> adapter = new BaseListAdapter<String>(this) {
                @Override
                public ViewHolder<String> initViewHolder() {
                    // Each row is a plain TextView. Only showDataAll fills it, and the image hooks
                    // stay empty because the rows carry no images.
                    return new ViewHolder<String>(new TextView(context)) {
                        public void showDataAll() {
                            ((TextView) itemView).setText(data);
                        }

                        public void showDataNoImg() {
                        }

                        public void showImg() {
                        }
                    };
                }
            };
            adapter.setData(Arrays.asList("r1", "r2", "r3"));
            listView.setAdapter(adapter);
        }

        /** Loading more fails here. */
        @Override
        public void onLoadMore(final RefreshLayout layout) {
            // Half a second later the load finishes with code 1; load() then waits for the foot to
            // show "加载失败" (load failed) for this screen.
            ThreadPoolUtil.executeDelay(500, (method, result) -> layout.loadmoreFinish(1));
        }
    }

    public static class GridScreen extends BaseWaterfallsActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initView();
            BaseRecyclerViewAdapter<String> adapter = new BaseRecyclerViewAdapter<String>(this) {
                @Override
                public MasonryView<String> initMasonryView() {
                    TextView cell = new TextView(context);
                    // A fixed height gives every cell a definite size for the column and scroll
                    // checks.
                    cell.setHeight(100);
                    return new MasonryView<String>(cell) {
                        public void showDataAll() {
                            ((TextView) itemView).setText(data);
                        }

                        public void showDataNoImg() {
                        }

                        public void showImg() {
                        }
                    };
                }
            };
            List<String> cells = new ArrayList<>();
            // Twelve cells, c0 to c11; the tests scroll to index 11, the last one, before pulling
            // up.
            for (int i = 0; i < 12; i++) cells.add("c" + i);
            adapter.setData(cells);
            recyclerView.setAdapter(adapter);
        }
    }

    /** The waterfall's content as a one-column list with no spacing. */
    public static class PlainListScreen extends GridScreen {
        {
            // Set in an instance initializer so the value is already in place when onCreate runs.
            itemSpace = 0;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Replaces the grid's layout manager after the base setup, so the same pulls are
            // checked against a linear list.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    /** The state text of the head (1) or the foot (2). */
    private static String state(RefreshLayout layout, int child) {
        // Reads the pulltorefresh_state_tv text inside the given child of the layout.
        return ((TextView) layout.getChildAt(child).findViewById(R.id.pulltorefresh_state_tv)).getText().toString();
    }

    /** Refresh by pulling down, finished by the screen's own callback. */
    private static void refresh(final RefreshLayout layout, final View content) {
        // Drags from y 50 to y 450, pulling the content down 400 px; the head must show the
        // refreshing text straight away.
        drag(layout, 50, 50, 50, 450);
        assertEquals("正在刷新…", state(layout, 1));
        waitFor(() -> state(layout, 1).equals("刷新成功"));
        // The head is still open when success is shown, so the content is still pushed down at
        // that moment.
        assertNotEquals(0, content.getTop());
        // Afterwards the head returns to its idle pull-down text and the content slides back to
        // top 0.
        waitFor(() -> state(layout, 1).equals("下拉刷新") && content.getTop() == 0);
    }

    /** Load more by pulling up at the bottom, finished by the screen's own callback with the given result. */
    private static void load(final RefreshLayout layout, final View content, String result) {
        // An upward drag from 420 to 20, made while the content is at its end, starts load-more
        // instead of scrolling.
        drag(layout, 50, 420, 50, 20);
        assertEquals("正在加载…", state(layout, 2));
        waitFor(() -> state(layout, 2).equals(result));
        waitFor(() -> state(layout, 2).equals("拉动加载更多") && content.getTop() == 0);
    }

    @Test
    public void listRefreshesAndLoadsMore() {
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        // Runs the queued main-thread work so layout and adapter binding finish before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("r1", "r2", "r3"), texts(screen.listView));
        refresh(screen.refreshLayout, screen.listView);
        load(screen.refreshLayout, screen.listView, "加载失败");
    }

    @Test
    public void waterfallIsATwoColumnGridThatRefreshesAndLoadsMore() {
        GridScreen screen = Robolectric.buildActivity(GridScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.LayoutManager grid = screen.recyclerView.getLayoutManager();
        // Cells 0 and 1 share a top edge but have different left edges, so they sit side by side
        // in one row.
        assertEquals(grid.findViewByPosition(0).getTop(), grid.findViewByPosition(1).getTop());
        assertNotEquals(grid.findViewByPosition(0).getLeft(), grid.findViewByPosition(1).getLeft());
        refresh(screen.refreshLayout, screen.recyclerView);
        screen.recyclerView.scrollToPosition(11);
        // Lets the scroll settle so the list is at its end before the upward drag.
        shadowOf(Looper.getMainLooper()).idle();
        load(screen.refreshLayout, screen.recyclerView, "加载成功");

        // another layout manager and spacing pull the same way
        PlainListScreen list = Robolectric.buildActivity(PlainListScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        refresh(list.refreshLayout, list.recyclerView);
        list.recyclerView.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        load(list.refreshLayout, list.recyclerView, "加载成功");
    }
}
