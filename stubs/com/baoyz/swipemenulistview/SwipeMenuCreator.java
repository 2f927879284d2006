// Stand-in for baoyz SwipeMenuListView's SwipeMenuCreator (not served by any registry).
package com.baoyz.swipemenulistview;

/** Fills the menu of a row of a {@link SwipeMenuListView}. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
