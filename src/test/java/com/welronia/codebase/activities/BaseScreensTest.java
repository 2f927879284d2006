/*
 * Robolectric tests of BaseMainActivity, BaseTitleBarActivity and BaseWelcomeActivity, each driven
 * through a minimal subclass. Page fragments write their show and hide calls into a shared log, so
 * the main-screen test can check the order in which the base activity shows and hides the pages
 * and the menu as the pager moves and the drawer opens and closes. MainScreen builds its drawer,
 * pager and menu container in code and supplies them, with the side and width, through the init
 * hooks it overrides. The other tests check the title bar's texts, visibility and click routing,
 * and the welcome delay.
 */
package com.welronia.codebase.activities;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welronia.codebase.R;
import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.hkf.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest extends AppTestSupport {

    /** A page that shows its name and logs show/hide. */
    public static class Page extends BaseFragment {
        String name;
        List<String> log;

        static Page of(String name, List<String> log) {
            Page page = new Page();
            page.name = name;
            page.log = log;
            return page;
        }

        /**
         * There is no layout resource; the page's view is built in onCreateView below.
         */
        public Integer initLayout() {
            return null;
        }

        public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {
            TextView text = new TextView(getActivity());
            text.setText(name);
            return text;
        }

        public void show() {
            log.add(name + " shown");
        }

        public void hide() {
            log.add(name + " hidden");
        }
    }

    /** A drawer built in code around a pager, the menu on the right at half the width. */
    public static class MainScreen extends BaseMainActivity {
        final List<String> log = new ArrayList<>();
        /**
         * A generated id for the menu container, returned by initMenuLayoutContainer so the menu
         * fragment goes into it; the test finds the menu by the same id.
         */
        final int menuId = View.generateViewId();
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity_fragment view from this layout is where initDrawerLayout attaches the
            // drawer.
            initBaseView(R.layout.activity_fragment);
        }

        protected DrawerLayout initDrawerLayout() {
            DrawerLayout drawer = new DrawerLayout(this);
            pager = new ViewPager(this);
            pager.setId(View.generateViewId());
            // Full size in both directions (-1 is MATCH_PARENT), added with no gravity, which
            // DrawerLayout treats as its content.
            drawer.addView(pager, -1, -1);
            FrameLayout menu = new FrameLayout(this);
            menu.setId(menuId);
            // Wrap width and full height; the test expects the resulting width to be half the
            // screen and the gravity END, both derived from the hooks below.
            drawer.addView(menu, new DrawerLayout.LayoutParams(-2, -1));
            ((ViewGroup) $(R.id.activity_fragment)).addView(drawer);
            return drawer;
        }

        protected Integer initMenuLayoutContainer() {
            return menuId;
        }

        protected BaseFragment initMenuFragment() {
            return Page.of("menu", log);
        }

        protected Integer initMenuSlideDirection() {
            // 1 puts the menu on the right; the test checks that the gravity is END.
            return 1;
        }

        protected Integer initMenuWidth() {
            // A percentage of the screen width, so a 1080 px screen gives a 540 px menu, matching
            // widthPixels / 2 in the test.
            return 50;
        }

        protected ViewPager initContentViewPager() {
            return pager;
        }

        protected List<BaseFragment> initContentFragments() {
            return Arrays.asList(Page.of("a", log), Page.of("b", log));
        }
    }

    public static class TitleScreen extends BaseTitleBarActivity {
        View clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fragment);
            // Left text, title, then three nulls; with no right text the right view stays
            // invisible and disabled.
            setTitleBar("返回", "标题", null, null, null);
        }

        @Override
        public void onClick(View v) {
            clicked = v;
        }
    }

    public static class Welcome extends BaseWelcomeActivity {
        boolean entered;

        protected void doEnterInto() {
            entered = true;
        }
    }

    @Test
    public void mainScreenHasTheHookedDrawerAndPagesShownAsTheyChange() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = screen.findViewById(screen.menuId);
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels / 2, menu.getWidth());
        assertEquals(Gravity.END, ((DrawerLayout.LayoutParams) menu.getLayoutParams()).gravity);
        assertEquals(Arrays.asList("a", "b"), texts(screen.pager));
        // the right-hand drawer can be swiped open only on the last page
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, screen.mainBaseDrawerLayout.getDrawerLockMode(Gravity.END));

        // Drops the entries logged at startup so only the effects of the page change are compared.
        screen.log.clear();
        // Without smooth scrolling the switch and its callbacks finish before the next line runs.
        screen.pager.setCurrentItem(1, false);
        assertEquals(Arrays.asList("a hidden", "b shown"), screen.log);
        // On the last page the right-hand drawer becomes swipeable.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, screen.mainBaseDrawerLayout.getDrawerLockMode(Gravity.END));

        // no renderer draws frames here, so the test asks for each frame's scroll step itself
        DrawerLayout drawer = screen.mainBaseDrawerLayout;
        screen.openDrawer();
        waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.END); });
        assertEquals(Arrays.asList("menu"), texts(menu));
        screen.closeDrawers();
        waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(Gravity.END); });
        // The menu is logged as shown when the drawer opens and as hidden when it closes, after
        // the page entries.
        assertEquals(Arrays.asList("a hidden", "b shown", "menu shown", "menu hidden"), screen.log);
    }

    @Test
    public void titleBarShowsLeftTitleAndRight() {
        TitleScreen screen = Robolectric.buildActivity(TitleScreen.class).setup().get();
        BaseTitleBarHelper bar = screen.getTitleBarHelper();
        assertEquals(Arrays.asList("返回", "标题"), texts(screen.titlebar));
        assertEquals(View.INVISIBLE, bar.getTvRight().getVisibility());
        assertFalse(bar.getTvRight().isEnabled());
        // The content under the title bar stays visible.
        assertTrue(screen.findViewById(R.id.activity_fragment).isShown());
        bar.getTvLeft().performClick();
        // The tap reaches the activity's onClick with the left view itself as its argument.
        assertSame(bar.getTvLeft(), screen.clicked);
    }

    @Test
    public void welcomeEntersAfterTheDelay() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // 1400 ms of idling is not yet enough to enter, but 100 ms more is, so the delay lies
        // between 1400 and 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(welcome.entered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.entered);
    }
}
