/*
 * Receives responses from the camera transport and hands each successful GpCmdMessage to a
 * GoPlusCmdHandlerHelper it owns, which updates the Device carried by the response. Separate
 * unplug events mark the SD card as removed. Model name and firmware queries are not answered and
 * return null.
 */
package camera.goplus;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import tortenia.com.GPCamLib.MsgObj;

import app.cmdinfo.GpCmdMessage;

import app.api.ApiHandler;

public class GoPlusMsgListener implements ApiHandler {

	/**
	 * One helper, and so one idle-record counter, serves every device this listener receives.
	 */
	public GoPlusCmdHandlerHelper helper;

	public GoPlusMsgListener() {
		helper = new GoPlusCmdHandlerHelper();
	}

	@Override
	public void handleUnplugEvent(Device dev, Object event, Object msg) {
		// Only an SD_UNPLUGIN mail paired with a successful message that has a payload changes
		// dev; every other combination returns with no effect.
		if (dev == null || msg == null || event == null) {
			return;
		}

		if ((event instanceof GoPlusMailMsg) && (msg instanceof GpCmdMessage)) {
			GpCmdMessage gmsg = (GpCmdMessage) msg;
			if (!gmsg.isSuccess())
				return;
			if( gmsg.msgObj == null ){
				return;
			}
			GoPlusMailMsg mail = (GoPlusMailMsg) event;
			switch (mail) {
			case SD_UNPLUGIN:
				dev.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
				break;

			default:
				break;
			}

		}
	}

	@Override
	public String getModelName(AbsApi api, Device dev) {
		return null;
	}

	@Override
	public void onMsgReceived(AbsApi api, ApiResponse resp) {
		// Only code 0 responses are dispatched; resp.device is cast to Device, so it must hold one.
		if ((resp instanceof GpCmdMessage) && resp.code == 0) {
			GpCmdMessage gmsg = (GpCmdMessage) resp;
			MsgObj msg = gmsg.msgObj;
			if(msg == null )
				return;
			Device dev = (Device) resp.device;
			helper.dispatchMsg(dev, msg);
		}
	}

	@Override
	public String getFirmwareInfo(AbsApi api, ApiRequest ver) {
		return null;
	}

}
