/*
 * Robolectric tests for the My tab's account screens, each starting from a freshly seeded user
 * that is logged in through the UI. Actions go through the real activities, and results are read
 * back from the seeded user's fields and the app's global login state. The photo test stages a
 * picture in emulated external storage and answers the crop request itself. It then waits for the
 * server-side path to match the app's stored head image. The settings test also checks the server
 * directly, with a raw HTTP call carrying the old session id. The favourites test seeds enough
 * items to need a second page, and it makes the first load-more fail before retrying.
 */
package com.welronia.hkf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.module.mycenter.AttentionBrokerActivity;
import com.welronia.hkf.module.mycenter.CollectHouseActivity;
import com.welronia.hkf.module.mycenter.ModifyNameActivity;
import com.welronia.hkf.module.mycenter.ModifyPasswordActivity;
import com.welronia.hkf.module.mycenter.SettingActivity;
import com.welronia.hkf.module.mycenter.UserInfoActivity;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (J21), change password, settings (J23), favourites and followed agents (J22), from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest extends AccountSupport {

    /**
     * A picture picked in the selector, cropped (the test answers the system crop request),
     * saved, uploaded and kept as the user's photo; the name changed and saved; the My tab shows it.
     */
    @Test
    public void profilePhotoAndName() throws Exception {
        // External storage must read as mounted and writable for the selector to list pictures and
        // for the cropped file to be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 300x300 PNG, the only picture in the public Pictures folder, for the
            // selector to offer.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The seeded user's fields are read again later to see what the server stored: head image,
        // name and password.
        Seed.User u = newUser("abc123");
        startOnMyTab();
        logIn(u.mobile, "abc123");
        main.findViewById(R.id.mycenter_user_info_bg).performClick();
        UserInfoActivity info = follow(main, UserInfoActivity.class);

        info.findViewById(R.id.userinfo_head_layout).performClick();
        MultiImageSelectorActivity selector = follow(info, MultiImageSelectorActivity.class);
        ListView images = selector.findViewById(android.R.id.list);
        // Picks the first and only image, me.png.
        images.performItemClick(images.getChildAt(0), 0, 0);
        back(info, selector);
        // peekNextStartedActivity leaves the crop intent queued. receiveResult then answers it
        // with a 160x160 bitmap under "data", as a system cropper would.
        Intent crop = shadowOf(info).peekNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        shadowOf(info).receiveResult(crop, UserInfoActivity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
        // The cropped bitmap is saved under hkf/crop_img with the source file's name, and the file
        // must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "hkf/crop_img/me.png").length() > 0);
        // The upload is done when the server holds a path under /img/u/ and the app's login user
        // has the server URL plus that path.
        waitFor(() -> u.headImg.startsWith("/img/u/") && (SERVER.url() + u.headImg).equals(KFTApp.getLoginUser().getHeadImg()));

        info.findViewById(R.id.userinfo_name_layout).performClick();
        ModifyNameActivity rename = follow(info, ModifyNameActivity.class);
        // The rename screen starts pre-filled with the current name.
        assertEquals(u.name, ((EditText) rename.findViewById(R.id.modify_name_edit)).getText().toString());
        submit(rename, R.id.layout_titlebar_base_2_right, new int[]{R.id.modify_name_edit}, "新名字");
        back(info, rename);
        waitFor(() -> "新名字".equals(u.name));
        back(main, info);
        // The logged-in block of the My tab lists the name first, then the mobile number.
        assertEquals(Arrays.asList("新名字", u.mobile), texts(main.findViewById(R.id.mycenter_user_logged)));
    }

    /** From settings: a wrong old password is refused by the server; the right one changes it. */
    @Test
    public void changePassword() {
        Seed.User u = newUser("old123");
        startOnMyTab();
        logIn(u.mobile, "old123");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_modify_password).performClick();
        ModifyPasswordActivity change = follow(settings, ModifyPasswordActivity.class);
        int[] fields = {R.id.modify_ps_old, R.id.modify_ps_new};
        // The first attempt uses a wrong old password, old124 instead of old123.
        submit(change, R.id.modify_ps_submit, fields, "old124", "new456");
        waitFor(() -> "原密码错误".equals(toast()));
        submit(change, R.id.modify_ps_submit, fields, "old123", "new456");
        // Success closes the change screen, and the server's copy of the password then reads
        // new456.
        waitFor(change::isFinishing);
        assertEquals("new456", u.password);
    }

    /**
     * The notification switch is kept and silences chat notifications; log out ends the session,
     * runs a new guest chat account and the tab is logged out, settings then hide the user's rows;
     * the version row shows the app's version and a refused forced update quits the app.
     */
    @Test
    public void settings() throws Exception {
        Seed.User u = newUser("abc123");
        startOnMyTab();
        logIn(u.mobile, "abc123");
        String session = KFTApp.getSessionId();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_msg_switch_layout).performClick();
        // The switch state is kept under "keystore_msg_switch". The default true means only an
        // explicit off reads false.
        assertFalse(KeyStoreUtil.getInstance(settings).get("keystore_msg_switch", true));
        EMMessage message = EMMessage.createTxtSendMessage("在吗", u.chatAccount);
        message.setFrom("agent001");
        // An incoming text from agent001 to this user's chat account is injected as if it came
        // from the chat service.
        EMClient.getInstance().chatManager().deliverIncoming(message);
        // Idling the main looper runs any work the message posted, so a notification would exist
        // by now if one were made.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        settings.findViewById(R.id.setting_logout_layout).performClick();
        waitFor(settings::isFinishing);
        back(main, settings);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mycenter_user_no_login).getVisibility());
        assertFalse(KFTApp.isLogged());
        // A raw POST with the old session id bypasses the app's client to show the server no
        // longer accepts it.
        HttpURLConnection old = (HttpURLConnection) new URL(SERVER.url() + "/my/agentList").openConnection();
        old.setRequestMethod("POST");
        old.setRequestProperty("sessionId", session);
        // The "\\A" delimiter makes Scanner return the whole response body as one token.
        String body = new Scanner(old.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The body doubles as the failure message, so a wrong reply is shown in full.
        assertTrue(body, body.startsWith("{\"code\":-1"));
        // After logout the chat client must be signed in again, as an account other than the
        // user's.
        waitFor(() -> EMClient.getInstance().getCurrentUser() != null && !u.chatAccount.equals(EMClient.getInstance().getCurrentUser()));

        settings = openSettings();
        // The logout and change-password rows are hidden once no user is logged in.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_modify_password_layout).getVisibility());
        assertEquals("V1.0.0", ((TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        // A forced update makes the version check show a dialog. The flag is reset in finally so a
        // failed wait does not leave it on.
        SERVER.db.appVersion.enforcement = true;
        try {
            settings.findViewById(R.id.setting_version_layout).performClick();
            waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        } finally {
            SERVER.db.appVersion.enforcement = false;
        }
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(settings::isFinishing);
        back(main, settings);
        assertTrue(main.isFinishing());
    }

    /** Saved buildings in pages with search, a row opens the building; followed agents with search, a row opens the agent. */
    @Test
    public void favouritesAndFollowedAgents() {
        Seed.User u = newUser("abc123");
        // Every seeded building is a favourite, so the list needs more than one page.
        SERVER.db.buildings.forEach(b -> u.favBuildingIds.add(b.id));
        u.followedAgentIds.addAll(Arrays.asList(1, 2, 3));
        for (int i = 0; i < 8; i++) {
            // Adds eight new agents to the three followed agents, giving 3 + 8 = 11, one more than
            // the first page of 10.
            u.followedAgentIds.add(AgentReviewTest.agentWithReviews(0).id);
        }
        startOnMyTab();
        logIn(u.mobile, "abc123");

        main.findViewById(R.id.mycenter_user_collect).performClick();
        CollectHouseActivity favourites = follow(main, CollectHouseActivity.class);
        ListView list = favourites.findViewById(R.id.collect_house_listview);
        // The first page holds 10 rows.
        waitFor(() -> list.getCount() == 10);
        // a failed load-more keeps its place: the retry brings page 2
        pullUpFailing(list);
        pullUp(list);
        waitFor(() -> list.getCount() == SERVER.db.buildings.size());
        Seed.Building first = SERVER.db.buildings.get(0);
        // Searching by the first building's exact name narrows the list to that single row.
        search(favourites.findViewById(R.id.collect_house_search), first.name);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent building = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), building.getComponent().getClassName());
        // The default -1 makes a missing "ID" extra fail the comparison.
        assertEquals(first.id, building.getIntExtra("ID", -1));

        main.findViewById(R.id.mycenter_user_attention_broker).performClick();
        AttentionBrokerActivity agents = follow(main, AttentionBrokerActivity.class);
        ListView agentList = agents.findViewById(R.id.attention_broker_listview);
        waitFor(() -> agentList.getCount() == 10);
        pullUpFailing(agentList);
        pullUp(agentList);
        // Page 2 adds the single remaining agent: 10 + 1 = 11.
        waitFor(() -> agentList.getCount() == 11);
        search(agents.findViewById(R.id.attention_broker_search), "王芳");
        waitFor(() -> agentList.getCount() == 1);
        agentList.performItemClick(agentList.getChildAt(0), 0, 0);
        AgentServiceDetailActivity agent = follow(agents, AgentServiceDetailActivity.class);
        // The agent screen receives its id as the string extra "2", not as an int.
        assertEquals("2", agent.getIntent().getStringExtra("ID"));
    }

    private SettingActivity openSettings() {
        main.findViewById(R.id.mycenter_user_setting).performClick();
        return follow(main, SettingActivity.class);
    }

    /**
     * Types the text and fires the keyboard search action, as a user pressing the search key
     * would.
     */
    private static void search(EditText box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
