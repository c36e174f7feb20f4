/*
 * Checks that MainActivity's action bar title follows the tab strip. Each test clicks a child of
 * tabStrip, lets ScreenStart.idle run, and then compares the title with that tab's string. The
 * second test does the same on the instance the controller holds after a recreate, so the title
 * must also follow clicks on the new activity.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;

import com.dalterex.app.R;
import com.dalterex.app.ScreenStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's toolbar title follows the tab the user picks in the tab strip. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTitleTest {

    @After
    public void tearDown() {
        ScreenStart.stop();
    }

    @Test
    public void titleFollowsTheSelectedTab() {
        MainActivity main = ScreenStart.main();
        assertEquals(main.getString(R.string.main_tab_camera), main.getSupportActionBar().getTitle());
        // Child 2 is the tab whose title is main_tab_more, and child 0 is the camera tab that the
        // screen opens on.
        main.tabStrip.getChildAt(2).performClick();
        ScreenStart.idle(0);
        assertEquals(main.getString(R.string.main_tab_more), main.getSupportActionBar().getTitle());
        main.tabStrip.getChildAt(0).performClick();
        ScreenStart.idle(0);
        assertEquals(main.getString(R.string.main_tab_camera), main.getSupportActionBar().getTitle());
    }

    @Test
    public void titleFollowsTheSelectedTabAfterRecreate() {
        // As ScreenStart.main, but keeping the controller to recreate the activity (a rotation).
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, ScreenStart.splash()).setup();
        ScreenStart.idle(0);
        controller.recreate();
        ScreenStart.idle(0);
        // After recreate the controller holds a new activity, so main is read only at this point.
        MainActivity main = controller.get();
        main.tabStrip.getChildAt(2).performClick();
        ScreenStart.idle(0);
        assertEquals(main.getString(R.string.main_tab_more), main.getSupportActionBar().getTitle());
    }
}
