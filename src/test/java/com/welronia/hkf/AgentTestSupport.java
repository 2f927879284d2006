package com.welronia.hkf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.User;
import com.welronia.hkf.bean.UserResult;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.Seed;

import static org.robolectric.Shadows.shadowOf;

/** Agent jobs: start the app, log in as the app does, act on lists. */
public abstract class AgentTestSupport extends AppTestSupport {

    static void logOut() {
        KFTApp.saveUser(null);
    }

    /** Launcher -> "later" on the update prompt -> MainActivity. */
    static MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welronia.hkf");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(welcome::isFinishing);
        return follow(welcome, MainActivity.class);
    }

    /** /login, then KFTApp.saveUser with its answer, as LoginActivity does. */
    static void login(String mobile, String password) {
        final User[] user = new User[1];
        HttpApiAction.doLogin(mobile, password, new HttpConnectListener<UserResult>() {
            @Override
            public void onRequestSucceed(HttpResponse<UserResult> data) {
                user[0] = data.getData().getUser();
            }
        });
        waitFor(() -> user[0] != null);
        KFTApp.saveUser(user[0]);
    }

    /** A fresh user, logged in, with deals with these agents (no endpoint makes deals). */
    static Seed.User newUser(Integer... dealAgentIds) {
        Seed.User u = new Seed.User();
        synchronized (SERVER) {
            u.id = SERVER.db.users.stream().mapToInt(x -> x.id).max().getAsInt() + 1;
            u.name = "赵六";
            u.mobile = "1370" + (7000000 + u.id);
            u.password = "abc123";
            u.dealAgentIds.addAll(Arrays.asList(dealAgentIds));
            SERVER.db.users.add(u);
        }
        login(u.mobile, u.password);
        return u;
    }

    /** Clicks the list row showing this text. */
    static void clickRow(ListView list, String text) {
        waitFor(() -> rowWith(list, text) != null);
        View row = rowWith(list, text);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    static ListView listOf(View v) {
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        return (ListView) v;
    }

    static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the list to settle, scrolls to the end and drags the content up, as a user loads the next page. */
    static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the last refresh's head closes
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** A finger down and up in the middle of the view. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    static void tapText(View root, String text) {
        waitFor(() -> viewWithText(root, text) != null);
        View v = viewWithText(root, text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T click(Activity from, int id, Class<T> next) {
        tap(from.findViewById(id));
        return follow(from, next);
    }
}
