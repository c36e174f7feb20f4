package app.device;

import com.dalterex.app.core.modules.camera.model.Device;

import app.mode.OemUtils;

/**
 * Checks on a device that the live preview needs.
 */
public class DeviceUtils {

    /**
     * Whether the camera stops recording while its preview streams, so a running recording must
     * be stopped before and restored after: the Gomoto family does (CameraService likewise marks
     * its recording for restoring when it goes back to the preview).
     */
    public static boolean stopsRecordOnPreview(Device dev) {
        return OemUtils.isGomotoFamily(dev);
    }
}
