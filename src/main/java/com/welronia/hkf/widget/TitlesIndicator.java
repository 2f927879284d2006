/*
 * Shows a row of equally wide titles with a bar underneath that slides to whichever title is
 * tapped. bind builds one weighted TextView per title after a zero-size cursor view at child 0;
 * tapping a title calls slideTo, which has ViewDragHelper animate the cursor to that title's left
 * edge. Each cursor move, driven frame by frame from computeScroll, stores its left in
 * mCurrentOffset and redraws, and onDraw paints the bar from that offset. When the animation goes
 * idle, updateState recolours the target title. bind must run before slideTo, updateState or
 * getItemView, since they index into the title list.
 */
package com.welronia.hkf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带动画的tabIndicator
 */
public class TitlesIndicator extends LinearLayout {
	/**
	 * Set only by bind; while null, onDraw draws no bar.
	 */
	private String[] titles;

	/**
	 * Used only to animate mCursor; tryCaptureView returns false, so touches cannot drag any
	 * child.
	 */
	private ViewDragHelper mHelper;
	/**
	 * Index slideTo is heading for, applied by updateState once settling turns idle.
	 */
	private int targetIndex;
	/**
	 * Invisible view whose left position is the bar's position.
	 */
	private View mCursor;

	// 游标高
	private float indicatorH = 0.05f;
	// 游标所占用的尺寸
	private float indicatorW = 0.8f;

	// 游标颜色
	private int indicatorColor = Color.WHITE;
	// 字体颜色
	private int indicatorTextColor = Color.parseColor("#55ffffff");
	// 选中字体颜色
	private int indicatorTextChosenColor = Color.WHITE;
	/**
	 * In sp; this and the other text settings only reach titles built by a later bind.
	 */
	private int indicatorTextSize = 16;
	// 单位dp
	private int indicatorTextPadding = 13;


	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cursor's left in pixels, updated on every cursor move.
	 */
	private float mCurrentOffset;
	private OnIndicatorListener mListener;
	/**
	 * Title currently in the chosen colour; reset to 0 when titles are rebuilt.
	 */
	private int mCurrentIndex;

	/**
	 * Titles in display order; each title's tag equals its index here.
	 */
	private List<TextView> mTitles = new ArrayList<>();


	public int getIndicatorTextPadding() {
		return indicatorTextPadding;
	}

	public void setIndicatorTextPadding(int indicatorTextPadding) {
		this.indicatorTextPadding = indicatorTextPadding;
	}

	public List<TextView> getmTitles() {
		return mTitles;
	}

	/**
	 * Fraction of the content height, so 0.05 on 100px gives a 5px bar.
	 */
	public void setInDicatorH(float indicatorH) {
		this.indicatorH = indicatorH;
		invalidate();
	}

	/**
	 * Fraction of one title slot's width.
	 */
	public void setInDicatorW(float indicatorW) {
		this.indicatorW = indicatorW;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		mPaint.setColor(this.indicatorColor);
		invalidate();
	}

	public void setIndicatorTextColor(int indicatorTextColor) {
		this.indicatorTextColor = indicatorTextColor;
	}

	public void setIndicatorTextChosenColor(int indicatorTextChosenColor) {
		this.indicatorTextChosenColor = indicatorTextChosenColor;
	}

	public void setIndicatorTextSize(int indicatorTextSize) {
		this.indicatorTextSize = indicatorTextSize;
	}

	public interface OnIndicatorListener {
		void onIndicatorPositionChanged(int offset);

		void onTitleClick(int index, View v);
	}

	/**
	 * Gives an empty position callback so subclasses need only onTitleClick.
	 */
	public abstract static class SimpleListener implements OnIndicatorListener {

		@Override
		public void onIndicatorPositionChanged(int offSet) {

		}

	}

	public TitlesIndicator(Context context) {
		this(context, null);
	}

	public TitlesIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitlesIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// LinearLayout skips onDraw unless this is cleared, and the bar is drawn there.
		setWillNotDraw(false);
		setEnabled(false);
		setIndicatorColor(indicatorColor);
		setIndicatorTextColor(indicatorTextColor);
		setIndicatorTextChosenColor(indicatorTextChosenColor);
		initDragHelper();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Ignores the argument; the view stays disabled.
		super.setEnabled(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds the helper, then lets LinearLayout handle the event as usual.
		mHelper.processTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public String[] getTitles() {
		return titles;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (titles != null) {
			int count = titles.length;
			int lw = getPaddingLeft();
			// Integer division: 1000px content across 3 titles gives 333.
			float splitW = (getWidth() - lw - getPaddingRight()) / count;
			float splitH = getHeight() - getPaddingBottom() - getPaddingTop();
			// Before the first slide the offset is 0, while the first title starts at the left
			// padding.
			float left = Math.max(mCurrentOffset, lw);
			float right = left + splitW;
			float bottom = getHeight() - getPaddingBottom();
			// indicatorW is the bar's share of one slot, centred in it: with the default 0.8 each
			// side keeps 0.1 of the slot.
			canvas.drawRect(left + (1 - indicatorW) / 2 * splitW, bottom - indicatorH * splitH, right - (1 - indicatorW)
					/ 2 * splitW, bottom, mPaint);
		}
	}

	@Override
	public void computeScroll() {
		// Advances the slide one step; while it returns true the redraw requests another step, and
		// each step reaches onViewPositionChanged.
		if (mHelper.continueSettling(true)) {
			invalidate();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Titles must come from bind, not XML children.
		check();
		addCursor();
	}

	private void initDragHelper() {
		mHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return false;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return left;
			}

			@Override
			public void onViewDragStateChanged(int state) {
				// Recolours only after the slide ends.
				if (ViewDragHelper.STATE_IDLE == state) {
					updateState(targetIndex);
				}
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				if (changedView == mCursor) {
					mCurrentOffset = left;
					invalidate();
					if (mListener != null) {
						mListener.onIndicatorPositionChanged(left);
					}
				}
			}
		});
	}

	private void check() {
		if (getChildCount() > 0) {
			throw new IllegalStateException("must not have child.");
		}
	}

	private void addCursor() {
		mCursor = new View(getContext());
		// Zero size and no weight, so titles split the width alone.
		LayoutParams lp = new LayoutParams(0, 0);
		addView(mCursor, 0, lp);
	}

	public void bind(String[] title, OnIndicatorListener listener) {
		// Empty arrays are rejected too.
		if (title == null || title.length < 1) {
			throw new IllegalArgumentException("tab`s title must not be null");
		}
		this.titles = title;
		this.mListener = listener;
		addTitles();
		// Selects title 0; the bar starts there because the offset is 0 and onDraw raises it to
		// the left padding.
		updateState(0);
	}

	private void addTitles() {
		if (titles != null) {
			// Built in code, the indicator had no onFinishInflate to add its cursor.
			if (mCursor == null) {
				addCursor();
			}
			// More than the cursor means titles exist from an earlier bind, so everything is
			// rebuilt with a fresh cursor.
			if (this.getChildCount() > 1) {
				this.removeAllViews();
				mTitles.clear();
				mCurrentIndex = 0;
				addCursor();
			}
			for (int n = 0; n < titles.length; n++) {
				addTitle(n, titles[n]);
			}
		}
	}

	private void addTitle(final int n, final String title) {
		TextView tabView = new TextView(getContext());
		// Width 0 with weight 1 gives every title an equal share.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		tabView.setTag(n);
		tabView.setFocusable(true);
		tabView.setText(title);
		tabView.setTextColor(indicatorTextColor);
		tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, indicatorTextSize);
		tabView.setGravity(Gravity.CENTER);
		tabView.setPadding(dp2px(indicatorTextPadding), 0, dp2px(indicatorTextPadding), 0);
		addView(tabView, lp);
		tabView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag holds the index set in addTitle.
				slideTo((Integer) v.getTag());
				if (mListener != null) {
					mListener.onTitleClick((Integer) v.getTag(), v);
				}
			}
		});
		mTitles.add(tabView);
	}

	public void slideTo(int index) {
		targetIndex = index;
		// Index must be within mTitles or get throws.
		View tv = mTitles.get(index);
		mHelper.smoothSlideViewTo(mCursor, tv.getLeft(), tv.getTop());
		// Starts the computeScroll loop.
		invalidate();
	}

	public View getItemView(int index) {
		return mTitles.get(index);
	}

	public void updateState(int index) {
		// Needs bind first; with no titles get throws.
		mTitles.get(mCurrentIndex).setTextColor(indicatorTextColor);
		mTitles.get(index).setTextColor(indicatorTextChosenColor);
		mCurrentIndex = index;
	}

	public int dp2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds to nearest: 13dp at density 2.75 gives 35.75 + 0.5, truncated to 36.
		return (int) (dpValue * scale + 0.5f);
	}

}
