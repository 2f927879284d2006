package com.welronia.hkf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start of the app and the gestures the house screens need; resets what these tests change. */
public abstract class HousesSupport extends AppTestSupport {


    /** Launcher -> Welcome -> (declines the offered update) -> MainActivity. */
    static MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welronia.hkf");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        waitFor(() -> welcome.isFinishing() || latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        if (!welcome.isFinishing()) {
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        waitFor(welcome::isFinishing);
        return follow(welcome, MainActivity.class);
    }

    /** A finger drag of dy pixels over the view (positive pulls down). */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 20f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** A finger tap in the middle of the view. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** Taps the row of a shown bottom sheet / recycler list that reads text. */
    static void pick(RecyclerView list, String text) {
        waitFor(() -> viewWithText(list, text) != null);
        View row = viewWithText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
