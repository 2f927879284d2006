package com.welronia.hkf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height is its width times a proportion; 0 (the default) keeps the normal
 * measuring.
 */
public class ImageViewFixedProportion extends ImageView {
	private float proportion;//高/宽

	public ImageViewFixedProportion(Context context) {
		super(context);
	}

	public ImageViewFixedProportion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewFixedProportion(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置 高宽比, e.g. 0.55f makes the height 0.55 of the width.
	 */
	public void setProportion(float proportion) {
		// Setting the same value again skips a needless layout pass.
		if (this.proportion != proportion) {
			this.proportion = proportion;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Zero or a negative proportion keeps the height from super.
		if (proportion > 0) {
			int width = getMeasuredWidth();
			// The height spec from the parent is ignored here. For example, width 400 at 0.55
			// gives 220, and the cast truncates 220.9 to 220.
			setMeasuredDimension(width, (int) (width * proportion));
		}
	}
}
