/*
 * Robolectric tests for the building detail screen and the screens it opens: the photo viewer, the
 * building map and the lead forms. A detail screen is reached either from the app's list
 * (fromList) or built straight from an intent with an "ID" extra (open). Either way, loaded waits
 * until the pager holds text. Server seed data is changed inside try/finally where a test needs a
 * different building, so the seed is restored afterwards. Helpers for the visible pager page, the
 * next activity started from the application context and a TextView's right-hand icon serve these
 * tests. HouseMapSearchTest reuses its marker helpers for the map.
 */
package com.welronia.hkf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.mycenter.LoginActivity;
import com.welronia.hkf.module.project.DetailActionActivity;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.module.project.ProjectMapActicity;
import com.welronia.hkf.module.project.SeePicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 building detail and photos, J7 building on a map, J8 favourite, J9 lead forms. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest extends AppTestSupport {

    /** From the app's start, the list row of the named building opens its detail. */
    static ProjectDetailActivity fromList(String name) {
        MainActivity main = startMain();
        ListView list = HouseListTest.listOf(main);
        // List positions run one ahead of the index in the names list, hence the + 1.
        shadowOf(list).performItemClick(HouseListTest.names(list).indexOf(name) + 1);
        return loaded(follow(main, ProjectDetailActivity.class));
    }

    /** The detail screen as the app opens it for a building id. */
    static ProjectDetailActivity open(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("ID", id);
        // setup() takes the activity through create, start and resume, so it starts loading at
        // once.
        return loaded(Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get());
    }

    static ProjectDetailActivity loaded(ProjectDetailActivity d) {
        ViewPager pages = d.findViewById(R.id.project_detail_page);
        // An adapter alone is not enough. Some text inside the pages shows that the building's
        // data has arrived.
        waitFor(() -> pages.getAdapter() != null && texts(pages).size() > 0);
        return d;
    }

    @Test
    public void detailShowsTheBuildingFoldsItsAttributesRefreshesAndOpensThePhotos() {
        ProjectDetailActivity d = fromList("江南华府");
        assertEquals("8600元/㎡", text(d, R.id.project_detail_price));
        assertEquals("江南区-住宅/商铺", text(d, R.id.project_detail_area));
        assertEquals("首付5万", text(d, R.id.project_detail_discount));
        assertEquals("[地铁盘, 学区房]", texts(d.findViewById(R.id.project_detail_feature)).toString());
        assertEquals("楼盘地址： 江南区星光大道88号", text(d, R.id.project_detail_addr));
        assertEquals("2位经纪人为您服务", text(d, R.id.project_detail_agent_count));
        // The attribute labels are padded with non-breaking spaces, which are turned into plain
        // spaces so the expected text can be written normally.
        assertEquals("开盘时间：  2024-10", text(d, R.id.project_detail_attr1).replace('\u00a0', ' '));
        assertEquals("公积金：      支持", text(d, R.id.project_detail_attr6).replace('\u00a0', ' '));
        View fold = d.findViewById(R.id.project_detail_attr_wrapper_fold);
        assertEquals(View.GONE, fold.getVisibility());
        d.findViewById(R.id.project_detail_unfold).performClick();
        assertEquals(View.VISIBLE, fold.getVisibility());
        assertEquals("收起", text(d, R.id.project_detail_unfold));
        assertEquals(View.VISIBLE, d.findViewById(R.id.project_detail_attr18).getVisibility());
        // Unfolding reveals the attributes up to attr18, while attr19 stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.project_detail_attr19).getVisibility());

        ViewPager pages = d.findViewById(R.id.project_detail_page);
        assertEquals(3, pages.getAdapter().getCount());
        waitFor(() -> texts(pages).contains("万达广场、沃尔玛"));
        assertTrue(texts(pages).containsAll(java.util.Arrays.asList("A户型 三室两厅 98㎡", "地铁1号线旁的品质大盘，配建幼儿园与商业街。")));

        Seed.Building b = SERVER.db.buildings.stream().filter(x -> x.id == 101).findFirst().get();
        // The seed is changed so that a pull-to-refresh has something new to show. The finally
        // block puts the old discount back for other tests.
        b.discount = "首付3万";
        try {
            // A 600-pixel drag on the refresh layout triggers the reload.
            drag(d.findViewById(R.id.project_detail_refresh), 600);
            waitFor(() -> "首付3万".equals(text(d, R.id.project_detail_discount)));
            // the unfolded attributes stay open over a refresh
            assertEquals(View.VISIBLE, fold.getVisibility());
        } finally {
            b.discount = "首付5万";
        }

        d.findViewById(R.id.project_detail_img).performClick();
        SeePicActivity pics = follow(d, SeePicActivity.class);
        assertEquals("[效果图(2), 外景图(1), 规划图(1), 样板间(2), 周边配套(1), 交通图(1)]",
                texts(pics.findViewById(R.id.see_pic_indicator)).toString());
        ViewPager picPages = pics.findViewById(R.id.see_pic_viepager);
        // The indicator counts add up to the pages: 2 + 1 + 1 + 2 + 1 + 1 = 8.
        assertEquals(8, picPages.getAdapter().getCount());
        tapText(pics.findViewById(R.id.see_pic_indicator), "样板间(2)");
        // Tapping "样板间(2)" jumps to the first picture of that category. It sits at index 4 because
        // the three categories before it hold 2 + 1 + 1 = 4 pictures.
        assertEquals(4, picPages.getCurrentItem());
        tap(page(picPages));
        // A tap on the picture closes the viewer.
        waitFor(pics::isFinishing);
    }

    /** The image of the page in view. */
    static View page(ViewPager pager) {
        // The page in view is the child whose left edge equals the pager's scroll offset. The wait
        // also requires the pager to have been laid out, with a width above 0.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getWidth() > 0) {
                    return true;
                }
            }
            return false;
        });
        // This loop has no bound and relies on the wait above having seen a matching child.
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.item_bigphoto_image);
            }
        }
    }

    static <T extends android.app.Activity> T started(Class<T> c) {
        // Reads the application's queue, so it catches activities started from a non-activity
        // context, such as LoginActivity.login with the application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    @Test
    public void photoViewerShowsAUnitOrAListFromAnIndexAndZooms() {
        ProjectDetailActivity d = open(101);
        RecyclerView units = d.findViewById(R.id.detail_recycleview);
        // Building 101 has two unit rows.
        waitFor(() -> units.getChildCount() == 2);
        units.getChildAt(0).findViewById(R.id.detail_tab1_img).performClick();
        SeePicActivity unit = follow(d, SeePicActivity.class);
        assertEquals("A户型 三室两厅 98㎡", text(unit, R.id.see_pic_content));
        assertEquals("1/2", text(unit, R.id.see_pic_serial));
        // The category indicator is hidden when the viewer shows a single unit.
        assertFalse(unit.findViewById(R.id.see_pic_indicator).isShown());
        ViewPager pager = unit.findViewById(R.id.see_pic_viepager);
        pager.setCurrentItem(1);
        // Moving the pager updates the serial to page 2 of 2.
        assertEquals("2/2", text(unit, R.id.see_pic_serial));

        java.util.ArrayList<String> paths = new java.util.ArrayList<>(java.util.Arrays.asList(
                SERVER.url() + "/img/c0392b.png", "/sdcard/Pictures/a.png", SERVER.url() + "/img/2471a3.png"));
        // the plain list mode, as reviews and chat open it
        SeePicActivity.startAction(unit, paths, 1);
        SeePicActivity list = follow(unit, SeePicActivity.class);
        ViewPager listPager = list.findViewById(R.id.see_pic_viepager);
        assertEquals(1, listPager.getCurrentItem());
        assertEquals("2/3", text(list, R.id.see_pic_serial));
        View image = page(listPager);
        float[] m = new float[9];
        ((android.widget.ImageView) image).getImageMatrix().getValues(m);
        // Index 0 of an ImageView matrix is the horizontal scale.
        float before = m[0];
        long t = android.os.SystemClock.uptimeMillis();
        // Down, up, down, up at (100,100), 80 ms apart, makes a double tap.
        for (int i = 0; i < 4; i++) {
            image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 80, i % 2 == 0
                    ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        }
        ((android.widget.ImageView) image).getImageMatrix().getValues(m);
        assertTrue("zoomed: " + before + " -> " + m[0], m[0] > 1.5f * before);
        // The taps zoom the picture rather than closing the viewer.
        assertFalse(list.isFinishing());
    }

    @Test
    public void aBuildingWithoutPriceSurroundingsOrPicturesShowsLess() {
        ProjectDetailActivity d = open(110);
        assertEquals("价格待定", text(d, R.id.project_detail_price));
        // With no price, the label beside it is emptied.
        assertEquals("", text(d, R.id.project_detail_price_lab));
        assertEquals(View.GONE, d.findViewById(R.id.project_detail_discount_wrapper).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.project_detail_img_wrapper).getVisibility());
        assertEquals("公积金：      不支持", text(d, R.id.project_detail_attr4).replace('\u00a0', ' '));
        ViewPager pages = d.findViewById(R.id.project_detail_page);
        // Without surroundings there are only two pages, and the second is the detail page titled
        // "楼盘详情".
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("楼盘详情", pages.getAdapter().getPageTitle(1));
    }

    @Test
    public void anUnknownBuildingShowsTheServersRefusalAndItsButtonsStayHarmless() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class);
        // No "ID" extra, so the server's refusal is expected as a toast.
        ProjectDetailActivity d = Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get();
        waitFor(() -> "楼盘不存在".equals(toast()));
        d.findViewById(R.id.layout_titlebar_base_2_right).performClick();
        d.findViewById(R.id.project_detail_bottom_btn).performClick();
        assertEquals("暂无经纪人提供服务", toast());
        d.findViewById(R.id.project_detail_btn1).performClick();
        assertEquals("没有该楼盘", toast());
        // None of the three buttons starts an activity for a building that never loaded.
        assertEquals(null, shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void theAddressShowsTheBuildingOnAMap() {
        ProjectDetailActivity d = fromList("青秀山庄");
        d.findViewById(R.id.project_detail_addr).performClick();
        ProjectMapActicity m = follow(d, ProjectMapActicity.class);
        MapView map = m.findViewById(R.id.main_map_bd);
        waitFor(() -> HouseMapSearchTest.markers(map).keySet().toString().equals("[青秀山庄]"));
        assertEquals(22.8142, HouseMapSearchTest.centre(map).latitude, 1e-6);
        // The locate button is hidden on the single-building map.
        assertEquals(View.GONE, m.findViewById(R.id.main_map_btn).getVisibility());
        // a marker here opens nothing
        HouseMapSearchTest.markers(map).get("青秀山庄").performClick();
        assertEquals(null, shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void aBuildingWithoutCoordinatesHasNoMap() {
        Seed.Building b = SERVER.db.buildings.stream().filter(x -> x.id == 107).findFirst().get();
        String x = b.gpsX;
        // Blanking gpsX is enough for the detail screen to treat the building as having no
        // address. The finally block restores the old value.
        b.gpsX = "";
        try {
            ProjectDetailActivity d = open(107);
            d.findViewById(R.id.project_detail_addr).performClick();
            assertEquals("该楼盘暂无地址信息", toast());
            assertEquals(null, shadowOf(d).getNextStartedActivity());
        } finally {
            b.gpsX = x;
        }
    }

    static int icon(TextView v) {
        // Index 2 of the compound drawables is the right-hand one. The shadow reports the resource
        // it was created from.
        return shadowOf(v.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void favouriteAsksToLogInThenAddsAndRemovesTheBuilding() {
        Seed.User u = newUser("abc123");
        ProjectDetailActivity d = fromList("五象新城");
        TextView fav = d.findViewById(R.id.layout_titlebar_base_2_right);
        assertEquals(R.drawable.details_collect_nor, icon(fav));
        fav.performClick();
        waitFor(() -> "请先登录".equals(toast()));
        // Favouriting while logged out opens the login screen from the application context, so it
        // is picked up with started.
        logIn(started(LoginActivity.class), u.mobile, u.password);

        fav.performClick();
        waitFor(() -> "已收藏".equals(toast()));
        // The server's favourite list for the user gains building 102, and the icon switches to
        // the selected drawable.
        assertTrue(u.favBuildingIds.contains(102));
        assertEquals(R.drawable.details_collect_pre, icon(fav));
        fav.performClick();
        waitFor(() -> "取消收藏".equals(toast()));
        assertFalse(u.favBuildingIds.contains(102));
        assertEquals(R.drawable.details_collect_nor, icon(fav));
    }

    @Test
    public void aLoggedInUserAsksForAPriceDropAlert() {
        Seed.User u = newUser("abc123");
        // Logs in before the detail screen opens, so the form can pre-fill the user's name and
        // mobile.
        LoginActivity.login(RuntimeEnvironment.getApplication());
        logIn(started(LoginActivity.class), u.mobile, u.password);
        ProjectDetailActivity d = fromList("江南华府");
        d.findViewById(R.id.project_detail_btn1).performClick();
        DetailActionActivity form = follow(d, DetailActionActivity.class);
        assertEquals("降价通知", text(form, R.id.layout_titlebar_base_2_title));
        assertEquals(u.name, text(form, R.id.detail_action_name));
        assertEquals(u.mobile, text(form, R.id.detail_action_mobile));
        form.findViewById(R.id.detail_action_input).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> lead = SERVER.db.leads.get(SERVER.db.leads.size() - 1);
        // Only the part before ", time=" is compared, since the time changes on every run. The
        // expected prefix also fixes the order of the lead's fields.
        assertEquals("{buildingId=101, sourceType=REDUCE_PRICE, name=" + u.name + ", mobile=" + u.mobile + ", userId=" + u.id,
                lead.toString().substring(0, lead.toString().indexOf(", time=")));
        waitFor(form::isFinishing);
    }

    @Test
    public void theFormsRefuseMissingNamesAndBadMobilesAndCarryTheirType() {
        ProjectDetailActivity d = open(102);
        d.findViewById(R.id.project_detail_btn2).performClick();
        DetailActionActivity form = follow(d, DetailActionActivity.class);
        assertEquals("获取底价", text(form, R.id.layout_titlebar_base_2_title));
        // With no logged-in user the mobile field starts empty.
        assertEquals("", text(form, R.id.detail_action_mobile));
        int before = SERVER.db.leads.size();
        View submit = form.findViewById(R.id.detail_action_input);
        submit.performClick();
        assertEquals("请输入您的姓名", toast());
        ((EditText) form.findViewById(R.id.detail_action_name)).setText("李雷");
        submit.performClick();
        assertEquals("请输入您的手机号", toast());
        ((EditText) form.findViewById(R.id.detail_action_mobile)).setText("2380000111");
        // "2380000111" is refused as a mobile number.
        submit.performClick();
        assertEquals("请输入正确的手机号", toast());
        // Idling two seconds lets any posted request run, proving that no lead was stored and the
        // form stayed open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(before, SERVER.db.leads.size());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.detail_action_mobile)).setText("13800001111");
        submit.performClick();
        waitFor(() -> SERVER.db.leads.size() == before + 1);
        assertEquals("BASE_PRICE", SERVER.db.leads.get(before).get("sourceType"));
        // With no login the lead carries no userId, and the second button marks it BASE_PRICE.
        assertEquals(null, SERVER.db.leads.get(before).get("userId"));

        d.findViewById(R.id.project_detail_btn3).performClick();
        DetailActionActivity group = follow(d, DetailActionActivity.class);
        assertEquals("团购报名", text(group, R.id.layout_titlebar_base_2_title));
        // The group-buy form shows its own hint string.
        assertEquals(group.getString(R.string._detail_action_hint3), text(group, R.id.detail_action_hint));
    }
}
