/*
 * Opens five dialogs on a MainActivity whose controller is kept, then recreates the activity. None
 * of those dialog fragments may remain in the new activity's fragment manager, and no crash may be
 * recorded in ScreenStart.crashes. Each dialog is built from its caller's data, such as a Version
 * or a service module, which the fragment manager does not restore on its own.
 */
package com.dalterex.app.ui.widget.dialogs;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The dialogs that their callers fill in, when the system recreates the screen under them (a rotation). */
@RunWith(RobolectricTestRunner.class)
public class DialogsRecreateTest {

    @After
    public void tearDown() {
        ScreenStart.stop();
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    @Test
    public void dialogsCloseInsteadOfCrashingAfterARecreate() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, ScreenStart.splash()).setup();
        ScreenStart.idle(0);
        MainActivity main = controller.get();
        // Only the fields the update dialogs are given are set: version 1.1 and a download URL on
        // the local host. The Device is left empty.
        Version version = new Version();
        version.setVersion("1.1");
        version.downloadPath = "http://127.0.0.1:9/app.apk";
        Device device = new Device();
        new CameraListDialog(main, DalterexSDK.getModule(CameraService.class)).showDialog();
        new BottomSelectDialog(main, (dialog, items, index) -> { }, 0, Arrays.asList("A", "B")).showForActivity();
        new UpdateAppDialog(main, version, param -> null).showUpdateDialog();
        new UpdateDevInstallDialog(main, DalterexSDK.getModule(UpdateService.class), device, version,
                param -> null).showDialog();
        new UpdateDevDownloadDialog(main, DalterexSDK.getModule(UpdateService.class),
                Collections.singletonList(version), param -> null).showDialog();
        // Idling here lets the five show calls add their fragments before the recreate.
        ScreenStart.idle(0);

        controller.recreate();
        ScreenStart.idle(1000);
        List<Class<?>> shown = Arrays.asList(CameraListDialog.class, BottomSelectDialog.class,
                UpdateAppDialog.class, UpdateDevInstallDialog.class, UpdateDevDownloadDialog.class);
        List<String> left = new ArrayList<>();
        // Fragments of any other class are ignored. Only the five dialog classes count, matched by
        // exact class, not subclass.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (shown.contains(f.getClass())) {
                left.add(f.getClass().getSimpleName());
            }
        }
        assertEquals(Collections.emptyList(), left);
    }
}
