package com.welronia.hkf;

import com.hyphenate.chat.EMClient;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;

import standin.Seed;

/**
 * The account screens' steps: the app's start on the My tab, logging in there and the users the
 * server holds.
 */
public abstract class AccountSupport extends AppTestSupport {

    protected MainActivity main;


    /** Launcher, update prompt put off, MainActivity, My tab. */
    protected void startOnMyTab() {
        main = startMain();
        main.findViewById(R.id.main_tab_mycenter).performClick();
    }

    /** Logs in from the My tab and waits until the chat client runs the user's account. */
    protected void logIn(String mobile, String password) {
        main.findViewById(R.id.mycenter_user_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        logIn(login, mobile, password);
        back(main, login);
        // Login finishes before the chat client has switched accounts, so steps that depend on
        // chat wait for the user's chat account here.
        waitFor(() -> KFTApp.getLoginUser().getChatAccount().equals(EMClient.getInstance().getCurrentUser()));
    }

    protected static Seed.User serverUser(String mobile) {
        // get() throws if the server holds no user with this mobile, so only seeded or newly
        // created mobiles may be passed.
        return SERVER.db.users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().get();
    }
}
