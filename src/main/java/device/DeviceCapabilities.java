package device;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCap;

/**
 * GPS checks made while downloading files.
 */
public class DeviceCapabilities {

    /**
     * A device with GPS whose videos carry the track, so a downloaded video without a track file
     * can have its GPS data parsed out. Null (no device connected) is no.
     */
    public static boolean isGpsTrackDevice(Device device) {
        return device != null && device.capacity.gps > DeviceCap.GPS_UNSUPPORT;
    }
}
