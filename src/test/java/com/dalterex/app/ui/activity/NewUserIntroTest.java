/*
 * Reaches NewUserIntroActivity in two ways: through the splash ad's WebActivity, whose finish
 * starts the intro, and by building the intro directly and recreating it. Both tests move
 * welcomePager to its last page, index pageCount - 1, and expect startButton to be visible there.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.ScreenStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The first-run intro, as a new version opens it when the user leaves the splash ad's web page:
 * its pages, their texts, and Start on the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserIntroTest {

    @After
    public void tearDown() {
        ScreenStart.stop();
    }

    @Test
    public void lastPageShowsStart() {
        ScreenStart.splash();
        // The extras mark the web page as opened from the splash ad. The intro is then taken from
        // the intent that WebActivity starts after finish, not built by the test.
        Intent ad = new Intent().putExtra("web_url", "http://127.0.0.1/ad").putExtra("title", "")
                .putExtra(WebActivity.EXTRA_FROM_WHERE, WebActivity.FROM_SPLASH_AD);
        WebActivity web = ScreenStart.show(WebActivity.class, ad);
        web.finish();
        NewUserIntroActivity intro = ScreenStart.show(NewUserIntroActivity.class, shadowOf(web).getNextStartedActivity());
        // On the first page Start is hidden, so its later visibility shows that the last page was
        // reached.
        assertEquals(View.INVISIBLE, intro.startButton.getVisibility());
        intro.welcomePager.setCurrentItem(intro.pageCount - 1);
        ScreenStart.idle(0);
        assertEquals(intro.getString(R.string.intro_des_3), intro.titleText.getText().toString());
        assertEquals(View.VISIBLE, intro.startButton.getVisibility());
    }

    @Test
    public void pagesKeepTheirPicturesAndStartAfterARecreate() {
        ScreenStart.splash();
        ActivityController<NewUserIntroActivity> controller =
                Robolectric.buildActivity(NewUserIntroActivity.class).setup();
        ScreenStart.idle(0);
        controller.recreate();
        ScreenStart.idle(0);
        NewUserIntroActivity intro = controller.get();
        // The fragments are read from the recreated activity's manager. A welcome image with a
        // background shows that the restored page was set up again.
        NewUserIntroActivity.WelcomeFragment first = (NewUserIntroActivity.WelcomeFragment)
                intro.getSupportFragmentManager().getFragments().get(0);
        assertNotNull(first.welcomeImage.getBackground());
        intro.welcomePager.setCurrentItem(intro.pageCount - 1);
        ScreenStart.idle(0);
        assertEquals(View.VISIBLE, intro.startButton.getVisibility());
    }
}
