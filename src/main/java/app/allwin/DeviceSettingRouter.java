/*
 * Loads this family's setting values and capabilities through ApiCaller, retrying each request
 * once when the first attempt fails.
 */
package app.allwin;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import app.api.ApiCaller;

/**
 * AllWin设备设置路由。
 */
public class DeviceSettingRouter extends AbsDeviceSettingRouter {

	public DeviceSettingRouter(Context context) {
		super(context);
	}

	@Override
	public void updateLabels(Device device) {

	}

	@Override
	public ApiResponse loadingSettingItems(Device dev) {
		ApiResponse resp = ApiCaller.send(dev, AbsApi.Config_All_Items_Value);
		if (resp.isSuccess() != true) {
			resp = ApiCaller.send(dev, AbsApi.Config_All_Items_Value);
		}
		return resp;
	}
	
	@Override
	public void loadingSettingCapability(Device device) {
		// Runs the base capability loading first, then this request, then updateLabels, which does
		// nothing here.
		super.loadingSettingCapability(device);
		// 失败时重试一次
		if (!ApiCaller.send(device, AbsApi.Config_All_Capability).isSuccess()) {
			ApiCaller.send(device, AbsApi.Config_All_Capability);
		}
		updateLabels(device);
	}
}
