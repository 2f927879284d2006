// Stand-in for baoyz SwipeMenuListView's SwipeMenuItem (not served by any registry).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu. */
public class SwipeMenuItem {
    Drawable background;
    String title;
    int titleSize;
    int titleColor;
    int width;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
