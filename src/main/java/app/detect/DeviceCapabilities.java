package app.detect;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCap;

/**
 * Where a device keeps the GPS track of its videos, read from the gps flag it reports
 * (DeviceCap.gps, see SocUtils.parseCapability) and its family (devApiType).
 */
public class DeviceCapabilities {

    /**
     * The device reported a GPS level above GPS_UNSUPPORT; unknown (-1) and null count as no.
     */
    public static boolean supportsGps(Device dev) {
        return dev != null && dev.capacity.gps > DeviceCap.GPS_UNSUPPORT;
    }

    /**
     * NVT, MStar and the attr family (types 1, 2 and 10) write a track text file per video under
     * a GPS folder that can be downloaded.
     */
    public static boolean supportsTrackFile(Device dev) {
        return supportsGps(dev)
                && (dev.devApiType == 1 || dev.devApiType == 2 || dev.devApiType == 10);
    }

    /**
     * The track is only inside the video itself.
     */
    public static boolean supportsVideoGps(Device dev) {
        return supportsGps(dev) && !supportsTrackFile(dev);
    }

    /**
     * The video can be read over HTTP to parse its GPS data; GoPlus (7) and Nello (5) serve no
     * files over HTTP.
     */
    public static boolean supportsHttpGpsParse(Device dev) {
        return supportsGps(dev) && dev.devApiType != 5 && dev.devApiType != 7;
    }

    /**
     * MStar devices keep one GPS file per day (/SD/GPS/), which a day track reads.
     */
    public static boolean isDayTrackSupported(Device dev) {
        return supportsGps(dev) && dev.devApiType == 2;
    }
}
