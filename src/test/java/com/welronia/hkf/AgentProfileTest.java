/*
 * Drives an agent's profile, reached as a user reaches it from the main screen's find-agent list,
 * and checks it against the server's data in SERVER.db. profileFromStart is the shared way in, and
 * AgentReviewTest uses it too. agent reads an agent's live record, so counts are compared with
 * what the server holds now. The tests cover the header and reviews, the served buildings, a
 * rotation, following with and without a login, and complaints; a successful complaint raises
 * agent 5's total on the server.
 */
package com.welronia.hkf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.module.service.ComplaintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AgentProfileTest extends AgentTestSupport {

    /** Find-agent tab -> the agent's row -> the profile, loaded. */
    static AgentServiceDetailActivity profileFromStart(String name) {
        MainActivity main = startMain();
        clickRow(AgentListsTest.serviceTab(main).findViewById(R.id.main_find_listview), name);
        AgentServiceDetailActivity detail = follow(main, AgentServiceDetailActivity.class);
        AgentListsTest.agentOf(detail);
        return detail;
    }

    /**
     * Looks the agent up on every call, so it sees counts that earlier steps or tests changed.
     * get() throws NoSuchElementException when no agent has that id.
     */
    static Seed.Agent agent(int id) {
        return SERVER.db.agents.stream().filter(a -> a.id == id).findFirst().get();
    }

    @Test
    public void profileShowsHeaderScoresReviewsAndBuildings() {
        AgentServiceDetailActivity detail = profileFromStart("李四");
        View screen = detail.getWindow().getDecorView();
        assertTrue(texts(screen).containsAll(List.of("李四", "从业年限：5年", "服务区域：江南区/兴宁区")));
        // Visit and complaint totals are read from the server record rather than fixed, so the
        // check holds whatever earlier tests added.
        assertEquals(agent(1).visitTotal + "", text(detail, R.id.agent_appraise_head_visit));
        assertEquals("25", text(detail, R.id.agent_appraise_head_deal));
        assertEquals(agent(1).complainTotal + "", text(detail, R.id.agent_appraise_head_complaint));
        // The overall score is the mean of the three parts to one place: (9.0 + 8.0 + 9.0) / 3 =
        // 8.67, shown as 8.7. The last value is the review count.
        assertEquals(List.of("8.7", "9.0", "8.0", "9.0", "2"), List.of(text(detail, R.id.agent_appraise_head_all_score),
                text(detail, R.id.agent_appraise_head_service_score), text(detail, R.id.agent_appraise_head_major_score),
                text(detail, R.id.agent_appraise_head_sincerity_score), text(detail, R.id.agent_appraise_head_appraise_count)));
        ListView reviews = detail.findViewById(R.id.fragment_listview);
        assertTrue(texts(reviews).containsAll(List.of("刘***", "07-01", "回复及时，帮我争取到了不错的优惠，推荐。", "王***", "06-01")));
        // With two reviews the profile shows no link to the full list; AgentReviewTest sees the
        // link once agent 2 has three.
        assertFalse(texts(reviews).contains("查看全部评价"));

        tapText(screen, "服务楼盘");
        waitFor(() -> viewWithText(screen, "兴宁锦苑") != null);
        // listOf climbs from the building's text view to the ListView holding it, so the row can
        // be clicked by its text.
        clickRow(listOf(viewWithText(screen, "兴宁锦苑")), "兴宁锦苑");
        ProjectDetailActivity building = follow(detail, ProjectDetailActivity.class);
        assertEquals(108, building.getIntent().getIntExtra("ID", 0));
        waitFor(() -> viewWithText(building.getWindow().getDecorView(), "兴宁锦苑") != null);
        assertEquals(View.GONE, building.findViewById(R.id.project_detail_bottom_btn).getVisibility());

        // turned, the profile takes up its restored tabs; the reviews still hand a pull to the cover head
        AgentServiceDetailActivity turned = recreate(detail);
        // Two fragments means the restored tabs are reused, not joined by a second set.
        assertEquals(2, turned.getSupportFragmentManager().getFragments().size());
        ListView again = turned.findViewById(R.id.fragment_listview);
        waitFor(() -> texts(again).contains("刘***"));
        // No assertion follows: the drag only has to run without throwing.
        drag(again, 300);
    }

    @Test
    public void followAndUnfollowFromProfile() {
        // newUser() logs in a fresh user with no deals; its followedAgentIds is the server-side
        // record that the follow button changes.
        Seed.User me = newUser();
        AgentServiceDetailActivity detail = profileFromStart("王芳");
        TextView follow = detail.findViewById(R.id.agent_service_detail_attention);
        assertEquals("关注", follow.getText().toString());
        tap(follow);
        waitFor(() -> "已关注".contentEquals(follow.getText()));
        assertTrue(me.followedAgentIds.contains(2));
        tap(follow);
        waitFor(() -> "关注".contentEquals(follow.getText()));
        assertFalse(me.followedAgentIds.contains(2));
    }

    /** Logged out, follow opens Login; once logged in there, the profile reloads with the user's state. */
    @Test
    public void followLoggedOutOpensLoginThenReloads() {
        Seed.User me = newUser();
        // Agent 3 is followed before logging out; the profile shows 关注 while logged out, so the
        // final 已关注 proves it reloaded with the user's state.
        me.followedAgentIds.add(3);
        logOut();
        AgentServiceDetailActivity detail = profileFromStart("陈刚");
        TextView follow = detail.findViewById(R.id.agent_service_detail_attention);
        assertEquals("关注", follow.getText().toString());
        tap(follow);
        assertEquals("请先登录", toast());
        LoginActivity login = follow(detail, LoginActivity.class);
        logIn(login, me.mobile, me.password);
        // back hands the login screen's result to the profile and brings the profile to the front
        // before the label is awaited.
        back(detail, login);
        waitFor(() -> "已关注".contentEquals(follow.getText()));
    }

    @Test
    public void complaintShowsHotlineAndIsHeld() {
        AgentServiceDetailActivity detail = profileFromStart("刘洋");
        // Read before complaining so the increment can be checked; the stored complaint below
        // shows agent id 5.
        int before = agent(5).complainTotal;
        tapText(detail.getWindow().getDecorView(), "投诉");
        ComplaintActivity complaint = follow(detail, ComplaintActivity.class);
        View screen = complaint.getWindow().getDecorView();
        tapText(screen, "400-0771-800");
        Intent dial = shadowOf(complaint).getNextStartedActivity();
        // The hotline opens the dialer, not a direct call, and the hyphens are dropped from the
        // number.
        assertEquals(Intent.ACTION_DIAL + " tel:4000771800", dial.getAction() + " " + dial.getData());

        ((EditText) complaint.findViewById(R.id.complaint_edit)).setText("带看迟到一个小时还不道歉");
        // The counter counts characters: the twelve-character complaint shows 12 of a 500 limit.
        assertTrue(texts(screen).contains("12/500"));
        ((EditText) complaint.findViewById(R.id.complaint_phone)).setText("13612345678");
        tap(complaint.findViewById(R.id.layout_titlebar_base_2_right));
        waitFor(complaint::isFinishing);
        assertEquals("投诉成功", toast());
        assertEquals(before + 1, agent(5).complainTotal);
        // A no-op returnTo stops and restarts the profile, as when coming back from the closed
        // complaint screen; the header then shows the new total.
        returnTo(detail, () -> { });
        waitFor(() -> text(detail, R.id.agent_appraise_head_complaint).equals(before + 1 + ""));
        // reduce keeps the last stored complaint, which must carry this agent id, text and phone.
        assertEquals("5 带看迟到一个小时还不道歉 13612345678", SERVER.db.complaints.stream()
                .map(c -> c.get("agentId") + " " + c.get("content") + " " + c.get("phone"))
                .reduce((a, b) -> b).get());
    }

    @Test
    public void complaintRefusesBadInputOnScreen() {
        // The screen is built directly, with the agent id as a String extra, so no profile screen
        // is involved.
        Intent intent = new Intent().putExtra("ID", "5");
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ComplaintActivity.class)).setup().get();
        int before = SERVER.db.complaints.size();
        EditText content = complaint.findViewById(R.id.complaint_edit), phone = complaint.findViewById(R.id.complaint_phone);
        View submit = complaint.findViewById(R.id.layout_titlebar_base_2_right);
        // Each case has one fault, in this order: empty text; text that is three characters once
        // its spaces are trimmed, under the ten minimum; no phone; a seven-digit phone.
        String[][] cases = {{"", "13612345678", "请输入投诉内容"}, {"  太慢了  ", "13612345678", "投诉不能少于10个字"},
                {"带看迟到一个小时还不道歉", "", "请输入您的手机号"}, {"带看迟到一个小时还不道歉", "1361234", "请输入正确的手机号！"}};
        for (String[] c : cases) {
            content.setText(c[0]);
            phone.setText(c[1]);
            tap(submit);
            assertEquals(c[2], toast());
        }
        assertFalse(complaint.isFinishing());
        // No case reached the server: the screen stays open and the stored complaints are
        // unchanged.
        assertEquals(before, SERVER.db.complaints.size());
    }
}
