package com.welronia.hkf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.WelcomeActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.util.ChatUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Seed;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens' steps: the app's start on the My tab, logging in there, users the server
 * holds with their chat accounts, typing, toasts and handing a closed screen's result back.
 */
public abstract class AccountSupport extends AppTestSupport {

    protected MainActivity main;


    /** Launcher, update prompt put off, MainActivity, My tab. */
    protected void startOnMyTab() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.isFinishing() || latestDialog() instanceof AlertDialog);
        if (!welcome.isFinishing()) {
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(welcome::isFinishing);
        }
        main = follow(welcome, MainActivity.class);
        main.findViewById(R.id.main_tab_mycenter).performClick();
    }

    /** Logs in from the My tab and waits until the chat client runs the user's account. */
    protected void logIn(String mobile, String password) {
        main.findViewById(R.id.mycenter_user_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        submit(login, R.id.login_submit, new int[]{R.id.login_phone, R.id.login_prassword}, mobile, password);
        waitFor(login::isFinishing);
        back(main, login);
        waitFor(() -> KFTApp.getUser_2().getChatAccount().equals(EMClient.getInstance().getCurrentUser()));
    }

    /** A new user on the server, its chat account on the chat server. */
    protected static Seed.User newUser(String password) {
        Seed.User u = new Seed.User();
        u.mobile = newMobile();
        u.name = "用户" + u.mobile.substring(7);
        u.password = password;
        u.chatAccount = "c" + u.mobile;
        chatAccount(u.chatAccount);
        synchronized (SERVER) {
            u.id = SERVER.db.users.stream().mapToInt(x -> x.id).max().getAsInt() + 1;
            SERVER.db.users.add(u);
        }
        return u;
    }

    protected static Seed.User serverUser(String mobile) {
        return SERVER.db.users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().get();
    }

    protected static void chatAccount(String name) {
        try {
            EMClient.getInstance().createAccount(name, ChatUtil.EASEMOB_PASSWORD);
        } catch (HyphenateException alreadyThere) {
        }
    }

    protected static String newMobile() {
        return String.format("15%09d", Math.abs(System.nanoTime()) % 1000000000L);
    }

    /** Fills the fields with the values, in order, and clicks the button. */
    protected static void submit(Activity screen, int button, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(button).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands the result of the closed screen to the one that started it. */
    protected static void back(Activity starter, Activity closed) {
        shadowOf(starter).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }
}
