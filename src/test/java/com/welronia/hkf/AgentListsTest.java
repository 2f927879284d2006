/*
 * Drives the agent lists of the app under Robolectric against the shared SERVER. It covers the
 * find-agent tab with its sort, area filter and city reset, a building's agent list opened from
 * its detail screen, the title search and paging. The static helpers find the tab's fragment view,
 * read agent names from the rows a ListView has laid out, and identify an opened profile by its ID
 * extra and shown name. names() sees only rows that are present as child views, so the tall screen
 * qualifier gives room for a whole page. The paging test adds agents to the server's data under a
 * lock on SERVER and removes them again in finally.
 */
package com.welronia.hkf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.MainFindServiceFragment;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.module.service.AgentSearchActivity;
import com.welronia.hkf.module.service.AgentServiceDetailActivity;
import com.welronia.hkf.module.service.ProjectFindServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AgentListsTest extends AgentTestSupport {

    /**
     * Taps the tab, then searches the fragments the activity's manager holds for the find-agent
     * one. It fails the test if none is found.
     */
    static View serviceTab(MainActivity main) {
        tap(main.findViewById(R.id.main_tab_find_service));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFindServiceFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no find-agent tab");
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Only rows that are laid out count, and rows lacking the name view are skipped. So the
        // size is the number of agents on screen, not the number of adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.item_find_service_agent_name);
            if (name != null) {
                out.add(((TextView) name).getText().toString());
            }
        }
        return out;
    }

    static String agentOf(AgentServiceDetailActivity detail) {
        TextView name = detail.findViewById(R.id.agent_service_detail_name);
        // The name is filled in asynchronously, and the wait avoids reading it while it is still
        // empty.
        waitFor(() -> name.length() > 0);
        // For example, ID extra 4 and the shown name give "4 <name>", which checks that the tapped
        // row opened the matching agent.
        return detail.getIntent().getStringExtra("ID") + " " + name.getText();
    }

    @Test
    public void findAgentTabSortsFiltersAndOpensProfile() {
        MainActivity main = startMain();
        View tab = serviceTab(main);
        ListView list = tab.findViewById(R.id.main_find_listview);
        waitFor(() -> names(list).size() == 6);
        assertTrue(texts(list).containsAll(List.of("李四", "5年", "25套", "江南区/兴宁区", "江南华府 | 邕江一号 | 兴宁锦苑")));

        ViewGroup tabs = tab.findViewById(R.id.main_find_tab_layout);
        // The sort option is picked in a dialog. The first row changing marks the reloaded list,
        // and the tab then shows the chosen option's label.
        tapText(tabs, "排序");
        tapText(latestDialog().getWindow().getDecorView(), "成交最多");
        waitFor(() -> names(list).get(0).equals("陈刚"));
        assertEquals(List.of("陈刚", "李四", "刘洋", "王芳", "黄丽", "赵敏"), names(list));
        assertTrue(texts(tabs).contains("成交最多"));

        tapText(tabs, "区域");
        View areas = latestDialog().getWindow().getDecorView();
        // Two areas are toggled in the dialog's list and then confirmed, which narrows the list to
        // two agents.
        clickRow((ListView) areas.findViewById(R.id.dialog_listview), "西乡塘区");
        clickRow((ListView) areas.findViewById(R.id.dialog_listview), "邕宁区");
        tapText(areas, "确定");
        waitFor(() -> names(list).size() == 2);
        assertEquals(List.of("刘洋", "黄丽"), names(list));

        clickRow(list, "黄丽");
        assertEquals("4 黄丽", agentOf(follow(main, AgentServiceDetailActivity.class)));

        // the city picked again resets the filters: every agent of the city, whatever the areas were
        tap(main.findViewById(R.id.main_title_city));
        // The city chooser's list comes from the codebase module's resources, hence the other R
        // class. The wait also covers the dialog being built late.
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(com.welronia.codebase.R.id.choose_listview) != null);
        shadowOf((ListView) latestDialog().findViewById(com.welronia.codebase.R.id.choose_listview)).performItemClick(0);
        waitFor(() -> names(list).size() == 6);
    }

    @Test
    public void buildingDetailListsItsAgentsWithSortInTitle() {
        MainActivity main = startMain();
        ListView houses = main.findViewById(R.id.main_find_listview);
        // On the main screen's default tab the same list id holds buildings, so the row is found
        // by building name.
        clickRow(houses, "江南华府");
        ProjectDetailActivity detail = follow(main, ProjectDetailActivity.class);
        View button = detail.findViewById(R.id.project_detail_bottom_btn);
        // The button is tapped only once it is visible.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        tap(button);
        ProjectFindServiceActivity agents = follow(detail, ProjectFindServiceActivity.class);
        ListView list = agents.findViewById(R.id.main_find_listview);
        waitFor(() -> names(list).size() == 2);
        assertEquals(List.of("李四", "刘洋"), names(list));
        // Here the sort and area tab bar is hidden; sorting moves to the title's right-hand text
        // instead.
        assertEquals(View.GONE, agents.findViewById(R.id.main_find_tab_layout).getVisibility());
        assertTrue(texts(agents.getWindow().getDecorView()).contains("江南华府"));

        // turned, the screen takes up its restored list instead of stacking a new one on it
        agents = recreate(agents);
        assertEquals(1, agents.getSupportFragmentManager().getFragments().size());
        ListView again = agents.findViewById(R.id.main_find_listview);
        // The restored list loads its rows again, so the names are polled rather than read at
        // once.
        waitFor(() -> names(again).equals(List.of("李四", "刘洋")));

        TextView right = agents.findViewById(R.id.layout_titlebar_base_2_right);
        tap(right);
        tapText(latestDialog().getWindow().getDecorView(), "评分最高");
        // The title's right-hand text changes to a short label for the chosen sort.
        waitFor(() -> "评分".contentEquals(right.getText()));
        // Uses again, the list found after recreation, because the earlier list belongs to the
        // destroyed activity.
        clickRow(again, "刘洋");
        assertEquals("5 刘洋", agentOf(follow(agents, AgentServiceDetailActivity.class)));
    }

    @Test
    public void titleSearchFindsAgentsByKeyword() {
        MainActivity main = startMain();
        serviceTab(main);
        // The search entry sits on the title bar shown with the service tab.
        AgentSearchActivity search = click(main, R.id.main_title_search, AgentSearchActivity.class);
        ((EditText) search.findViewById(R.id.layout_title_search_et)).setText("王芳");
        tap(search.findViewById(R.id.layout_title_search));
        ListView list = search.findViewById(R.id.search_listview);
        // A single child row means the keyword matched one agent; that row shows both the name and
        // the mobile number.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("王芳", "13900000002")));
        clickRow(list, "王芳");
        assertEquals("2 王芳", agentOf(follow(search, AgentServiceDetailActivity.class)));
    }

    /** A full page of 10 lets the user load the next; a shorter page ends the list. */
    @Test
    public void findAgentTabLoadsNextPageAfterFullPage() {
        List<Seed.Agent> extra = new ArrayList<>();
        synchronized (SERVER) {
            // New ids continue after the largest existing one, so none of them collide.
            int id = SERVER.db.agents.stream().mapToInt(x -> x.id).max().getAsInt();
            for (int i = 1; i <= 6; i++) {
                Seed.Agent a = new Seed.Agent();
                a.id = id + i;
                // All extra agents share one city value and building 107, so they appear in the
                // same list as the existing agents.
                a.city = "0771";
                a.name = "临时" + i;
                a.headImg = "f39c12";
                a.buildingIds.add(107);
                extra.add(a);
            }
            // The list is changed under a lock on SERVER, and it is only read back under that same
            // lock in finally.
            SERVER.db.agents.addAll(extra);
        }
        try {
            ListView list = serviceTab(startMain()).findViewById(R.id.main_find_listview);
            // Ten named rows on screen form a full page, which enables load-more.
            waitFor(() -> names(list).size() == 10);
            // a failed load-more keeps its place: the retry brings page 2
            pullUpFailing(list);
            pullUp(list);
            // The adapter count is used here, not the laid-out rows, because the list can grow
            // past the screen: 10 plus 3 from page 2 gives 13.
            waitFor(() -> list.getAdapter().getCount() == 13);
            pullUp(list);
            // Page 2 was short, so this pull-up should load nothing. The test waits a full second
            // and then checks that the count is still 13.
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(13, list.getAdapter().getCount());
            assertTrue(texts(list).contains("临时6"));
        } finally {
            synchronized (SERVER) {
                // Removing them in finally keeps the extra agents out of later tests that share
                // SERVER.
                SERVER.db.agents.removeAll(extra);
            }
        }
    }
}
