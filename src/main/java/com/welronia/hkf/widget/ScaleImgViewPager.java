/*
 * A ViewPager whose touch dispatch swallows IllegalArgumentException and
 * ArrayIndexOutOfBoundsException and reports the event as unhandled.
 */
package com.welronia.hkf.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 处理 pointerIndex out of range 异常
 *
 */
public class ScaleImgViewPager extends ViewPager {

	public ScaleImgViewPager(Context context) {
		super(context);
	}
	public ScaleImgViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// Returning false for an ACTION_DOWN means the pager receives no further events of that
		// gesture.
		return false;
	}

}
