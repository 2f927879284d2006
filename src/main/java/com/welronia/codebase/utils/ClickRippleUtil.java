/*
 * Wraps a view in a ripple touch effect through overloads that each fill one default and pass on:
 * first the bar background colour, then no click delay.
 */
package com.welronia.codebase.utils;

import android.view.View;

import com.welronia.codebase.R;
import com.welronia.codebase.widget.MaterialRippleLayout;

public class ClickRippleUtil {
    public static void applyRipple(View view) {
        applyRipple(view, view.getResources().getColor(R.color.bar_bg_color));
    }

    public static void applyRipple(View view, int color) {
        applyRipple(view, color, false);
    }

    public static void applyRipple(View view, int color, boolean delayClick) {
        // The ripple is drawn over the view's content at 30% opacity and also shows on hover.
        MaterialRippleLayout.on(view).rippleOverlay(true).rippleColor(color).rippleDelayClick(delayClick).rippleAlpha(0.3f).rippleHover(true).create();
    }
}
