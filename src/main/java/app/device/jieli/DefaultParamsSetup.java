/*
 * Sets up a device's capabilities by running the base DeviceCapabilities constructor and then
 * switching zoom, recording and audio support on.
 */
package app.device.jieli;

import app.camera.capability.DeviceCapabilities;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * 设备默认设置的功能参数，默认操作功能
 */
public class DefaultParamsSetup extends DeviceCapabilities {

    public DefaultParamsSetup(Device device) {
        super(device);
        zoomSupported = true;
        recordingEnabled = true;
        audioEnabled = true;
    }

    /**
     * Each call builds a new instance from the given device.
     */
    public static DefaultParamsSetup create(Device device){
        DefaultParamsSetup defaultParamsSetup = new DefaultParamsSetup(device);
        return defaultParamsSetup;
    }
}
