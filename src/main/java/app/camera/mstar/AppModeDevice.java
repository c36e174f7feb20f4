/*
 * Derives a device's capability flags from its sp value, its model and the current app mode:
 * recording, zoom and audio start enabled, then features are turned off or on for each mode.
 */
package app.camera.mstar;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.capability.DeviceCapabilities;
import app.util.StringUtils;

public class AppModeDevice extends DeviceCapabilities{

	public AppModeDevice(Device d) {
		super(d);
		recordingEnabled = true;
		zoomSupported = true;
		audioEnabled = true;
		
		if (!StringUtils.isEmpty(d.sp) && d.sp.equals("HALO")) {
			audioEnabled = false;
		}
		if (DalterexSDK.appMode == AppMode.onreal) {
			recordingEnabled = false;
			zoomSupported = false;
			if (!StringUtils.isEmpty(d.model) && d.model.toUpperCase().startsWith("MK")) {
				captureSupported = false;
				wdrSupported = false;
			}
		} else if (DalterexSDK.appMode == AppMode.papago) {
			exposureSupported = true;
			motionCheckSupported = false;
			autoPowerOffSupported =false;
		}
	}

	@Override
	public boolean isSnapshotSupported() {
		// Snapshots are reported only for this one sp value, and only when an edog model is set.
		if("ROADRAY".equals(this.device.sp)){
			return !StringUtils.isEmpty(device.edogModel);
		}
		return false;
	}
}
