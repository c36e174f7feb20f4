/*
 * Pass-through helpers: identity returns the detection info it receives unchanged, and
 * createConfig returns a new default DeviceConfig without reading the device.
 */
package app.allwin;

import com.dalterex.app.core.modules.camera.model.Device;

import app.config.DeviceConfig;
import app.detect.SocDetectInfo;

import app.transport.parser.HttpCallback;

public class DeviceHelper {

	public static final String PRODUCT_SPLIT = "@";

	public static SocDetectInfo identity(SocDetectInfo info, HttpCallback hcb) {
		return info;
	}

	public static DeviceConfig createConfig(Device dev) {
		return new DeviceConfig();
	}

}
