/*
 * Starts a local StandInServer, points ApiUrls.SERVER at it, and walks from the Me tab's feedback
 * entry through the issue-type list to the form. The test checks that the main screen reported the
 * phone and that empty text sends nothing. It also checks that a filled form reaches the server
 * once with its type, IMEI and version, and that closing the thanks dialog closes the form.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalterex.app.R;
import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.msger.service.MsgerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.ApiUrls;
import app.ui.dialog.DefaultDialog;
import standin.StandInServer;

/** Feedback sent from the feedback screens to the app's server, as a user sends it from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class AppFeedbackActivityTest {

    /**
     * This is read when the test instance is built, before setUp changes it, so tearDown can put
     * the original server back.
     */
    private final String oldServer = ApiUrls.SERVER;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(null);
        server.start(0);
        // This is set before ScreenStart.main, so every request the app makes at start goes to
        // this server.
        ApiUrls.SERVER = server.url();
    }

    @After
    public void tearDown() {
        ScreenStart.stop();
        server.stop();
        ApiUrls.SERVER = oldServer;
        // The check comes after the restores, so a background crash fails the test without leaving
        // the server address changed.
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    @Test
    public void feedbackIsSentAndEmptyTextSendsNothing() {
        MainActivity main = ScreenStart.main();
        // The main screen reported this phone with the app's version.
        String imei = DalterexSDK.getModule(PhoneService.class).getImei();
        // Polls for up to 10 seconds until the server holds a terminal record for this phone's
        // IMEI.
        Map<String, Object> terminal = ScreenStart.waitFor(() -> server.getTerminal(imei), 10000);
        assertEquals("1.0", terminal.get("version"));
        // The issue types came from the server at start.
        assertNotNull(ScreenStart.waitFor(
                () -> DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(false), 10000));

        main.viewPager.setCurrentItem(2);
        ScreenStart.idle(0);
        main.findViewById(R.id.rl_feedback).performClick();
        AppFeedbackOptionActivity options = ScreenStart.show(AppFeedbackOptionActivity.class,
                shadowOf(main).getNextStartedActivity());
        // The second row of the type list opens the form with type 2, as the intent extra shows.
        options.recyclerView.getChildAt(1).performClick();
        Intent next = shadowOf(options).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("type", 0));
        AppFeedbackActivity feedback = ScreenStart.show(AppFeedbackActivity.class, next);

        // Empty text: the hint is shown, nothing is sent.
        feedback.submitButton.performClick();
        ScreenStart.idle(500);
        // An empty send leaves submitting false, and the toast shows the issue hint instead.
        assertFalse(feedback.submitting);
        assertEquals(feedback.getString(R.string.feedback_hint_edit_issue), ShadowToast.getTextOfLatestToast());

        feedback.contentEdit.setText("The preview stops after a minute.");
        feedback.submitButton.performClick();
        List<Map<String, Object>> received = ScreenStart.waitFor(
                () -> server.getFeedbacks().isEmpty() ? null : server.getFeedbacks(), 10000);
        assertEquals(1, received.size());
        assertEquals("The preview stops after a minute.", received.get(0).get("content"));
        // The server's parsed body holds the type as a long, so the expected value is 2L.
        assertEquals(2L, received.get(0).get("type"));
        assertEquals(imei, received.get(0).get("imei"));
        assertEquals("1.0", received.get(0).get("version"));
        // Closing the thanks dialog closes the form.
        DefaultDialog thanks = ScreenStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (DefaultDialog) ShadowDialog.getLatestDialog() : null, 5000);
        thanks.findViewById(R.id.first_btn).performClick();
        assertTrue(feedback.isFinishing());
    }
}
