package com.dalterex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import app.core.AppCore;
import app.ui.dialog.PrivacyDialog;

/**
 * The app's start as a user makes it, for the screens' tests: SplashActivity, OK in the privacy
 * dialog of a first start, then the screen Splash opens. Background failures are collected in
 * {@link #crashes} instead of ending the process; {@link #stop()} releases the SDK as
 * MyApplication.waitAndExit does.
 */
public final class ScreenStart {

    public static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    private static Thread.UncaughtExceptionHandler oldHandler;
    /** Every host the app connects to since watchHosts (HTTP and plain sockets ask the proxy selector first). */
    private static final List<String> hosts = Collections.synchronizedList(new ArrayList<>());
    private static ProxySelector oldSelector;

    private ScreenStart() {
    }

    /** Starts Splash, agrees to the privacy policy and returns the intent Splash starts. */
    public static Intent splash() {
        ActivityController<SplashActivity> splash = launch();
        Intent next = waitFor(() -> shadowOf(splash.get()).getNextStartedActivity(), 30000);
        assertNotNull("Splash opened no screen", next);
        // The start installed the app's crash handler (AppInitializer.setupCrashHandler).
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        splash.pause().stop().destroy();
        return next;
    }

    /** Starts Splash as a user does, agreeing to the privacy policy when it asks; returns Splash. */
    public static ActivityController<SplashActivity> launch() {
        crashes.clear();
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        if (ShadowDialog.getLatestDialog() instanceof PrivacyDialog
                && ShadowDialog.getLatestDialog().isShowing()) {
            ((PrivacyDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        }
        return splash;
    }

    /** Starts the app through Splash to MainActivity, as a first start with the policy agreed. */
    public static MainActivity main() {
        Intent next = splash();
        return show(MainActivity.class, next);
    }

    /** Builds, shows and returns the activity that the given intent opens. */
    public static <T extends Activity> T show(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Runs the main thread's work, with its clock moved on by the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main thread and the background jobs run, 50 ms of clock a round, until the supplier
     * gives a value other than null or false; returns it, or null when the time runs out.
     */
    public static <T> T waitFor(Supplier<T> value, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle(50);
            T v = value.get();
            if ((v != null && !Boolean.FALSE.equals(v)) || System.currentTimeMillis() > end) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Releases the SDK as MyApplication.waitAndExit does, for the tests that follow. */
    public static void stop() {
        AppCore.getInstance().release();
        MyApplication.getInstance().restarting = false;
        if (oldHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        }
    }

    /** The phone's Wi-Fi has this machine (127.0.0.1) as its gateway, where camera detection looks. */
    public static void wifiGatewayHere(Context context) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Records every host connected to from now on, for assertHostsLocal. */
    public static void watchHosts() {
        hosts.clear();
        oldSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                hosts.add(uri.getHost());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Restores the proxy selector; no connection since watchHosts left this machine. */
    public static void assertHostsLocal() {
        ProxySelector.setDefault(oldSelector);
        for (String host : new ArrayList<>(hosts)) {
            assertTrue(host, "127.0.0.1".equals(host) || "localhost".equals(host));
        }
    }
}
