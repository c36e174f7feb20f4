/*
 * Sets capability flags from the app mode: pasens and papago turn recording and zoom on, other
 * modes turn both off, and papago also turns exposure on while other modes leave it untouched.
 * Timelapse and audio report true in every mode.
 */
package app.camera.device;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.capability.DeviceCapabilities;

public class DeviceFeatures extends DeviceCapabilities {
    public DeviceFeatures(Device device) {
        super(device);
        if (DalterexSDK.appMode == AppMode.pasens || DalterexSDK.appMode == AppMode.papago) {
            this.recordingEnabled = true;
            this.zoomSupported = true;
        } else {
            this.recordingEnabled = false;
            this.zoomSupported = false;
        }
        if (DalterexSDK.appMode == AppMode.papago) {
            this.exposureSupported = true;
        }
    }

    @Override
    public boolean isTimelapseSupported() {
        return true;
    }

    @Override
    public boolean isAudioEnabled() {
        return true;
    }
}
