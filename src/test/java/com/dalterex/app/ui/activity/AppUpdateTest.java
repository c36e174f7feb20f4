/*
 * Drives the app update from the About screen under Robolectric against a local HTTP server. setUp
 * starts the server and points the static ApiUrls.SERVER at it. Each test then places a package
 * and a version offer on the server, taps through the screens and polls for dialogs and started
 * intents. tearDown clears FileProvider's root cache, stops the screens and the server, and
 * restores the URL before failing on any crash ScreenStart recorded. The first test runs check,
 * prompt, download, install, then a second check that reuses the saved file; the second checks
 * that a forced offer at launch leaves exactly one prompt on screen.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.dalterex.app.R;
import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.fw.provider.MyContentProvider;
import com.dalterex.app.ui.widget.dialogs.UpdateAppDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import api.ApiUrls;
import app.ui.dialog.VersionInfoDialog;
import standin.StandInServer;

/** App update from About's "Check for updates": the version dialog, the download, the install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Read when the test object is built, before setUp overwrites the static, so tearDown can put
     * back the URL other tests expect.
     */
    private final String oldServer = ApiUrls.SERVER;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(null);
        server.start(0);
        ApiUrls.SERVER = server.url();
    }

    @After
    public void tearDown() throws Exception {
        // FileProvider keeps its roots in a static cache: the next test's app has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so access must be opened before the static map can be read; get(null)
        // works because the field is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ScreenStart.stop();
        server.stop();
        ApiUrls.SERVER = oldServer;
        // Checked after all cleanup has run, so a recorded crash fails the test without leaving
        // the server URL or FileProvider cache changed.
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledAndKeptForTheNextCheck() throws Exception {
        // 204800 bytes of the repeating pattern i*7 cut to a byte, so the byte-for-byte compare
        // below catches shifted or truncated data, not just a wrong length.
        byte[] apk = new byte[200 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        server.putFile("app-1.1.apk", apk);
        // Version 1.1 is offered against 1.0, the version the About screen is asserted to show
        // below, so the check finds the offer newer.
        Map<String, Object> offered = server.offerVersion(Version.CAT_ANDROID, "app_gomotoplus", "1.1", "1.0",
                "app-1.1.apk");
        // Both descriptions are set; the prompt and the download dialog are asserted to show the
        // descEn text.
        offered.put("desc", "修复已知问题");
        offered.put("descEn", "Fixes known issues");

        MainActivity main = ScreenStart.main();
        AppAboutActivity about = ScreenStart.show(AppAboutActivity.class, new Intent(main, AppAboutActivity.class));
        assertEquals("1.0", about.versionText.getText().toString());
        about.findViewById(R.id.app_about_update).performClick();
        // With null as earlier, any showing version dialog is accepted on this first check.
        VersionInfoDialog prompt = prompt(about, null);
        assertTrue(prompt.versionText.getText().toString().contains("Fixes known issues"));
        prompt.confirmButton.performClick();
        // Runs the queued main-looper work so the download dialog fragment is attached before it
        // is looked up.
        ScreenStart.idle(0);
        // The download dialog is added under AppAboutActivity's simple name as its fragment tag.
        UpdateAppDialog download = (UpdateAppDialog) about.getSupportFragmentManager()
                .findFragmentByTag(AppAboutActivity.class.getSimpleName());
        assertEquals("Fixes known issues", download.contentView.getText().toString());

        // The downloaded package is handed to the installer through the app's file provider.
        Intent install = ScreenStart.waitFor(() -> shadowOf(about).getNextStartedActivity(), 20000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(MyContentProvider.CONTENT_AUTHORITY, install.getData().getAuthority());
        // Reading the content URI back through the resolver shows the provider maps it to the
        // downloaded file and that all 204800 bytes match.
        assertArrayEquals(apk, about.getContentResolver().openInputStream(install.getData()).readAllBytes());
        // The version record holds the saved package's path; its modification time is the baseline
        // the second check is compared against.
        File file = new File(DalterexSDK.getModule(UpdateService.class).versionDao.findVersion("app_gomotoplus").localPath);
        long downloaded = file.lastModified();

        // The next check keeps the file: OK installs it without downloading it again.
        about.findViewById(R.id.app_about_update).performClick();
        // Passing the first prompt as earlier makes the helper wait for a new dialog instead of
        // returning the one already confirmed.
        prompt(about, prompt).confirmButton.performClick();
        // Read once, without waitFor: the install intent must already be queued when confirm
        // returns.
        Intent again = shadowOf(about).getNextStartedActivity();
        assertNotNull("installed at once", again);
        assertEquals(install.getData(), again.getData());
        assertTrue(file.isFile());
        // An unchanged modification time shows the file was not written again.
        assertEquals(downloaded, file.lastModified());
    }

    @Test
    public void forcedUpdateAtStartShowsOnePrompt() throws Exception {
        server.putFile("app-1.1.apk", new byte[1024]);
        // The offer carries suggest set to 10, the case this test treats as a forced update.
        server.offerVersion(Version.CAT_ANDROID, "app_gomotoplus", "1.1", "1.0", "app-1.1.apk").put("suggest", 10L);
        // With nothing to ask, both the permission helper and the Camera tab check at the first resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_FINE_LOCATION);
        // splash() yields the intent the splash screen starts next; MainActivity is built from it
        // only after the offer is known.
        Intent next = ScreenStart.splash();
        UpdateService updates = DalterexSDK.getModule(UpdateService.class);
        // Waits up to 20 s for the update module to hold the newer version before the main screen
        // exists.
        assertNotNull(ScreenStart.waitFor(updates::getNewAppVersion, 20000));
        MainActivity main = ScreenStart.show(MainActivity.class, next);
        // One second of idle lets the resume-time work run, where a second prompt would appear.
        ScreenStart.idle(1000);
        // Counts every shown version dialog that is still showing; exactly one may remain.
        long shown = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof VersionInfoDialog && d.isShowing()).count();
        assertEquals(1, shown);
        assertTrue(main.loadingDialog.isShowing());
    }

    /** The version dialog the check shows, other than an earlier one. */
    private static VersionInfoDialog prompt(AppAboutActivity about, VersionInfoDialog earlier) {
        // Yields null until About's loadingDialog is a showing VersionInfoDialog other than
        // earlier, so waitFor keeps polling for up to 20 s and returns null on timeout.
        VersionInfoDialog prompt = ScreenStart.waitFor(() -> about.loadingDialog instanceof VersionInfoDialog
                && about.loadingDialog != earlier && about.loadingDialog.isShowing()
                ? (VersionInfoDialog) about.loadingDialog : null, 20000);
        assertNotNull("no version dialog", prompt);
        assertNotSame(earlier, prompt);
        return prompt;
    }
}
