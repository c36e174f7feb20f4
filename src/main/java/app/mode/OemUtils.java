package app.mode;

import android.text.TextUtils;
import android.util.Pair;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class OemUtils {
    public static final String TAG = "OemUtils";

    /**
     * The device is not consulted; every caller gets the 4..22 range.
     */
    public static Pair<Integer, Integer> getDefaultFrameLimits(Device device) {
        return Pair.create(4, 22);
    }

    /**
     * @return a pair of lower and upper limits, depending on the app mode
     */
    public static Pair<Integer, Integer> getFrameLimits(Device device) {
        // The three listed modes cap the upper limit at 12; all other modes get 8..22.
        if (isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
            return Pair.create(8, 12);
        }

        return Pair.create(8, 22);
    }

    /**
     * Detect gomoto or gomotoplus builds.
     *
     * @param device device to check
     * @return true if the app runs as gomoto or gomotoplus
     */
    public static boolean isGomotoFamily(Device device) {
        // Decided by the app mode alone; the device argument is not read.
        return isAppMode(AppMode.gomoto, AppMode.gomotoplus);
    }

    /**
     * CGI is used when the device switch is on, the device type is not 1, 7 or 8
     * and the sp is neither BOTAI nor Yeestek.
     *
     * @param camera device to check
     * @return true if CGI is supported
     */
    public static boolean supportsCgi(Device camera) {

        // All five conditions must hold. The sp comparisons ignore case, and a null sp passes both
        // of them.
        if (camera.params.cgiSwitch
                && camera.devType != 1
                && camera.devType != 7
                && camera.devType != 8
                && !"BOTAI".equalsIgnoreCase(camera.sp)
                && !"Yeestek".equalsIgnoreCase(camera.sp)
        ) {
            return true;
        }
        return false;

    }

    /**
     * Whether the landscape player shows the GPS track map beside the video; follows the app's
     * map feature switch.
     */
    public static boolean isLandscapeMapEnabled() {
        return app.core.AppCore.getInstance().configHelper.offlineMapConfig.isEnabled();
    }

    public static boolean isOnrealMode() {
        return isAppMode(AppMode.onreal);
    }

    public static boolean isAppMode(AppMode... modes) {
        // A null or empty list matches nothing rather than every mode.
        if (modes == null || modes.length == 0) {
            return false;
        }

        for (AppMode mode : modes) {
            if (DalterexSDK.appMode == mode) {
                return true;
            }
        }
        return false;
    }

    public static boolean isModelIn(Device device, String... models) {
        // A null device, an empty model or no candidates yields false; matching ignores case.
        if (device == null || TextUtils.isEmpty(device.model) || models == null || models.length == 0) {
            return false;
        }

        for (String model : models) {
            if (model.equalsIgnoreCase(device.model)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlatformIn(Device device, String... platforms) {
        // Same rules as isModelIn, applied to the device's sp field.
        if (device == null || TextUtils.isEmpty(device.sp) || platforms == null || platforms.length == 0) {
            return false;
        }

        for (String platform : platforms) {
            if (platform.equalsIgnoreCase(device.sp)) {
                return true;
            }
        }
        return false;
    }
}
