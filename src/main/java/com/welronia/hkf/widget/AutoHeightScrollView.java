package com.welronia.hkf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the building detail; its content height changes with the AutoHeightViewPager
 * inside it.
 */
public class AutoHeightScrollView extends ScrollView {

	/**
	 * This adds no behaviour of its own. The constructors let it be built in code or inflated from
	 * XML.
	 */
	public AutoHeightScrollView(Context context) {
		super(context);
	}

	public AutoHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
