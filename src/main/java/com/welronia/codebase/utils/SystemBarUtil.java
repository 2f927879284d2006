package com.welronia.codebase.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar of a translucent-status window by laying a coloured view of the status
 * bar's height over the top of the window's decor view. The view is made once per window; later
 * instances on the same activity reuse it.
 */
public class SystemBarUtil {

    private static final String TINT_TAG = "SystemBarUtil.statusBarTint";

    private View statusBarTintView;

    public SystemBarUtil(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Found by tag, so several instances on one activity share one view instead of stacking
        // tints.
        statusBarTintView = decorView.findViewWithTag(TINT_TAG);
        if (statusBarTintView == null) {
            statusBarTintView = new View(activity);
            statusBarTintView.setTag(TINT_TAG);
            // The height is read once. It is 0 when the platform has no status_bar_height dimen,
            // and the tint then takes no space.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            // TOP gravity applies because the decor view is a FrameLayout.
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            // Hidden until setStatusBarTintEnabled(true) is called.
            statusBarTintView.setVisibility(View.GONE);
            // Added last, so it draws over the window content.
            decorView.addView(statusBarTintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
