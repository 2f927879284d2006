/*
 * Robolectric tests that drive the find-house tab's Baidu map and the building search screen
 * through the real activities. The markers helper turns the map's marker child views into a
 * name-sorted map, and centre reads the map's current target. Together they let each test wait for
 * a set of buildings and check where the map sits. The map tests first settle the location
 * permission. Then they move the map by a fix, a drag, the locate button or a city pick, and check
 * the markers, the centre and the activity each marker starts. The search test types queries and
 * checks the result list, the empty view and the opened detail.
 */
package com.welronia.hkf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.welronia.hkf.bean.HouseBuilding;
import com.welronia.hkf.bean.HouseMap;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.module.project.ProjectSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 map of the find-house tab and J5 building search. */
@RunWith(RobolectricTestRunner.class)
public class HouseMapSearchTest extends AppTestSupport {

    /** Marker views on the map by building name. */
    static Map<String, View> markers(MapView map) {
        // A TreeMap sorts the names, so keySet().toString() gives a stable string such as "[凤岭雅苑,
        // 青秀山庄]" that tests compare exactly. Two markers with the same name would leave only the
        // later view.
        Map<String, View> out = new TreeMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children tagged with a Marker are building markers. Other map children are
            // skipped, and the cast on the next line depends on this check.
            if (map.getChildAt(i).getTag() instanceof Marker) {
                // The building bean is carried in the marker's extra-info bundle under the key
                // "HOUSE", and its name becomes the map key.
                HouseMap.BuildingListBean b = ((Marker) map.getChildAt(i).getTag()).getExtraInfo().getParcelable("HOUSE");
                out.put(b.getName(), map.getChildAt(i));
            }
        }
        return out;
    }

    static LatLng centre(MapView map) {
        // The target of the current map status, so it reflects a finished animation or drag as
        // well as the first centring.
        return map.getMap().getMapStatus().target;
    }

    @Test
    public void mapShowsTheBuildingsAroundTheFixAndAMarkerOpensTheDetail() {
        // Sets the fix as "latitude,longitude" before the activity starts. The lookup below
        // expects the map to centre on this latitude.
        System.setProperty("hkf.location", "22.8178,108.3964");
        MainActivity main = startMain();
        // The title switch flips the find-house tab from the list to the map.
        main.findViewById(R.id.main_title_switch).performClick();
        // the map asks for the location permission through the tab container; the user allows it
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0]);
        // The grant is recorded in the shadow application before the result is delivered. A later
        // permission check then agrees with the result array, where 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});

        // the visible radius (about 1 km at zoom 15) around the fix holds two buildings
        MapView map = main.findViewById(R.id.main_map_bd);
        assertTrue(map.isShown());
        // Once the map shows, the switch offers the way back, so its label reads "列表".
        assertEquals("列表", ((TextView) main.findViewById(R.id.main_title_switch)).getText().toString());
        waitFor(() -> markers(map).keySet().toString().equals("[凤岭雅苑, 青秀山庄]"));
        assertEquals(22.8178, centre(map).latitude, 1e-6);
        // The price comes from the bean stored on the marker, not from any on-screen text.
        HouseMap.BuildingListBean b = ((Marker) markers(map).get("青秀山庄").getTag()).getExtraInfo().getParcelable("HOUSE");
        assertEquals("13500", b.getPrice());

        // the user drags the map to Liuzhou
        map.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(24.3050, 109.3890)).zoom(15).build()));
        // Only one building lies in the visible area around the new centre, so the marker set is
        // replaced.
        waitFor(() -> markers(map).keySet().toString().equals("[柳江湾]"));

        markers(map).get("柳江湾").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The marker's building id reaches the detail screen as the int extra "ID". The default 0
        // makes a missing extra fail.
        assertEquals(111, detail.getIntExtra("ID", 0));

        // The locate button brings the map back to the fix, and with it the two original
        // buildings.
        main.findViewById(R.id.main_map_btn).performClick();
        waitFor(() -> markers(map).keySet().toString().equals("[凤岭雅苑, 青秀山庄]"));
        assertEquals(108.3964, centre(map).longitude, 1e-6);

        main.findViewById(R.id.main_title_switch).performClick();
        // Switching back shows the list and hides the map; both conditions are awaited together.
        waitFor(() -> main.findViewById(R.id.main_find_listview).isShown() && !map.isShown());
    }

    @Test
    public void withoutAFixTheMapShowsTheCityAndLocatingFailsWithAHint() {
        // Granting up front means no permission prompt, and no fix is set here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain();
        main.findViewById(R.id.main_title_switch).performClick();
        MapView map = main.findViewById(R.id.main_map_bd);
        waitFor(() -> markers(map).containsKey("江南华府"));
        // With no fix, the map centres on a city point at latitude 22.806493.
        assertEquals(22.806493, centre(map).latitude, 1e-6);

        main.findViewById(R.id.main_map_btn).performClick();
        // A failed locate gives both a toast and a hint dialog, and both are awaited before the
        // dialog is inspected.
        waitFor(() -> "定位失败".equals(toast()) && latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog hint = (AlertDialog) latestDialog();
        assertTrue(texts(hint.getWindow().getDecorView()).contains(main.getString(R.string.main_map_hint2)));
        // The hint's positive button leads to a storage permission request, checked on the next
        // lines.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // the prompt is interrupted: the system hands back no results, which grant nothing
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[0], new int[0]);

        // a city picked from the list is not where the user is: the map centres on it
        main.findViewById(R.id.main_title_city).performClick();
        // The city chooser dialog is built from the codebase module's layout. The test waits until
        // its list view exists before using it.
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(com.welronia.codebase.R.id.choose_listview) != null);
        ListView cities = latestDialog().findViewById(com.welronia.codebase.R.id.choose_listview);
        // Position 1 picks the second city, whose coordinates 24.314289, 109.411703 the map must
        // centre on.
        shadowOf(cities).performItemClick(1);
        waitFor(() -> Math.abs(centre(map).latitude - 24.314289) < 1e-6);
        assertEquals(109.411703, centre(map).longitude, 1e-6);
    }

    @Test
    public void searchFindsBuildingsByNameOrAddress() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_title_search).performClick();
        ProjectSearchActivity search = follow(main, ProjectSearchActivity.class);
        EditText input = search.findViewById(R.id.layout_title_search_et);
        ListView list = search.findViewById(R.id.search_listview);
        TextView empty = search.findViewById(R.id.layout_nodata_bg);

        input.setText("江南");
        search.findViewById(R.id.layout_title_search).performClick();
        // The query "江南" matches two buildings. The first row's name and the second's address text
        // are both checked.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("江南华府", ((HouseBuilding) list.getAdapter().getItem(0)).getName());
        assertTrue(texts(list).contains("江南区星光大道88号"));
        assertEquals(View.GONE, empty.getVisibility());

        shadowOf(list).performItemClick(1);
        assertEquals(105, shadowOf(search).getNextStartedActivity().getIntExtra("ID", 0));

        input.setText("没有这个楼盘");
        // The keyboard's search action runs the same search as the title button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂无相关楼盘", empty.getText().toString());

        // a blank query clears the screen without asking
        input.setText("  ");
        search.findViewById(R.id.layout_title_search).performClick();
        // Checked right after the click with no wait, so a blank query hides the empty view at
        // once.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
