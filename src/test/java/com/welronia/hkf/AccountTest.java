package com.welronia.hkf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.User;
import com.welronia.hkf.module.mycenter.CollectHouseActivity;
import com.welronia.hkf.module.mycenter.ForgetPasswordActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.module.mycenter.ModifyPasswordActivity;
import com.welronia.hkf.module.mycenter.RegisterActivity;
import com.welronia.hkf.util.ChatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset a password (J18-J20) from the My tab (J24), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AccountSupport {

    /**
     * Values in submit and expect are matched to these ids by position: phone first, then
     * password.
     */
    private static final int[] LOGIN = {R.id.login_phone, R.id.login_prassword};

    /**
     * Logged out the tab offers login and register and refuses the lists; a wrong password shows
     * the server's message; the right one keeps the user with its session, runs the user's chat
     * account and the tab shows the user.
     */
    @Test
    public void myTabLogsIn() {
        Seed.User seed = serverUser("13800000000");
        chatAccount(seed.chatAccount);
        startOnMyTab();
        assertEquals(Arrays.asList("登录", "注册"), texts(main.findViewById(R.id.mycenter_user_no_login)));
        main.findViewById(R.id.mycenter_user_collect).performClick();
        assertEquals("请登录", toast());
        main.findViewById(R.id.mycenter_user_attention_broker).performClick();
        assertEquals("请登录", toast());
        // A refused tap must open no screen at all.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.mycenter_user_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        submit(login, R.id.login_submit, LOGIN, seed.mobile, "654321");
        waitFor(() -> "账号或密码错误".equals(toast()));
        // A wrong password keeps the login screen open, so the next submit can retry on it.
        assertFalse(login.isFinishing());
        submit(login, R.id.login_submit, LOGIN, seed.mobile, "123456");
        waitFor(login::isFinishing);
        back(main, login);

        assertEquals(Arrays.asList(seed.name, seed.mobile), texts(main.findViewById(R.id.mycenter_user_logged)));
        String saved = KeyStoreUtil.getInstance(main).get(KFTApp.USER_SAVE, "");
        // The saved user must carry the session id, so a restart can reuse the session.
        assertTrue(saved, KFTApp.getSessionId() != null && saved.contains(KFTApp.getSessionId()));
        waitFor(() -> seed.chatAccount.equals(com.hyphenate.chat.EMClient.getInstance().getCurrentUser()));
    }

    /** The code from the SMS, name, mobile and password register with the device's chat account and log in. */
    @Test
    public void registerWithSmsCode() {
        startOnMyTab();
        main.findViewById(R.id.mycenter_user_register).performClick();
        RegisterActivity register = follow(main, RegisterActivity.class);
        String mobile = newMobile();
        // Asking for a code needs the name and phone filled in first.
        submit(register, R.id.register_get_verificationcode, new int[]{R.id.register_name, R.id.register_phone}, "韩梅", mobile);
        waitFor(() -> SERVER.lastSmsCode(mobile) != null);
        // The code is the one the server recorded for this mobile, as the SMS would carry it.
        submit(register, R.id.register_submit, new int[]{R.id.register_verificationcode, R.id.register_prassword},
                SERVER.lastSmsCode(mobile), "abc123");
        waitFor(register::isFinishing);
        back(main, register);

        assertEquals(Arrays.asList("韩梅", mobile), texts(main.findViewById(R.id.mycenter_user_logged)));
        // Registration sends the device's chat account, and the server keeps it for the user.
        assertEquals(ChatUtil.getChatAccount(main), serverUser(mobile).chatAccount);
        assertEquals("abc123", serverUser(mobile).password);
    }

    /** From Login: a code for the registered mobile, then the new password logs in and the old one no longer does. */
    @Test
    public void resetPassword() {
        Seed.User u = newUser("old123");
        startOnMyTab();
        main.findViewById(R.id.mycenter_user_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.login_to_forget_password).performClick();
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        submit(forget, R.id.fp_get_verificationcode, new int[]{R.id.fp_phone}, u.mobile);
        waitFor(() -> SERVER.lastSmsCode(u.mobile) != null);
        submit(forget, R.id.fp_submit, new int[]{R.id.fp_verificationcode, R.id.fp_prassword}, SERVER.lastSmsCode(u.mobile), "new456");
        waitFor(forget::isFinishing);

        // The login screen stays under the reset screen, so after the reset finishes the test goes
        // on submitting on it.
        submit(login, R.id.login_submit, LOGIN, u.mobile, "old123");
        waitFor(() -> "账号或密码错误".equals(toast()));
        submit(login, R.id.login_submit, LOGIN, u.mobile, "new456");
        waitFor(login::isFinishing);
        assertEquals(u.mobile, KFTApp.getLoginUser().getMobile());
    }

    /** A request answered -1 (a session the server does not know) says so and opens Login. */
    @Test
    public void expiredSessionOpensLogin() {
        User stale = new User();
        stale.setSessionId("expired");
        KFTApp.saveUser(stale);
        startOnMyTab();
        main.findViewById(R.id.mycenter_user_collect).performClick();
        CollectHouseActivity favourites = follow(main, CollectHouseActivity.class);
        waitFor(() -> "请先登录".equals(toast()));
        follow(favourites, LoginActivity.class);
    }

    /** Phone and password rules, checked on screen before any request. */
    @Test
    public void phoneAndPasswordRules() {
        // Phone rules come before password rules. A 10-digit phone and one not starting with 1 are
        // both refused. Passwords under 6 characters or with symbols fail, with a single message
        // on this screen.
        expect(Robolectric.setupActivity(LoginActivity.class), R.id.login_submit, LOGIN,
                "", "abc123", "请输入您的手机号！",
                "1380000000", "abc123", "请输入正确的手机号！",
                "23800000000", "abc123", "请输入正确的手机号！",
                "13800000000", "", "请输入您的密码！",
                "13800000000", "abc12", "请输入正确的密码",
                "13800000000", "abc#123", "请输入正确的密码");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // Register checks name, phone, code, then password. "abc_123" passes the length rule and
        // fails only on its characters. "abc12" fails on length.
        expect(register, R.id.register_submit, new int[]{R.id.register_name, R.id.register_phone,
                        R.id.register_verificationcode, R.id.register_prassword},
                "", "13800000001", "1234", "abc123", "请输入您的姓名！",
                "韩梅", "1380000000a", "1234", "abc123", "请输入正确的手机号！",
                "韩梅", "13800000001", "", "abc123", "请输入验证码！",
                "韩梅", "13800000001", "1234", "abc_123", "请不要输入字母和数字之外的字符",
                "韩梅", "13800000001", "1234", "abc12", "请输入6~20位字符的密码");
        // An invalid phone is refused on screen, so the server never records a code for it.
        expect(register, R.id.register_get_verificationcode, new int[]{R.id.register_phone}, "138", "请输入正确的手机号！");
        assertNull(SERVER.lastSmsCode("138"));
        // The old password gets the length rule too. A new password equal to the old is refused
        // before its characters are checked, and a space counts as a disallowed character.
        expect(Robolectric.setupActivity(ModifyPasswordActivity.class), R.id.modify_ps_submit,
                new int[]{R.id.modify_ps_old, R.id.modify_ps_new},
                "", "abc123", "请输入旧密码",
                "abc12", "abc123", "请输入正确的旧密码",
                "abc123", "", "请输入新密码",
                "abc123", "abc123", "新密码不能与旧密码相同",
                "abc123", "abc 1234", "请不要输入字母和数字之外的字符",
                "abc123", "abc12", "请输入6~20位字符的密码");
    }

    /**
     * A refused mobile leaves the code button as it was; a sent code locks it and counts down
     * from 120 s; leaving the screen ends the count and frees the button.
     */
    @Test
    public void smsCountdown() {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        TextView button = screen.get().findViewById(R.id.register_get_verificationcode);
        // 13800000000 is a seeded user, so the server refuses the code and the button keeps its
        // label.
        submit(screen.get(), button.getId(), new int[]{R.id.register_phone}, "13800000000");
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertEquals("获取验证码", button.getText().toString());

        submit(screen.get(), button.getId(), new int[]{R.id.register_phone}, newMobile());
        // The first tick after a sent code shows 119, counting down from 120.
        waitFor(() -> "重新发送(119)".equals(button.getText().toString()));
        assertFalse(button.isClickable());
        // Pausing and stopping the screen must end the countdown. Otherwise the button would stay
        // locked until 0.
        screen.pause().stop();
        waitFor(() -> "获取验证码".equals(button.getText().toString()));
        assertTrue(button.isClickable());
    }

    /** Each case: the field values, then the toast the button gives. */
    private static void expect(Activity screen, int button, int[] fields, String... cases) {
        // Each case takes fields.length values plus one toast, so the cases must come in whole
        // groups of that size.
        for (int i = 0; i < cases.length; i += fields.length + 1) {
            submit(screen, button, fields, Arrays.copyOfRange(cases, i, i + fields.length));
            assertEquals(cases[i + fields.length], toast());
        }
    }
}
