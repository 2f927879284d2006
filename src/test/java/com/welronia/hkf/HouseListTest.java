/*
 * Robolectric tests cover the find-house tab of MainActivity: where the city comes from, filters
 * picked from bottom sheets, opening a building's detail, restoring fragments after recreation,
 * rows without a cover picture, and paging. Building data comes from the seeded SERVER.db, which
 * some tests change and put back in finally blocks. names reads only the HouseBuilding items out
 * of the list adapter. pick and bottomSheet wait for the dialog list to show and then tap a row by
 * its text.
 */
package com.welronia.hkf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.HouseBuilding;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.MainFindHouseFragmentContainer;
import com.welronia.hkf.module.project.ProjectDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 city and J3 listings on the find-house tab. */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest extends AppTestSupport {

    /**
     * Only HouseBuilding items are collected, so non-building rows such as the one at position 0
     * don't count.
     */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HouseBuilding) {
                out.add(((HouseBuilding) item).getName());
            }
        }
        return out;
    }

    static ListView listOf(MainActivity main) {
        ListView list = main.findViewById(R.id.main_find_listview);
        // Returns only once the first page of buildings has loaded.
        waitFor(() -> names(list).size() > 0);
        return list;
    }

    @Test
    public void cityComesFromTheFixAndFromThePicker() {
        // A fix inside 柳州 makes that the city, with key "0772" and its two buildings.
        System.setProperty("hkf.location", "24.3101,109.4050");
        MainActivity main = startMain();
        TextView city = main.findViewById(R.id.main_title_city);
        ListView list = main.findViewById(R.id.main_find_listview);
        waitFor(() -> "柳州".contentEquals(city.getText()) && names(list).contains("柳江湾"));
        assertEquals("0772", KFTApp.current_city.getKey());
        assertEquals("[柳江湾, 鱼峰名苑]", names(list).toString());
        ViewGroup tabs = main.findViewById(R.id.main_find_tab_layout);
        // Tab 0 is the district filter; 柳南区 leaves one building.
        tap(tabs.getChildAt(0));
        pick(bottomSheet(), "柳南区");
        waitFor(() -> names(list).size() == 1);

        // another city clears the filters and offers its own districts
        city.performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(com.welronia.codebase.R.id.choose_listview) != null);
        ListView cities = latestDialog().findViewById(com.welronia.codebase.R.id.choose_listview);
        assertEquals("南宁", cities.getAdapter().getItem(0));
        shadowOf(cities).performItemClick(0);
        // Picking 南宁 resets the district filter, and the list goes back to a full first page of
        // 10.
        waitFor(() -> names(list).size() == 10);
        assertEquals("区域", texts(tabs.getChildAt(0)).get(0));
        assertEquals("南宁", city.getText().toString());
        assertEquals("0771", KFTApp.current_city.getKey());
        tap(tabs.getChildAt(0));
        pick(bottomSheet(), "青秀区");
    }

    @Test
    public void withoutAFixTheDefaultCityStaysUntilALaterFix() {
        // Without a fix property set, the city stays at 南宁.
        MainActivity main = startMain();
        ListView list = listOf(main);
        TextView city = main.findViewById(R.id.main_title_city);
        assertEquals("南宁", city.getText().toString());
        assertEquals(10, names(list).size());

        // connectivity returns and the app locates again, this time with a fix
        System.setProperty("hkf.location", "24.3101,109.4050");
        // The literal action is the same as ConnectivityManager.CONNECTIVITY_ACTION; with a fix
        // now set, locating again switches the city.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> "柳州".contentEquals(city.getText()) && names(list).contains("柳江湾"));
    }

    @Test
    public void filtersNarrowTheListAndARowOpensTheDetail() {
        MainActivity main = startMain();
        ListView list = listOf(main);
        // Child 1 is the first building row, showing name, price, district and type, tags, down
        // payment and agent count.
        assertEquals("[江南华府, 8600元/㎡, 江南区-住宅 商铺, 地铁盘, 学区房, 首付5万, 2位经纪人为您服务]",
                texts(list.getChildAt(1)).toString());

        ViewGroup tabs = main.findViewById(R.id.main_find_tab_layout);
        tap(tabs.getChildAt(0));
        pick(bottomSheet(), "青秀区");
        waitFor(() -> names(list).size() == 2);
        assertEquals("[青秀山庄, 凤岭雅苑]", names(list).toString());
        assertEquals("青秀区", ((TextView) tabs.getChildAt(0).findViewById(R.id.item_name)).getText().toString());

        // Tab 3 adds a decoration filter on top of the district filter, leaving one building.
        tap(tabs.getChildAt(3));
        pick(bottomSheet(), "精装修");
        waitFor(() -> names(list).size() == 1);
        assertEquals("凤岭雅苑", names(list).get(0));

        tap(tabs.getChildAt(0));
        pick(bottomSheet(), "不限");
        // Clearing the district leaves 3 buildings because the decoration filter still applies,
        // and the tab label goes back to its default.
        waitFor(() -> names(list).size() == 3);
        assertEquals("区域", ((TextView) tabs.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // 良庆悦府's price is "0"
        List<String> row = texts(list.getAdapter().getView(3, null, list));
        assertEquals("良庆悦府", row.get(0));
        // A price of "0" is shown as the app's no-price string.
        assertEquals(main.getString(R.string.main_find_house_item_price_no), row.get(1));

        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the clicked building's int id under "ID".
        assertEquals(((HouseBuilding) list.getAdapter().getItem(1)).getId(), detail.getIntExtra("ID", 0));

        // turned, the tab takes up its restored list and map instead of stacking new ones on them
        MainActivity turned = recreate(main);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : turned.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFindHouseFragmentContainer) {
                // After recreation the container holds exactly two child fragments, the list and
                // the map.
                assertEquals(2, f.getChildFragmentManager().getFragments().size());
            }
        }
    }

    @Test
    public void aBuildingWithoutACoverStillShowsItsAgentsPictures() {
        // The first building's logo is blanked, then put back in finally because SERVER.db is
        // shared.
        Seed.Building first = SERVER.db.buildings.get(0);
        String logo = first.logo;
        first.logo = "";
        try {
            View row = listOf(startMain()).getChildAt(1);
            assertEquals("江南华府", ((TextView) row.findViewById(R.id.item_find_house_name)).getText().toString());
            // Both agent avatar views hold a String tag even though the building has no cover.
            assertEquals(2, Arrays.stream(new int[]{R.id.item_find_house_agent_h1, R.id.item_find_house_agent_h2})
                    .filter(id -> row.findViewById(id).getTag() instanceof String).count());
        } finally {
            first.logo = logo;
        }
    }

    /** Taps the row of a shown bottom sheet / recycler list that reads text. */
    static void pick(android.support.v7.widget.RecyclerView list, String text) {
        // The sheet's rows fill asynchronously, so it waits for the row with the text before
        // clicking.
        waitFor(() -> rowWith(list, text) != null);
        rowWith(list, text).performClick();
    }

    static android.support.v7.widget.RecyclerView bottomSheet() {
        // Waits until the newest dialog is showing and contains the bottom-sheet list.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.dialog_listview) != null);
        return latestDialog().findViewById(R.id.dialog_listview);
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownStartsOver() {
        List<Seed.Building> extra = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 1; i <= 3; i++) {
            // A Gson round trip gives a separate copy of the first building, so changing the id
            // and name leaves the original alone; ids 9001 to 9003 give 13 buildings in all.
            Seed.Building b = gson.fromJson(gson.toJson(SERVER.db.buildings.get(0)), Seed.Building.class);
            b.id = 9000 + i;
            b.name = "加推" + i;
            extra.add(b);
        }
        SERVER.db.buildings.addAll(extra);
        try {
            MainActivity main = startMain();
            ListView list = listOf(main);
            ViewGroup refresh = main.findViewById(R.id.main_find_refreshlayout);
            assertEquals(10, names(list).size());

            // a failed load-more keeps its place: the retry brings page 2
            pullUpFailing(list);
            // After the failed pull, this pull up loads page 2, adding 3 to the first page of 10
            // for 13.
            pullUp(list);
            waitFor(() -> names(list).size() == 13);
            assertTrue(names(list).contains("加推3"));
            // a short page ends paging: another pull up asks for nothing
            list.setSelection(list.getCount() - 1);
            waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
            // An upward drag at the end of the list; after the short page nothing more is
            // requested, so the count stays 13.
            drag(refresh, -600);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(13, names(list).size());
            View top = main.findViewById(R.id.main_find_back_top);
            // The back-to-top button is visible while scrolled down, and a tap hides it.
            assertEquals(View.VISIBLE, top.getVisibility());
            top.performClick();
            assertEquals(View.GONE, top.getVisibility());
            list.setSelection(0);
            waitFor(() -> list.getFirstVisiblePosition() == 0);

            // Pulling down reloads from the start, back to the first page of 10.
            drag(refresh, 600);
            waitFor(() -> names(list).size() == 10);
        } finally {
            // Removes the added buildings so other tests see the seeded list.
            SERVER.db.buildings.removeAll(extra);
        }
    }
}
