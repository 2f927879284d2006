/*
 * A tab strip for a ViewPager. setViewPager builds one equally wide TextView per adapter page,
 * makes a tap on a title select its page, and registers a page-change listener. The listener's
 * scroll callbacks store the page and fraction in mPosition and mOffset and invalidate, so onDraw
 * slides the bar smoothly between titles. Its selection callback recolours the titles through
 * updateState. The adapter's count and titles are read only once, inside setViewPager, so the
 * pager must already have its adapter and later adapter changes do not reach the strip.
 */
package com.welronia.hkf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的tabIndicator: one title per page (the adapter's page titles) and a bar under the
 * current one that follows the paging.
 */
public class MgrViewPagerIndicator extends LinearLayout {

	// 游标高, part of the view height
	private float indicatorH = 0.05f;
	// 游标宽, part of one title's width
	private float indicatorW = 0.8f;

	// 游标颜色
	private int indicatorColor = Color.parseColor("#5175C6");
	// 字体颜色
	private int indicatorTextColor = Color.parseColor("#505050");
	// 选中字体颜色
	private int indicatorTextChosenColor = Color.parseColor("#5175C6");
	/**
	 * Title text size in sp, applied when setViewPager creates the titles; titles that already
	 * exist keep the old size.
	 */
	private int indicatorTextSize = 15;

	/**
	 * Its colour is set once, in the constructor, from indicatorColor.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<TextView> mTitles = new ArrayList<>();
	// 当前页及滑动偏移
	private int mPosition;
	/**
	 * Fraction from 0 to 1 of the way from mPosition toward the next page, as the pager reports it
	 * while scrolling.
	 */
	private float mOffset;

	public MgrViewPagerIndicator(Context context) {
		this(context, null);
	}

	public MgrViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw unless told otherwise; the bar is drawn there.
		setWillNotDraw(false);
		mPaint.setColor(indicatorColor);
	}

	/**
	 * A fraction of the whole view height; only a redraw is requested because the bar stays inside
	 * the view's existing bounds.
	 */
	public void setInDicatorH(float indicatorH) {
		this.indicatorH = indicatorH;
		invalidate();
	}

	public void setInDicatorW(float indicatorW) {
		this.indicatorW = indicatorW;
		invalidate();
	}

	/**
	 * Builds the titles from the pager's adapter, which must be set first; a title tap shows its
	 * page.
	 */
	public void setViewPager(final ViewPager viewPager) {
		// Clearing the old titles first makes a repeated call rebuild the strip instead of
		// appending to it.
		removeAllViews();
		mTitles.clear();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tabView = new TextView(getContext());
			tabView.setText(adapter.getPageTitle(i));
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, indicatorTextSize);
			tabView.setGravity(Gravity.CENTER);
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 gives every title an equal share of the row; onDraw's
			// splitW relies on this.
			addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mTitles.add(tabView);
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left page of the pair being scrolled, so position 1 with offset
				// 0.5 puts the bar halfway between titles 1 and 2.
				mPosition = position;
				mOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateState(position);
			}
		});
		// Sets the start state, because no scroll callback has arrived yet.
		mPosition = viewPager.getCurrentItem();
		mOffset = 0;
		updateState(mPosition);
	}

	private void updateState(int index) {
		for (int i = 0; i < mTitles.size(); i++) {
			mTitles.get(i).setTextColor(i == index ? indicatorTextChosenColor : indicatorTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTitles.size() > 0) {
			float splitW = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mTitles.size();
			// For example, 400 px of content and 4 titles give splitW 100. With indicatorW 0.8 the
			// bar is inset by 10 px. At position 1 and offset 0.5 it then runs from 160 to 240.
			float left = getPaddingLeft() + (mPosition + mOffset) * splitW + (1 - indicatorW) / 2 * splitW;
			float bottom = getHeight() - getPaddingBottom();
			// The height is indicatorH times the full view height, e.g. 0.05 × 60 = 3 px, and the
			// bar rests on the bottom padding edge.
			canvas.drawRect(left, bottom - indicatorH * getHeight(), left + indicatorW * splitW, bottom, mPaint);
		}
	}
}
