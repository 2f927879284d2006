/*
 * Covers writing and reading an agent's reviews against SERVER.db: the editor with its stars and
 * photos, the full list with masked names, photo viewing, paging, and the gates that refuse a
 * review. agentWithReviews adds an agent and its reviews straight into the server's data. profile
 * opens that agent's page by id, not through the lists. parceled copies an intent through a
 * Parcel. Tests that need an allowed reviewer call newUser with agent ids, which records deals
 * with those agents.
 */
package com.welronia.hkf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.module.project.SeePicActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.module.service.EvaluationListActivity;
import com.welronia.hkf.module.service.WriteEvaluationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AgentReviewTest extends AgentTestSupport {

    /** An agent in no city (so in no list), with n reviews, newest first; the newest has six photos. */
    static Seed.Agent agentWithReviews(int n) {
        Seed.Agent a = new Seed.Agent();
        // The lock keeps id choice and insertion together, as newUser does for users. max() throws
        // when there is no agent at all.
        synchronized (SERVER) {
            a.id = SERVER.db.agents.stream().mapToInt(x -> x.id).max().getAsInt() + 1;
            a.city = "none";
            a.name = "测试" + a.id;
            a.headImg = "";
            SERVER.db.agents.add(a);
            for (int i = 0; i < n; i++) {
                Seed.Evaluation e = new Seed.Evaluation();
                // Review ids are 10000 + agentId * 100 + index; agent 7's third review gets 10702.
                // They stay distinct while an agent has fewer than 100 reviews.
                e.id = 10000 + a.id * 100 + i;
                e.agentId = a.id;
                e.name = "用户" + i;
                e.content = "第" + i + "条评价，服务很周到。";
                // Only review 0 has photos: a JSON array of six server-relative paths.
                e.images = i > 0 ? "" : "[\"/img/c/000001.png\",\"/img/c/000002.png\",\"/img/c/000003.png\","
                        + "\"/img/c/000004.png\",\"/img/c/000005.png\",\"/img/c/000006.png\"]";
                // Each later review is one day (86,400,000 ms) older, so index 0 is the newest.
                e.createDate = 1719800000000L - i * 86400000L;
                e.starCredit = e.starExpertise = e.starService = 8;
                SERVER.db.evaluations.add(e);
            }
        }
        return a;
    }

    static AgentServiceDetailActivity profile(int agentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentServiceDetailActivity.class);
        AgentServiceDetailActivity detail = show(AgentServiceDetailActivity.class, intent.putExtra("ID", agentId + ""));
        AgentListsTest.agentOf(detail);
        return detail;
    }

    static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinding to position 0 lets createFromParcel read what writeToParcel just wrote. The
        // result is a new Intent rebuilt from the parcel's bytes.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    static View screen(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void writeReviewWithPhotosReloadsProfile() throws Exception {
        // newUser(2) records a deal with agent 2, the agent shown as 王芳, which the write gate
        // requires.
        Seed.User me = newUser(2);
        // Three 40 x 30 PNGs are written to the public Pictures folder for the picker to list. The
        // storage permission is granted up front, so the editor does not stop to ask.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"p1.png", "p2.png", "p3.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AgentServiceDetailActivity detail = AgentProfileTest.profileFromStart("王芳");
        tapText(screen(detail), "写评价");
        WriteEvaluationActivity write = follow(detail, WriteEvaluationActivity.class);
        ((EditText) write.findViewById(R.id.write_evaluation_edit)).setText("王经理讲解清楚，带看很准时");
        assertTrue(texts(screen(write)).contains("13/200"));
        // Taps the 4th service, 5th professional and 3rd sincerity star. The saved record shows
        // each star is worth 2 points: service 4 → 8, expertise 5 → 10, credit 3 → 6.
        for (int id : new int[]{R.id.write_evaluation_score_service_4, R.id.write_evaluation_score_major_5,
                R.id.write_evaluation_score_sincerity_3}) {
            tap(write.findViewById(id));
        }

        tap(write.findViewById(R.id.write_evaluation_img_1));
        // extras cross processes as copies on a device; Robolectric would share the writer's list
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                parceled(shadowOf(write).getNextStartedActivity())).setup().get();
        for (String name : new String[]{"p1.png", "p2.png", "p3.png"}) {
            clickRow(picker.findViewById(android.R.id.list), name);
        }
        tap(picker.findViewById(android.R.id.button1));
        shadowOf(write).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                parceled(shadowOf(picker).getResultIntent()));
        View delete3 = write.findViewById(R.id.write_evaluation_img_3_delete);
        waitFor(() -> delete3.getVisibility() == View.VISIBLE);
        // Deleting the second of three photos leaves two, so slot 3's delete button is hidden
        // again.
        tap(write.findViewById(R.id.write_evaluation_img_2_delete));
        assertEquals(View.GONE, delete3.getVisibility());
        tap(write.findViewById(R.id.write_evaluation_img_2));
        ArrayList<String> shown = follow(write, SeePicActivity.class).getIntent().getStringArrayListExtra("SIMPLE_PICTURE");
        assertEquals(2, shown.size());

        int before = SERVER.db.evaluations.size();
        tap(write.findViewById(R.id.layout_titlebar_base_2_right));
        waitFor(write::isFinishing);
        assertEquals(before + 1, SERVER.db.evaluations.size());
        // The new review is appended, so it sits at the old size's index.
        Seed.Evaluation saved = SERVER.db.evaluations.get(before);
        assertEquals(List.of(me.id, 6, 10, 8), List.of(saved.userId, saved.starCredit, saved.starExpertise, saved.starService));
        assertEquals(2, new Gson().fromJson(saved.images, String[].class).length);

        back(detail, write);
        TextView count = detail.findViewById(R.id.agent_appraise_head_appraise_count);
        // Once the profile reloads the count is 3, and the overall score is the mean of the three
        // parts: (7.3 + 8.7 + 8.0) / 3 = 8.0.
        waitFor(() -> "3".contentEquals(count.getText()));
        assertEquals(List.of("8.0", "7.3", "8.7", "8.0"), List.of(text(detail, R.id.agent_appraise_head_all_score),
                text(detail, R.id.agent_appraise_head_service_score),
                text(detail, R.id.agent_appraise_head_major_score),
                text(detail, R.id.agent_appraise_head_sincerity_score)));
        ListView reviews = detail.findViewById(R.id.fragment_listview);
        // The new review shows under the masked form of 赵六, the name newUser gives. With three
        // reviews the link to the full list now appears.
        assertTrue(texts(reviews).containsAll(List.of("赵***", "王经理讲解清楚，带看很准时", "查看全部评价")));
    }

    @Test
    public void allReviewsPageMaskNamesAndOpenPhotos() {
        // Twelve reviews make a first page of ten and a second of two; the title's count follows
        // them, 10 then 12.
        Seed.Agent agent = agentWithReviews(12);
        AgentServiceDetailActivity detail = profile(agent.id);
        tapText(screen(detail), "查看全部评价");
        EvaluationListActivity all = follow(detail, EvaluationListActivity.class);
        ListView list = all.findViewById(R.id.fragment_listview);
        waitFor(() -> texts(screen(all)).contains("全部评价（10)"));
        // Names are masked to their first character plus ***, so 用户0 shows as 用***.
        assertTrue(texts(list).containsAll(List.of("用***", "07-01", "第0条评价，服务很周到。")));
        View photos = list.getChildAt(0).findViewById(R.id.item_agent_appraise_img_6);
        assertEquals(View.VISIBLE, photos.getVisibility());
        tap(list.getChildAt(0).findViewById(R.id.item_agent_appraise_img_3));
        SeePicActivity viewer = follow(all, SeePicActivity.class);
        // The viewer gets every photo of the review, each a relative path with the server address
        // in front, plus the tapped index: image 3 → index 2.
        assertEquals(SERVER.url() + "/img/c/000003.png", viewer.getIntent().getStringArrayListExtra("SIMPLE_PICTURE").get(2));
        assertEquals(2, viewer.getIntent().getIntExtra("SIMPLE_PICTURE_INDEX", 0));

        // a failed load-more keeps its place: the retry brings page 2
        pullUpFailing(list);
        pullUp(list);
        waitFor(() -> texts(screen(all)).contains("全部评价（12)"));
        // The first review on page 2 (index 10) is ten days older than the newest, so its date
        // label shows only after that page arrives.
        assertTrue(texts(list).contains("06-21"));
    }

    /** Login, a deal with the agent, not yet reviewed: each refused with its own message, on the profile and the list. */
    @Test
    public void writeReviewGates() {
        Seed.Agent agent = agentWithReviews(3);
        newUser();
        tapText(screen(profile(agent.id)), "写评价");
        // A logged-in user with no deal with this agent is refused.
        assertEquals("只有购房的客户才能评价哦", toast());

        // logged out, it sends the user to log in; back on the profile, the buyer may write
        Seed.User me = newUser(agent.id);
        // The follow only marks when the profile has reloaded with the user's state; the wait
        // below checks it before tapping again.
        me.followedAgentIds.add(agent.id);
        logOut();
        AgentServiceDetailActivity detail = profile(agent.id);
        tapText(screen(detail), "写评价");
        assertEquals("请先登录", toast());
        logIn(follow(detail, LoginActivity.class), me.mobile, me.password);
        returnTo(detail, () -> { });
        waitFor(() -> "已关注".contentEquals(((TextView) detail.findViewById(R.id.agent_service_detail_attention)).getText()));
        tapText(screen(detail), "写评价");
        follow(detail, WriteEvaluationActivity.class);

        tapText(screen(detail), "查看全部评价");
        EvaluationListActivity all = follow(detail, EvaluationListActivity.class);
        tap(all.findViewById(R.id.layout_titlebar_base_2_right));
        follow(all, WriteEvaluationActivity.class);

        Seed.Evaluation mine = SERVER.db.evaluations.stream().filter(e -> e.agentId == agent.id).findFirst().get();
        // Making the user the author of one of the agent's reviews trips the already-reviewed gate
        // on both screens, and no editor starts.
        mine.userId = me.id;
        AgentServiceDetailActivity again = profile(agent.id);
        tapText(screen(again), "写评价");
        assertEquals("您已评论过", toast());
        tapText(screen(again), "查看全部评价");
        all = follow(again, EvaluationListActivity.class);
        tap(all.findViewById(R.id.layout_titlebar_base_2_right));
        assertEquals("您已评论过", toast());
        assertEquals(null, shadowOf(all).getNextStartedActivity());
    }

    @Test
    public void reviewEditorRefusesShortTextAndMissingStars() {
        newUser(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteEvaluationActivity.class).putExtra("ID", "1");
        WriteEvaluationActivity write = Robolectric.buildActivity(WriteEvaluationActivity.class, intent).setup().get();
        EditText text = write.findViewById(R.id.write_evaluation_edit);
        View publish = write.findViewById(R.id.layout_titlebar_base_2_right);
        int before = SERVER.db.evaluations.size();
        // Each step adds one fix and expects the next refusal: blank text; eight characters once
        // trimmed; no stars; service only; service and professional with sincerity still missing.
        // Stars tapped in earlier steps stay set.
        Object[][] steps = {{"   ", 0, "请输入评价内容"}, {" 服务不错，很满意 ", 0, "评价不能少于10个字"},
                {"服务不错，很满意，推荐给大家", 0, "请给经纪人评分"},
                {"服务不错，很满意，推荐给大家", R.id.write_evaluation_score_service_5, "请完成经纪人评分"},
                {"服务不错，很满意，推荐给大家", R.id.write_evaluation_score_major_2, "请完成经纪人评分"}};
        for (Object[] step : steps) {
            text.setText((String) step[0]);
            if ((int) step[1] != 0) {
                tap(write.findViewById((int) step[1]));
            }
            tap(publish);
            assertEquals(step[2], toast());
        }
        assertTrue(texts(screen(write)).contains("14/200"));
        assertFalse(write.isFinishing());
        assertEquals(before, SERVER.db.evaluations.size());

        // the photo permission prompt is interrupted: no results, taken as refused
        tap(write.findViewById(R.id.write_evaluation_img_1));
        // Without the storage permission, the photo slot asks with request code 4, the code the
        // answer below is sent with.
        assertEquals(4, shadowOf(write).getLastRequestedPermission().requestCode);
        write.onRequestPermissionsResult(4, new String[0], new int[0]);
        assertEquals("您已禁止程序访问照片", toast());
    }
}
