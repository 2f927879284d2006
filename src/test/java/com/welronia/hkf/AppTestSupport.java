package com.welronia.hkf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.hkf.api.HttpConfig;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.City;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.WelcomeActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.util.ChatUtil;

import org.junit.After;

import standin.HousingServer;
import standin.Seed;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in housing server once and points the app at it (before any app class reads
 * hkf.api), and lets tests act on screens as a user would: start the app, wait for its background
 * work, follow started activities, find views by text, tap, drag, type, log in; and makes users on the server.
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
        // These field names must match those in KeyStoreUtil and KFTApp; a rename makes every test
        // fail here with NoSuchFieldException.
        Field stores = KeyStoreUtil.class.getDeclaredField("mapKeyStores");
        stores.setAccessible(true);
        stores.set(null, null);
        Field user = KFTApp.class.getDeclaredField("static_user");
        user.setAccessible(true);
        user.set(null, null);
        KFTApp.current_city = City.getDefault();
        System.clearProperty("hkf.location");
        // A test that left the server down must not fail the next one.
        SERVER.down = false;
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The 20 s limit runs on the wall clock, not on the looper clock.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each round moves the looper clock 50 ms so delayed posts come due, then sleeps
                // 10 ms of real time so work on other threads can progress.
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so a timeout or a failing assertion inside the condition is not
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs whatever the condition's success left posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Looked for first on the activity, then on the application, for screens started with the
        // application's context.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // When nothing was started, the message shows next as null.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return show(expected, next);
    }

    /** Screens shown here, so returnTo can bring them back as the system would. */
    private static final Map<Activity, ActivityController<?>> SCREENS = new WeakHashMap<>();

    /** Builds and shows the activity for this intent. */
    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Keys are weak, so finished screens can be collected. Only screens put here can be
        // returned to or recreated.
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen, stopped while another covered it, comes back to the front; meanwhile runs first, as a result would. */
    public static void returnTo(Activity screen, Runnable meanwhile) {
        // A screen not built by show, follow or recreate has no controller and fails with
        // NullPointerException.
        ActivityController<?> controller = SCREENS.get(screen);
        // Stopped, then the meanwhile step, then restart and resume: a result arrives in that
        // order, before onResume.
        controller.pause().stop();
        meanwhile.run();
        controller.restart().resume();
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden subtrees are skipped, but views scrolled off screen are kept, unlike in
        // AppStart.onScreen.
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
        // Depth-first, so the first match in child order wins; hidden subtrees are not searched.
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

    /** Launcher -> Welcome -> (puts off the offered update) -> MainActivity. */
    public static MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welronia.hkf");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // && binds before ||, so the dialog must be an AlertDialog and also showing.
        waitFor(() -> welcome.isFinishing() || latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        if (!welcome.isFinishing()) {
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        waitFor(welcome::isFinishing);
        return follow(welcome, MainActivity.class);
    }

    /**
     * Returns null when no toast has been shown since the last reset.
     */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row (child of the list) that shows this text. */
    public static View rowWith(ViewGroup list, String text) {
        // Only direct children count, so a row must be laid out to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger down and up in the middle of the view. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, at the same point, which reads as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles the main looper once, so the click posted on the up runs before this returns.
        waitFor(() -> true);
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    public static void tapText(View root, String text) {
        waitFor(() -> viewWithText(root, text) != null);
        View v = viewWithText(root, text);
        // Climbs to the nearest clickable ancestor; with none up to the root, it fails with an
        // exception.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** A finger drag on the view from (x0, y0) to (x1, y1) in twenty moves. */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 20; i++) {
            // The moves come 10 ms apart, each covering a twentieth of the way.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A finger drag of dy pixels over the view: from its top down (positive) or from its bottom up. */
    public static void drag(View v, int dy) {
        // Starts 10 px inside the edge: on an 800 px view, dy = -600 runs from 790 up to 190.
        float y = dy > 0 ? 10 : v.getHeight() - 10;
        drag(v, 50, y, 50, y + dy);
    }

    /** Waits for the list to settle, scrolls to the end and drags its refresh layout up, as a user loads the next page. */
    public static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the last refresh's head closes
        // The drag goes to the list's parent, the refresh layout.
        drag((View) list.getParent(), -600);
    }

    /** As pullUp while the service is out: the load fails with the server's status. */
    public static void pullUpFailing(ListView list) {
        // Cleared so that an earlier toast cannot end the wait.
        ShadowToast.reset();
        SERVER.down = true;
        pullUp(list);
        // String.valueOf turns a missing toast into "null" instead of throwing.
        waitFor(() -> String.valueOf(toast()).endsWith("503"));
        // Up again so the next pull succeeds.
        SERVER.down = false;
    }

    /** The screen is built again from its saved state, as after a rotation; returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T screen) {
        // The old screen leaves the map and the new one takes its place; only screens built here
        // can be recreated.
        ActivityController<T> controller = (ActivityController<T>) SCREENS.remove(screen);
        controller.recreate();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** Fills the fields with the values, in order, and clicks the button. */
    public static void submit(Activity screen, int button, int[] fields, String... values) {
        // values needs at least as many entries as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        // Uses performClick, not tap: no touch events are sent and the looper is not idled.
        screen.findViewById(button).performClick();
    }

    /** Hands the result of the closed screen to the one that started it, which comes back to the front. */
    public static void back(Activity starter, Activity closed) {
        returnTo(starter, () -> shadowOf(starter).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent()));
    }

    /** Types mobile and password on the login screen, submits, and waits until it closes. */
    public static void logIn(LoginActivity login, String mobile, String password) {
        submit(login, R.id.login_submit, new int[]{R.id.login_phone, R.id.login_prassword}, mobile, password);
        waitFor(login::isFinishing);
    }

    /** A new user on the server, its chat account on the chat server. */
    public static Seed.User newUser(String password) {
        Seed.User u = new Seed.User();
        // "15" plus nine digits makes 11 digits, e.g. "15000000042"; the name takes the last four,
        // "0042".
        u.mobile = newMobile();
        u.name = "用户" + u.mobile.substring(7);
        u.password = password;
        u.chatAccount = "c" + u.mobile;
        chatAccount(u.chatAccount);
        synchronized (SERVER) {
            // Throws when there are no users. The max + 1 and the add run under the SERVER lock.
            u.id = SERVER.db.users.stream().mapToInt(x -> x.id).max().getAsInt() + 1;
            SERVER.db.users.add(u);
        }
        return u;
    }

    public static void chatAccount(String name) {
        try {
            // Any HyphenateException is swallowed; the server user is made regardless.
            EMClient.getInstance().createAccount(name, ChatUtil.EASEMOB_PASSWORD);
        } catch (HyphenateException alreadyThere) {
        }
    }

    public static String newMobile() {
        // nanoTime modulo 10^9, zero-padded to nine digits.
        return String.format("15%09d", Math.abs(System.nanoTime()) % 1000000000L);
    }
}
