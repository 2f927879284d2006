package com.welronia.hkf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.hkf.api.HttpConfig;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.City;

import org.junit.After;

import standin.HousingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in housing server once and points the app at it (before any app class reads
 * hkf.api), and lets tests act on screens as a user would: wait for the app's background work,
 * follow started activities, find views by text.
 */
public abstract class AppTestSupport {

    public static final HousingServer SERVER;

    static {
        try {
            SERVER = HousingServer.start(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("hkf.api", SERVER.url());
        // Each Robolectric sandbox (one per graphics mode, say) loads the app's classes afresh: load
        // this sandbox's HttpConfig now, while hkf.api names this sandbox's server.
        if (!SERVER.url().equals(HttpConfig.DOMAIN_NAME)) {
            throw new IllegalStateException("HttpConfig was loaded before the stand-in server started");
        }
    }

    /** The next test starts as a new process would: no cached preferences, user or chosen city. */
    @After
    public void newProcess() throws Exception {
        Field stores = KeyStoreUtil.class.getDeclaredField("mapKeyStores");
        stores.setAccessible(true);
        stores.set(null, null);
        Field user = KFTApp.class.getDeclaredField("static_user");
        user.setAccessible(true);
        user.set(null, null);
        KFTApp.current_city = City.getDefault();
        System.clearProperty("hkf.location");
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible view under root showing exactly this text. */
    public static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
