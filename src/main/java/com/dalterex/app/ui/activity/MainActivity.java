/*
 * Hosts the app's three main tabs in a swipeable pager tied to a bottom tab strip, with an inner
 * adapter that builds one BaseTabFragment per position and caches it in the fragments array.
 * onCreate sets the layout, then initViews wires pager, adapter and strip, then initPageListener
 * hooks page changes; that order matters because the listener uses the strip found in initViews. A
 * page change unselects the previous tab, loads the new one and picks the status bar font style.
 * Back is first offered to the current tab, then needs a second press within two seconds to end
 * the process.
 */
package com.dalterex.app.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.widget.buttomTab.PagerSlidingTabStrip;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import app.web.PermissionHelper;

public class MainActivity extends AbsActionbarActivity {

    public MainTabAdapter pagerAdapter;

    public PagerSlidingTabStrip tabStrip;

    public MyViewPager viewPager;

    public PermissionHelper permissionHandler;

    /**
     * Filled from string resources in initViews; its length sets the page count and each
     * fragment's title.
     */
    public final String[] tabTitles = new String[3];

    /**
     * Cache of the tab fragments, indexed by position and filled lazily by instantiateItem. Its length
     * must match tabTitles, because getCount returns tabTitles.length.
     */
    public BaseTabFragment[] fragments = new BaseTabFragment[3];

    /**
     * Tab whose content is loaded; written by the page listener and, as a side effect, by the
     * adapter's getItem and instantiateItem.
     */
    public BaseTabFragment currentFragment;

    /**
     * Position of the last selected tab that had a cached fragment; instantiateItem uses it to
     * point currentFragment back at the shown tab.
     */
    public int currentIndex = 0;

    /**
     * Must run after setContentView, since it looks up the strip and pager, and before onResume,
     * which uses permissionHandler.
     */
    public void initViews() {
        permissionHandler = new PermissionHelper(this);
        tabTitles[0] = getString(R.string.main_tab_camera);
        tabTitles[1] = getString(R.string.main_tab_album);
        tabTitles[2] = getString(R.string.main_tab_more);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
        viewPager = (MyViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollEnable(true);
        // With three pages, a limit of three keeps every page instantiated once created instead of
        // destroying offscreen ones.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(viewPager);
    }

    public final void initExtras() {
    }

    public final void initPageListener() {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }

            // If the selected position has no cached fragment yet, nothing changes, so
            // currentFragment and currentIndex keep the previous tab.
            public void onPageSelected(int position) {
                final BaseTabFragment fragment = fragments[position];
                if (fragment == null) {
                    return;
                }
                if (currentFragment != null) {
                    currentFragment.onTabUnselected();
                }
                currentIndex = position;
                currentFragment = fragment;
                currentFragment.loadTabContent();
                // Only the third tab derives the font style from a color; the other tabs always
                // pass true with a transparent bar.
                if (2 == position) {
                    int colorTemp = getColor(R.color.color_me_tab_title);
                    // Perceived brightness of the title color decides the status bar font
                    int mark = (int) (0.299 * Color.red(colorTemp) + 0.587 * Color.green(colorTemp) + 0.114 * Color.blue(colorTemp));
                    // Example: white gives 0.299*255 + 0.587*255 + 0.114*255 = 255, above 192, so
                    // darkFont is true; pure red gives about 76, so it is false.
                    final boolean darkFont = mark > 192;
                    setStatusBarStyle(Color.TRANSPARENT, darkFont);
                } else {
                    setStatusBarStyle(Color.TRANSPARENT, true);
                }
            }
        });
    }

    /**
     * Builds, titles and caches the three tab fragments, and supplies a normal and a selected icon
     * per position to the tab strip.
     */
    public class MainTabAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabIconProvider {

        public MainTabAdapter(FragmentManager fm) {
            // Only the shown tab is resumed, so its onResume puts its title on the action bar.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public BaseTabFragment getItem(int position) {
            // Sets currentFragment even on a cache hit; instantiateItem afterwards points it back
            // at the fragment for currentIndex.
            currentFragment = fragments[position];
            if (currentFragment != null) {
                return currentFragment;
            }
            switch (position) {
                case 2:
                    currentFragment = new MeTabFragment().attachTabActivity(MainActivity.this);
                    break;
                case 0:
                    currentFragment = new CameraTabFragment().attachTabActivity(MainActivity.this);
                    break;
                case 1:
                    currentFragment = new AlbumTabFragment().attachTabActivity(MainActivity.this);
                    break;
                // Positions outside 0 to 2 yield null and leave currentFragment null; getCount
                // keeps the pager inside that range.
                default:
                    return null;
            }
            // Title and cache slot are set only for a newly built fragment; a cached one already
            // has both.
            currentFragment.title = tabTitles[position];
            fragments[position] = currentFragment;
            return currentFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored by the manager skip getItem, so the cache is filled here.
            final BaseTabFragment fragment = ((BaseTabFragment) super.instantiateItem(container, position))
                    .attachTabActivity(MainActivity.this);
            fragment.title = tabTitles[position];
            fragments[position] = fragment;
            // Building an offscreen page must not move currentFragment off the shown tab.
            if (fragments[currentIndex] != null) {
                currentFragment = fragments[currentIndex];
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Drawable getNormalIcon(int position) {
            switch (position) {
                case 0: return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_camera_pre);
                case 1: return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_album_pre);
                // Any position other than 0 or 1 falls through to the third tab's icon.
                default:
                case 2: return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_my_pre);
            }
        }

        @Override
        public Drawable getSelectedIcon(int position) {
            switch (position) {
                case 0: return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_camera);
                case 1: return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_album);
                default:
                case 2: return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_my);
            }
        }
    }

    public long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // A tab that returns true from shouldInterceptBack consumes the press, and the exit timer
        // is not touched.
        final boolean stopByFragment = currentFragment != null && currentFragment.shouldInterceptBack();
        if (stopByFragment) {
            return;
        }
        final long nowTime = System.currentTimeMillis();
        final long TIME_GAP = 2000;
        // Example: with lastBackPressTime at 0, the first press always shows the toast and stores
        // its time; a press 1500 ms later is within the 2000 ms gap and calls System.exit, while
        // one 2500 ms later shows the toast again.
        if (nowTime - lastBackPressTime > TIME_GAP) {
            showToast("");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // Starts with the same style the first two tabs use, before any page has been selected.
        setStatusBarStyle(Color.TRANSPARENT, true);
        initViews();
        initExtras();
        initPageListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        permissionHandler.requestOnce();
        DalterexSDK.getModule(MsgerService.class).asyncPushTerminalInfos(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every permission result to the helper whose request runs in onResume.
        permissionHandler.onRequestResult(requestCode, permissions, grantResults);
    }
}
