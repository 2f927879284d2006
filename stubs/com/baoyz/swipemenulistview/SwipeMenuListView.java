// Stand-in for baoyz SwipeMenuListView (not served by any registry).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows carry a menu built by the {@link SwipeMenuCreator}. A horizontal swipe
 * on a row in the swipe direction opens that row's menu (the row slides aside and the menu shows
 * at its right edge); any other swipe closes it. A tap on a menu item calls the
 * {@link OnMenuItemClickListener}, and the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition;
    private boolean swiping;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /** Follows a horizontal swipe; true while one is under way, so the list neither scrolls nor clicks. */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (!swiping) return false;
                swiping = false;
                // Here any horizontal swipe past the touch slop toward the set direction opens the
                // row's menu at once, while the library opens it only after a fling or a drag past
                // half the menu width.
                boolean towards = direction == DIRECTION_LEFT ? ev.getX() < downX : ev.getX() > downX;
                showMenu(towards ? downPosition : INVALID_POSITION);
                return true;
            default:
                return false;
        }
    }

    /** Opens the menu of the row at the position and closes the others. */
    private void showMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Row) ((Row) getChildAt(i)).setOpen(getFirstVisiblePosition() + i == position);
        }
    }

    /** A row: the adapter's view with the menu behind its right edge. */
    private class Row extends FrameLayout {
        View content;
        final LinearLayout menuView;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View view, final int position) {
            if (view != content) {
                if (content != null) removeView(content);
                content = view;
                addView(content, 0);
            }
            final SwipeMenu menu = new SwipeMenu();
            // The creator runs again on every bind, so a row's SwipeMenu is rebuilt each time the
            // row is shown. The library calls it only when it first creates a row view.
            if (menuCreator != null) menuCreator.create(menu);
            menuView.removeAllViews();
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            showMenu(INVALID_POSITION);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            setOpen(position == openPosition);
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open ? VISIBLE : INVISIBLE);
            // Here the row jumps open or shut with no animation, and the menu always sits at the
            // right edge with the content sliding left, whatever the direction. The library
            // animates with a scroller and puts the menu on the left for a right swipe direction.
            content.setTranslationX(open ? -menuView.getWidth() : 0);
        }
    }

    /** Wraps each of the app's rows in a {@link Row}. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            row.bind(adapter.getView(position, row.content, parent), position);
            return row;
        }
    }
}
