/*
 * Runs AppCore.loadBuildConfig under Robolectric with a real preference store. It checks the mode,
 * languages and debug flag taken from the shipped build properties, and that a test-tool choice
 * overrides them. setUp opens the store and clears any mode left by earlier runs. tearDown clears
 * the choice and the stored singleton, so each test starts from a new AppCore.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    private Context context;
    private AppCore core;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // As SplashActivity does before AppInitializer's steps.
        DatabaseInitializer.init(context, context.getPackageName() + "_dalterex_params");
        core = AppCore.getInstance();
        core.context = context;
        AppCore.testToolSelectAppMode = null;
        // Both are cleared so a mode left over from another test cannot make an assertion pass by
        // accident.
        DalterexSDK.appMode = null;
    }

    @After
    public void tearDown() {
        AppCore.testToolSelectAppMode = null;
        // Dropping the stored instance keeps this test's context and state out of the next test.
        AppCore.instance = null;
    }

    /** The shipped assets/custom_build.properties: app_type, all_lan and release_type. */
    @Test
    public void picksTheModeOfTheShippedBuildProperties() {
        core.loadBuildConfig();

        // assertSame compares by identity: the mode must be that exact AppMode object.
        assertSame(AppMode.gomotoplus, DalterexSDK.appMode);
        assertArrayEquals(new String[]{"en_US", "zh_CN"}, DalterexSDK.appMode.languages);
        assertFalse(DalterexSDK.IS_DEBUG);
    }

    /**
     * The test tool's choice overrides the file's app_type and is saved for the next start; a type
     * naming no mode leaves the default mode (the same one an absent app_type gives).
     */
    @Test
    public void testToolChoiceOverridesTheFileAndAnUnknownTypeGivesTheDefault() {
        AppCore.testToolSelectAppMode = "looking";
        core.loadBuildConfig();
        assertSame(AppMode.looking, DalterexSDK.appMode);
        assertEquals(1, AppMode.looking.variant);
        // The chosen name is saved under this key for the next start.
        assertEquals("looking", DatabaseInitializer.getString("app_last_testtool_model_tagstring", ""));

        AppCore.testToolSelectAppMode = "no_such_brand";
        core.loadBuildConfig();
        // An unknown name falls back to Viidure, yet the raw name is still saved as given.
        assertSame(AppMode.Viidure, DalterexSDK.appMode);
        assertEquals("no_such_brand", DatabaseInitializer.getString("app_last_testtool_model_tagstring", ""));
    }
}
