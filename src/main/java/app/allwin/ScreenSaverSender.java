/*
 * Sends a new screen-saver duration to the device, keeping the stored value in step with the
 * reply.
 */
package app.allwin;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.ApiResponse;

import app.api.ApiCaller;

/**
 * 屏保Sender。
 */
public class ScreenSaverSender extends AbsDevApiSender {

	@Override
	public ApiResponse setIntoScreenSaverDuration(Device device, int duration) {
		// The request carries no value of its own, so the duration is written into device.params
		// before sending. On any non-zero code the previous value is restored.
		final int oldValue = device.params.autoScreenSaverDuration;
		device.params.autoScreenSaverDuration = duration;
		ApiResponse resp = ApiCaller.send(device, AbsApi.Config_Device_ScreenLight);
		if (resp.code != 0) {
			device.params.autoScreenSaverDuration = oldValue;
		}
		return resp;
	}

}
