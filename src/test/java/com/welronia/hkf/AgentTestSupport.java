package com.welronia.hkf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.User;
import com.welronia.hkf.bean.UserResult;

import java.util.Arrays;

import standin.Seed;

/** Agent jobs: log in as the app does, act on lists. */
public abstract class AgentTestSupport extends AppTestSupport {

    /**
     * A null user is the logged-out state.
     */
    static void logOut() {
        KFTApp.saveUser(null);
    }

    /** /login, then KFTApp.saveUser with its answer, as LoginActivity does. */
    static void logInThroughApi(String mobile, String password) {
        // A one-slot array, because the listener cannot assign a local variable.
        final User[] user = new User[1];
        HttpApiAction.doLogin(mobile, password, new HttpConnectListener<UserResult>() {
            @Override
            public void onRequestSucceed(HttpResponse<UserResult> data) {
                user[0] = data.getData().getUser();
            }
        });
        // Only success is handled: a failed login leaves the slot empty, and the wait times out
        // after 20 s.
        waitFor(() -> user[0] != null);
        KFTApp.saveUser(user[0]);
    }

    /** A fresh user, logged in, with deals with these agents (no endpoint makes deals). */
    static Seed.User newUser(Integer... dealAgentIds) {
        Seed.User u = newUser("abc123");
        u.name = "赵六";
        // Deals go straight into the server's record.
        u.dealAgentIds.addAll(Arrays.asList(dealAgentIds));
        logInThroughApi(u.mobile, u.password);
        return u;
    }

    /** Clicks the list row showing this text. */
    static void clickRow(ListView list, String text) {
        waitFor(() -> rowWith(list, text) != null);
        View row = rowWith(list, text);
        // The row's adapter position, which performItemClick passes on as onItemClick would
        // receive it.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    static ListView listOf(View v) {
        // Walks up to the nearest ListView; with none above, it fails with an exception rather
        // than returning null.
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        return (ListView) v;
    }

    static <T extends Activity> T click(Activity from, int id, Class<T> next) {
        tap(from.findViewById(id));
        return follow(from, next);
    }
}
