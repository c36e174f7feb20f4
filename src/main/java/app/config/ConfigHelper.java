package app.config;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;
import java.util.WeakHashMap;

import app.camera.capability.DeviceCapabilities;
import capability.CameraCapability;

/**
 * The feature switches of the app mode, and the per-device capability objects. AppCore makes it
 * and calls init with the picked mode.
 */
public class ConfigHelper {

    /**
     * One on/off switch.
     */
    public static class Feature {
        public boolean enabled;

        public Feature(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isSupported() {
            return enabled;
        }
    }

    public static class DeviceSwitches {
        public boolean parkSupported = true;

        public boolean isParkSupported() {
            return parkSupported;
        }
    }

    public static class FeatureSwitches {
        public boolean speedEditEnabled = true;
        public boolean sportWatermarkEnabled = true;

        public boolean isSpeedEditEnabled() {
            return speedEditEnabled;
        }

        public boolean isSportWatermarkEnabled() {
            return sportWatermarkEnabled;
        }
    }

    public static class PlayerSwitches {
        public boolean speedEnabled = true;
        public boolean scaleEnabled = true;

        public boolean isSpeedEnabled() {
            return speedEnabled;
        }

        public boolean isScaleEnabled() {
            return scaleEnabled;
        }
    }

    /**
     * What the screens offer for one device. A driving recorder records all the time, reports its
     * record state and can lock the current clip; a sport camera records on demand only.
     */
    public static class DeviceFunctions {
        public boolean recordFunction;
        public boolean hasLockFunction;
        public boolean recordStatus;
        /** files on the camera may be deleted from the app; every family's router can */
        public boolean deleteFunction;

        public DeviceFunctions(Device device) {
            boolean recorder = device == null || device.useType == Device.DRIVING_RECORD;
            recordFunction = true;
            deleteFunction = true;
            hasLockFunction = recorder;
            recordStatus = recorder;
        }

        public boolean hasRecordFunction() {
            return recordFunction;
        }

        public boolean supportsRecordStatus() {
            return recordStatus;
        }

        public boolean supportsDelete() {
            return deleteFunction;
        }
    }

    /**
     * The live stream of a device: whether recording may be switched while it plays.
     */
    public static class RealtimeStream {
        public boolean controlRecord;

        public RealtimeStream(Device device) {
            controlRecord = new DeviceFunctions(device).hasRecordFunction();
        }

        public boolean canControlRecord() {
            return controlRecord;
        }
    }

    /** parsing of the device info reply */
    public final Feature ops = new Feature(true);
    /** battery events of the camera */
    public final Feature batteryHelper = new Feature(false);
    /** battery state of the camera */
    public final Feature batteryConfig = new Feature(false);
    public final Feature offlineMapConfig = new Feature(true);
    /** downloaded .ts videos are converted to mp4 */
    public final Feature videoConvert = new Feature(true);
    public final DeviceSwitches deviceConfig = new DeviceSwitches();
    public final FeatureSwitches featureConfig = new FeatureSwitches();
    public final PlayerSwitches playerConfig = new PlayerSwitches();

    private final Map<Device, DeviceCapabilities> capabilities = new WeakHashMap<>();
    private final Map<Device, CameraCapability> cameraCapabilities = new WeakHashMap<>();

    /**
     * Sets the switches of the mode: the battery ones follow the mode's battery type.
     */
    public void init(AppMode mode) {
        boolean battery = mode != null && mode.batteryType != 0;
        batteryHelper.enabled = battery;
        batteryConfig.enabled = battery;
    }

    /**
     * The same object for the same device, so flags written into it stay.
     */
    public synchronized DeviceCapabilities getCapabilities(Device device) {
        DeviceCapabilities caps = capabilities.get(device);
        if (caps == null) {
            caps = new DeviceCapabilities(device);
            capabilities.put(device, caps);
        }
        return caps;
    }

    public synchronized CameraCapability getCapability(Device device) {
        CameraCapability caps = cameraCapabilities.get(device);
        if (caps == null) {
            caps = new CameraCapability(device);
            cameraCapabilities.put(device, caps);
        }
        return caps;
    }

    public DeviceFunctions getConfig(Device device) {
        return new DeviceFunctions(device);
    }

    public DeviceFunctions getDeviceConfig(Device device) {
        return new DeviceFunctions(device);
    }

    public RealtimeStream getRealtimeStream(Device device) {
        return new RealtimeStream(device);
    }
}
