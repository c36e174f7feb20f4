/*
 * Fills in DeviceCapabilities flags for one device: audio on and timelapse off always, recording
 * and zoom on for three app modes or an sp of "FH"; create just calls the constructor.
 */
package app.jieli;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.capability.DeviceCapabilities;
import app.util.StringUtils;

public class DeviceCapabilityConfig extends DeviceCapabilities {

    public DeviceCapabilityConfig(Device device) {
        super(device);

        audioEnabled = true;
        timelapseSupported = false;

        if(DalterexSDK.appMode == AppMode.honourrobot ||
            DalterexSDK.appMode == AppMode.peztio ||
            DalterexSDK.appMode == AppMode.hpmizhi ||
            (!StringUtils.isEmpty(device.sp) && device.sp.equals("FH"))) {
            recordingEnabled = true;
            zoomSupported = true;

            // lingjing is not one of the three modes above, so this branch only takes effect for
            // an "FH" device.
            if(DalterexSDK.appMode == AppMode.lingjing) {
                zoomSupported = false;
            }
        }
    }


    public static DeviceCapabilityConfig create(Device device) {
        return new DeviceCapabilityConfig(device);
    }
}
