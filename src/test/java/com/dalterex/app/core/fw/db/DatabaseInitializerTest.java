/*
 * Checks that values written through DatabaseInitializer under the splash store name can still be
 * read after init is called again with the SDK's constant name. It also checks that they reached
 * the disk in the splash name's shared-preferences XML file, so they would survive the next start
 * of the app. Boolean, string and long values are each read back through their typed getters, and
 * the boolean also through the generic get.
 */
package com.dalterex.app.core.fw.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInitializerTest {

    /**
     * SplashActivity opens the store and records the policy consent; DalterexSDK.initBase opens it
     * again under its constant, and the consent and the saved strings must still be there, also on
     * disk for the next start of the app.
     */
    @Test
    public void valuesOutliveReopeningTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String splashName = context.getPackageName() + "_dalterex_params";
        DatabaseInitializer.init(context, splashName);
        // A fresh store has no consent yet, so the default false comes back.
        assertFalse(DatabaseInitializer.getBoolean("APP_POLICY_AGREE_tagboolean", false));

        DatabaseInitializer.put("APP_POLICY_AGREE_tagboolean", Boolean.TRUE);
        DatabaseInitializer.putString("app_last_version_tagstring", "v2.3.0.1");
        DatabaseInitializer.putLong("permission_deny_storage_taglong", 1700000000123L);

        // Every read below goes through the store as opened by this second init.
        DatabaseInitializer.init(context, context.getPackageName() + DalterexConstant.SHARED_PREFERENCES_NAME);

        assertTrue(DatabaseInitializer.getBoolean("APP_POLICY_AGREE_tagboolean", false));
        assertTrue(DatabaseInitializer.get("APP_POLICY_AGREE_tagboolean", Boolean.FALSE));
        assertEquals("v2.3.0.1", DatabaseInitializer.getString("app_last_version_tagstring", "v1.0.0.0"));
        assertEquals(1700000000123L, DatabaseInitializer.getLong("permission_deny_storage_taglong", 0L));

        // Android keeps shared preferences at dataDir/shared_prefs/<name>.xml; reading the raw
        // file shows the values were written to disk, not just held in memory.
        File file = new File(context.getDataDir(), "shared_prefs/" + splashName + ".xml");
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("APP_POLICY_AGREE_tagboolean"));
        assertTrue(saved, saved.contains("v2.3.0.1"));
    }
}
