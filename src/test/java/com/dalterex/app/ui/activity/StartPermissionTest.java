/*
 * Denies every permission that MainActivity's handler asks for at start, then opens a second
 * MainActivity at once. Its handler is expected to have nothing pending, since the 48 hours have
 * not passed.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalterex.app.ScreenStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start-up permission request: a group the user denied is not asked again for 48 hours. */
@RunWith(RobolectricTestRunner.class)
public class StartPermissionTest {

    @After
    public void tearDown() {
        ScreenStart.stop();
    }

    @Test
    public void deniedGroupsAreNotAskedAgainAtTheNextMainScreen() {
        MainActivity main = ScreenStart.main();
        assertEquals("storage and location asked", 2, main.permissionHandler.pendingRequests.size());
        // The handler's own dialog comes first; only its agree button leads to the system request
        // read below.
        main.permissionHandler.dialog.agreeButton.performClick();
        // The system's request: the user denies all.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // One result per requested permission, all PERMISSION_DENIED, in the order the request
        // listed them.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(1024, asked, denied);

        MainActivity next = ScreenStart.show(MainActivity.class, new Intent(main, MainActivity.class));
        assertTrue(next.permissionHandler.pendingRequests.toString(), next.permissionHandler.pendingRequests.isEmpty());
    }
}
