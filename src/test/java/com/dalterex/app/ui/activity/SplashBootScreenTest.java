/*
 * Runs two starts against a StandInServer that ApiUrls.SERVER points to for the test. The first
 * start must store the server's boot screen, both its AppBootScreen row and its file, and the
 * second start must show it. setUp and tearDown swap the static server URL and put it back, and
 * tearDown also expects ScreenStart.crashes to be empty.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import api.ApiUrls;
import pl.droidsonroids.gif.GifDrawable;
import standin.StandInServer;

/** The boot screen from the app's server: stored at one start, shown by Splash at the next. */
@RunWith(RobolectricTestRunner.class)
public class SplashBootScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test object is made, before setUp changes ApiUrls.SERVER.
     */
    private final String oldServer = ApiUrls.SERVER;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(tmp.newFolder("files"));
        server.start(0);
        ApiUrls.SERVER = server.url();
    }

    @After
    public void tearDown() {
        ScreenStart.stop();
        server.stop();
        ApiUrls.SERVER = oldServer;
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    @Test
    public void bootScreenStoredAtOneStartIsShownAtTheNext() throws Exception {
        // A 64 by 32 picture written as GIF, so the drawable's intrinsic size later ties what
        // Splash shows to this file.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);
        server.putFile("ad.gif", gif.toByteArray());
        String link = server.url() + "/promo";
        // The 10 given here is expected back as adShowTime 10000.
        server.setBootScreen("ad.gif", link, 10);

        // The first start has none to show: it goes on to the main screen, and stores the server's.
        assertEquals(MainActivity.class.getName(), ScreenStart.splash().getComponent().getClassName());
        List<AppBootScreen> stored = ScreenStart.waitFor(() -> {
            List<AppBootScreen> all = DalterexSDK.daoSession.getAppBootScreenDao().loadAll();
            // A row alone is not enough: the poll returns null, meaning not yet, until the file at
            // the first row's adResLocalPath exists.
            return all.isEmpty() || !new File(all.get(0).adResLocalPath).isFile() ? null : all;
        }, 10000);
        assertEquals(link, stored.get(0).adLink);
        // The first start is stopped so that launch below is a fresh start, which reads what was
        // stored.
        ScreenStart.stop();

        // The next start shows it for its time, with the skip button; a tap opens its link.
        ActivityController<SplashActivity> controller = ScreenStart.launch();
        SplashActivity splash = controller.get();
        ScreenStart.waitFor(() -> splash.adSkipButton.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, splash.adArea.getVisibility());
        assertEquals(10000, splash.adShowTime);
        assertTrue(splash.adImage.getDrawable() instanceof GifDrawable);
        assertEquals(64, splash.adImage.getDrawable().getIntrinsicWidth());
        assertEquals(32, splash.adImage.getDrawable().getIntrinsicHeight());
        // Until the shown time ends, the splash starts no other activity. Only the tap below opens
        // one, a WebActivity with the boot screen's link as web_url.
        assertNull("nothing opened before the time is up", shadowOf(splash).getNextStartedActivity());
        splash.adImage.performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("web_url"));
        controller.pause().stop().destroy();
    }
}
