/*
 * Declares that this device family supports digital zoom, time-lapse, and switching audio and
 * video recording on and off, on top of the base capabilities.
 */
package app.allwin;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * 设备能力。
 */
public class DeviceCapabilities extends app.camera.capability.DeviceCapabilities {

	public DeviceCapabilities(Device device) {
		super(device);
		this.zoomSupported = true; // 是否支持电子缩放
		this.timelapseSupported = true; // 是否支持延时摄影
		this.audioEnabled = true; // 是否支持关闭、开启 录音
		this.recordingEnabled = true; // 是否支持关闭、开启 录影
	}

}
