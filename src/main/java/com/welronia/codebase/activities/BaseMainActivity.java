/*
 * Builds a main screen from optional parts: a DrawerLayout holding a menu fragment on either side,
 * and content that is either one fragment in a container or a list of fragments paged by a
 * ViewPager. Subclasses override the init hooks, which all return null by default, and call
 * initBaseView once. That method asks each hook in turn, sizes and places the menu, adds fragments
 * in one transaction and wires the listeners. The inner pager adapter also serves as the page
 * listener: it shows the selected fragment, hides the previous one, and locks the drawer swipe
 * except on the page at the drawer's edge.
 */
package com.welronia.codebase.activities;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.welronia.codebase.R;
import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.fragments.BaseFragment;

import java.util.List;

public abstract class BaseMainActivity extends BaseActivity {

    protected DrawerLayout mainBaseDrawerLayout;
    protected Integer mainBaseMenuId;
    protected Integer mainBaseContentId;

    protected ViewPager mainBaseViewPager;
    protected BaseFragment mainBaseMenuFragment;
    protected BaseFragment mainBaseContentFragment;
    protected List<BaseFragment> mainBaseContentFragments;

    protected MainBasePagerAdapter mainBasePagerAdapter;
    /**
     * Side the drawer opens from; it also picks the shadow drawable and decides which edge page
     * keeps the drawer swipe enabled.
     */
    protected int drawerLeftAndRight = Gravity.START;
    /**
     * When true, each page change locks or unlocks the drawer gesture as done in onPageSelected.
     */
    protected boolean isDrawerGestureChangForViewPager = true;

    /**
     * Menu setup happens only when initDrawerLayout and initMenuLayoutContainer both return
     * non-null. The content container is asked for only when there is no ViewPager, so a pager
     * takes priority over initContentLayoutContainer.
     */
    protected void initBaseView(int contentViewId) {
        setContentView(contentViewId);

        mainBaseDrawerLayout = initDrawerLayout();
        if (mainBaseDrawerLayout != null) {
            mainBaseMenuId = initMenuLayoutContainer();
            if (mainBaseMenuId != null) {
                mainBaseMenuFragment = initMenuFragment();
                Integer menuSlideDirection = initMenuSlideDirection();
                Integer widthPercent = initMenuWidth();
                // A null or negative direction gives START, and zero or positive gives END; for
                // example, 0 puts the menu on the right in a left-to-right layout.
                drawerLeftAndRight = menuSlideDirection != null && menuSlideDirection >= 0 ? Gravity.END : Gravity.START;
                View menuView = $(mainBaseMenuId);
                if (menuView != null) {
                    ViewGroup.LayoutParams menuViewLayoutParams = menuView.getLayoutParams();
                    if (menuViewLayoutParams != null) {
                        // Normalises the percentage: null or 0 and below become WRAP_CONTENT, 100
                        // and above become MATCH_PARENT, and 1 to 99 stay as they are. For
                        // example, 80 on a 1080-pixel-wide screen gives a menu 864 pixels wide.
                        widthPercent = widthPercent != null && widthPercent > 0 ? widthPercent < 100 ? widthPercent : ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                        // MATCH_PARENT / WRAP_CONTENT are applied as-is, percentages are scaled to the screen width
                        menuViewLayoutParams.width = widthPercent < 0 ? widthPercent : (int) (getResources().getDisplayMetrics().widthPixels * widthPercent / 100.0f);
                        // DrawerLayout uses the child's gravity to know which edge that drawer
                        // belongs to.
                        if (menuViewLayoutParams instanceof DrawerLayout.LayoutParams) {
                            ((DrawerLayout.LayoutParams) menuViewLayoutParams).gravity = drawerLeftAndRight;
                        }
                    }
                }
            }
        }

        mainBaseViewPager = initContentViewPager();
        if (mainBaseViewPager == null) {
            mainBaseContentId = initContentLayoutContainer();
        }
        mainBaseContentFragments = initContentFragments();

        // The menu and the single content fragment are added in one transaction; pager fragments
        // are added one by one by the adapter when their page is first built.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mainBaseMenuId != null && mainBaseDrawerLayout != null && mainBaseMenuFragment != null) {
            fragmentTransaction.add(mainBaseMenuId, mainBaseMenuFragment);
        }
        if (mainBaseViewPager == null) {
            if (mainBaseContentId != null && mainBaseContentFragments != null && mainBaseContentFragments.size() > 0) {
                // Without a pager only the first fragment of the list is shown; the rest are never
                // added here.
                mainBaseContentFragment = mainBaseContentFragments.get(0);
                fragmentTransaction.add(mainBaseContentId, mainBaseContentFragment);
            }
        } else {
            if (mainBaseContentFragments != null && mainBaseContentFragments.size() > 0) {
                mainBaseViewPager.setAdapter(mainBasePagerAdapter = new MainBasePagerAdapter());
                mainBaseViewPager.setOnPageChangeListener(mainBasePagerAdapter);
                // Called directly so the first page gets show() and the drawer lock state before
                // any page change happens.
                mainBasePagerAdapter.onPageSelected(0);
            }
        }
        // Lets the commit go through even after the activity's state was saved, instead of
        // throwing.
        fragmentTransaction.commitAllowingStateLoss();

        if (mainBaseDrawerLayout != null) {
            // The shadow drawable matches the drawer side and is attached to that same edge.
            mainBaseDrawerLayout.setDrawerShadow(drawerLeftAndRight == Gravity.START ? R.drawable.drawer_shadow_left : R.drawable.drawer_shadow_right, drawerLeftAndRight);
            if (mainBaseMenuFragment != null) {
                // The menu fragment's show and hide follow the drawer fully opening and closing;
                // slide and state changes are ignored.
                mainBaseDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        mainBaseMenuFragment.show();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        mainBaseMenuFragment.hide();
                    }
                });
            }
        }
    }

    protected DrawerLayout initDrawerLayout() {
        return null;
    }

    protected ViewPager initContentViewPager() {
        return null;
    }

    protected BaseFragment initMenuFragment() {
        return null;
    }

    protected List<BaseFragment> initContentFragments() {
        return null;
    }

    protected Integer initContentLayoutContainer() {
        return null;
    }

    protected Integer initMenuLayoutContainer() {
        return null;
    }

    protected Integer initMenuSlideDirection() {
        return null;
    }

    protected Integer initMenuWidth() {
        return null;
    }

    /**
     * Does nothing when no drawer was set up; otherwise it opens the drawer on the side chosen in
     * initBaseView.
     */
    public void openDrawer() {
        if (mainBaseDrawerLayout != null) {
            mainBaseDrawerLayout.openDrawer(drawerLeftAndRight);
        }
    }

    public void closeDrawers() {
        if (mainBaseDrawerLayout != null) {
            mainBaseDrawerLayout.closeDrawers();
        }
    }

    /**
     * Locked closed stops the user from swiping the drawer open, while openDrawer can still open
     * it from code.
     */
    public void setEnabledDrawerLayoutGesture(boolean enable) {
        if (mainBaseDrawerLayout != null) {
            if (enable) {
                mainBaseDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mainBaseDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * Pages are the content fragments' own views: each fragment is added without a container, then
     * its view is placed into the pager by hand.
     */
    public class MainBasePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Fragment last shown, so show and hide run only when the selected fragment really
         * changes.
         */
        private BaseFragment mainBaseFragmentOld;

        protected MainBasePagerAdapter() {
        }

        @Override
        public int getCount() {
            // The adapter is only created when mainBaseContentFragments is non-empty, so the list
            // is not null here.
            return mainBaseContentFragments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the fragment's view as the page key, so comparing the view
            // with the key by identity is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the fragment stays added, and its view is reused when the
            // page comes back.
            container.removeView(mainBaseContentFragments.get(position).getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment baseFragment = mainBaseContentFragments.get(position);
            // executePendingTransactions forces the add to finish now so getView is ready on the
            // next lines; each content fragment must create a view.
            if (!baseFragment.isAdded()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(baseFragment, baseFragment.getClass().getSimpleName());
                ft.commit();
                getSupportFragmentManager().executePendingTransactions();
            }
            // Adding a view that already has a parent throws, so the view is added only when it is
            // new or was detached by destroyItem.
            if (baseFragment.getView().getParent() == null) {
                container.addView(baseFragment.getView());
            }
            return baseFragment.getView();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // For a START drawer the swipe works only on page 0, and for END only on the last
            // page. For example, with 3 pages and an END drawer, pages 0 and 1 lock it and page 2
            // unlocks it.
            if (isDrawerGestureChangForViewPager) {
                if (drawerLeftAndRight == Gravity.START) {
                    if (position == 0) {
                        setEnabledDrawerLayoutGesture(true);
                    } else {
                        setEnabledDrawerLayoutGesture(false);
                    }
                }
                if (drawerLeftAndRight == Gravity.END) {
                    if (position == mainBaseContentFragments.size() - 1) {
                        setEnabledDrawerLayoutGesture(true);
                    } else {
                        setEnabledDrawerLayoutGesture(false);
                    }
                }
            }
            BaseFragment fragmentNew = mainBaseContentFragments.get(position);
            if (fragmentNew != mainBaseFragmentOld) {
                if (mainBaseFragmentOld != null) {
                    mainBaseFragmentOld.hide();
                }
                fragmentNew.show();
                mainBaseFragmentOld = fragmentNew;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


}
