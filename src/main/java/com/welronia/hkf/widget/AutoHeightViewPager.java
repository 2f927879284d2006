package com.welronia.hkf.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height is the height of its current page, for use inside a ScrollView.
 */
public class AutoHeightViewPager extends ViewPager {

	public AutoHeightViewPager(Context context) {
		super(context);
	}

	public AutoHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass creates the pages and fixes the width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With no pages (no adapter, or an empty one) this is null, and the height from the first
		// pass stays.
		View page = currentPage();
		if (page != null) {
			int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			// Exact width, unbounded height: the page reports the full height of its content.
			page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// For example, a page of 600 plus padding of 10 and 10 gives exactly 620. The second
			// pass makes the pager and its pages that height.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Settled on a page: measure again so the height follows it.
		if (offset == 0) {
			requestLayout();
		}
	}

	/**
	 * The page laid out at the scroll position; before the first layout every page is at 0 and
	 * the first child, the page created first (the current one), is taken.
	 */
	private View currentPage() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!((LayoutParams) child.getLayoutParams()).isDecor
					&& child.getLeft() - getPaddingLeft() == getScrollX()) {
				return child;
			}
		}
		return null;
	}
}
