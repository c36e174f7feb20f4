package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexConstant;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.cloud.service.CloudService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.InternetActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppCore;

/**
 * The SDK's start as SplashActivity runs it: the key/value store, then AppInitializer's prepare,
 * preload (AppCore.init2) and initialize (DalterexSDK.initModules, ErrorCodeTranslator).
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    private final ProxySelector oldSelector = ProxySelector.getDefault();
    private final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // As MyApplication.waitAndExit leaves it, for the tests that follow in this process.
        AppCore.getInstance().release();
        ProxySelector.setDefault(oldSelector);
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    @Test
    public void startCreatesAndInitialisesEveryServiceWithDatabaseOpen() throws Exception {
        // Every connection the start makes asks the proxy selector first (HTTP and plain TCP).
        ScreenStart.watchHosts();

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseInitializer.init(app, app.getPackageName() + "_dalterex_params");
        ConfigMgr.initLanguageForSplash(app);
        AppInitializer initializer = new AppInitializer(app);
        initializer.prepare();
        app.restarting = true;
        // prepare installs the app's crash handler, which would end the process; a failure in a
        // service's background init is collected here instead.
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        initializer.preload();
        initializer.initialize();
        joinThreads("sdk_asyn_init", "UpdateService_");

        assertTrue(AppCore.getInstance().isInitialized());
        assertNotNull(AppCore.getInstance().skinService);
        assertEquals(Collections.emptyList(), crashes);
        // The start logs and goes on past what it cannot reach (servers, native crash library);
        // an unchecked exception it logged is a fault in the code.
        assertEquals(Collections.emptyList(), uncheckedExceptionsLogged());

        String[][] modules = {
                {DalterexConstant.MODULE_PHONE, PhoneService.class.getName()},
                {DalterexConstant.MODULE_CAMERA, CameraService.class.getName()},
                {DalterexConstant.MODULE_ALBUM, AlbumService.class.getName()},
                {DalterexConstant.MODULE_MSGER, MsgerService.class.getName()},
                {DalterexConstant.MODULE_UPDATE, UpdateService.class.getName()},
                {DalterexConstant.MODULE_CLOUD, CloudService.class.getName()},
        };
        for (String[] module : modules) {
            AbsService service = DalterexSDK.getModule(module[0]);
            assertNotNull(module[0], service);
            assertEquals(module[1], service.getClass().getName());
            assertTrue(module[0], service.isInited());
        }

        // What each service's init and delayed init set up.
        PhoneService phone = DalterexSDK.getModule(PhoneService.class);
        assertNotNull(phone.netMgr);
        CameraService camera = DalterexSDK.getModule(CameraService.class);
        assertNotNull(camera.devDao);
        assertNotNull("stored devices read from the database", camera.getDeviceList());
        AlbumService album = DalterexSDK.getModule(AlbumService.class);
        assertNotNull(album.localResService);
        assertNotNull(album.cameraDownloadMgr);
        assertNotNull(DalterexSDK.getModule(MsgerService.class).feedbackNao);
        assertNotNull(DalterexSDK.getModule(UpdateService.class).versionDao);
        assertTrue(EventBus.getDefault().isRegistered(DalterexSDK.getModule(CloudService.class)));

        // The greenDAO session is open and its tables exist.
        SQLiteDatabase db = (SQLiteDatabase) DalterexSDK.daoSession.getDatabase().getRawDatabase();
        assertTrue(db.isOpen());
        assertNull(camera.devCloudDao.getByDeviceCloudUuid("no-such-uuid"));

        // Both error-code tables were read from res/xml: "秒" goes through the default table to
        // "sec", then through the English one to "s".
        assertTrue(ErrorCodeTranslator.defaultStrings.size() > 0);
        assertTrue(ErrorCodeTranslator.localizedStrings.size() > 0);
        assertEquals("30s", ErrorCodeTranslator.localizeUnit("30秒"));

        // The servers (update, messages) are on this machine; a refused connection did not stop
        // the start.
        ScreenStart.assertHostsLocal();

        // A screen opened after the start passes the boot check and finds its service.
        InternetActivity screen = Robolectric.buildActivity(InternetActivity.class).setup().get();
        assertSame(phone.netMgr, screen.networkMgr);
    }

    private static List<String> uncheckedExceptionsLogged() {
        Pattern name = Pattern.compile("^(?:Caused by: )?([A-Za-z_$][\\w$]*(?:\\.[\\w$]+)+)(?::|$)", Pattern.MULTILINE);
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type < Log.ERROR) {
                continue;
            }
            String text = item.msg + (item.throwable == null ? "" : "\n" + Log.getStackTraceString(item.throwable));
            Matcher m = name.matcher(text);
            while (m.find()) {
                try {
                    if (RuntimeException.class.isAssignableFrom(Class.forName(m.group(1)))) {
                        found.add(item.tag + ": " + m.group(1));
                    }
                } catch (ClassNotFoundException | LinkageError notAClass) {
                }
            }
        }
        return found;
    }

    private static void joinThreads(String... prefixes) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (String prefix : prefixes) {
                if (t.getName().startsWith(prefix)) {
                    t.join(Math.max(1, deadline - System.currentTimeMillis()));
                    assertTrue(t.getName() + " still running", !t.isAlive());
                }
            }
        }
    }
}
