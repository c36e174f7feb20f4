/*
 * Setting router for NVT devices. Loading capabilities runs the base step, then the all-capability
 * query with one retry and the record-resolution capability query, and finally swaps option labels
 * for localized ones. Loading values sends the all-items query, retries once on failure, and
 * returns the last response.
 */
package app.nvt;

import android.content.Context;

import com.dalterex.app.core.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import app.api.ApiCaller;

public class NvtSettingRouter extends AbsDeviceSettingRouter
{
	
	public NvtSettingRouter(Context context) {
		super(context);
	}


	@Override
	public void loadingSettingCapability(Device device){
		super.loadingSettingCapability(device);
		DeviceParamInfo paramInfo = device.params;

		ApiResponse  cmdRst = ApiCaller.send(device, AbsApi.Config_All_Capability);
		if(!cmdRst.isSuccess()){//失败时重试一次
			// The retry's result is not checked, and neither failure stops the resolution query or
			// the label update.
			ApiCaller.send(device, AbsApi.Config_All_Capability);
		}

		ApiCaller.send(device, AbsApi.Config_Video_RecordResolution_Capability);
		updateLabels(device);

	}

	@Override
	public ApiResponse loadingSettingItems(Device device) {
		ApiResponse cmdRst =ApiCaller.send(device, AbsApi.Config_All_Items_Value);
		if(!cmdRst.isSuccess()){ // 有时候取不来; 尝试一下.
			cmdRst =ApiCaller.send(device, AbsApi.Config_All_Items_Value);
		}
		return cmdRst;
	}

	@Override
	public void updateLabels(Device device) {
		DeviceParamInfo paramInfo = device.params;
		//更新格式化类型标签
		if(paramInfo.formateTypeLabels!= null){
			// Format type labels are replaced with local arrays only when the device reports
			// exactly 2 or 3 entries; any other count keeps the device's labels.
			if(paramInfo.formateTypeLabels.length == 3)
				paramInfo.formateTypeLabels = mContext.getResources().getStringArray(R.array.app_format_type3);
			else if(paramInfo.formateTypeLabels.length == 2)
				paramInfo.formateTypeLabels = mContext.getResources().getStringArray(R.array.app_format_type2);
		}

		// Work mode labels start as the device's option values and become the localized array only
		// when the lengths match, for example 4 device modes and 4 local strings.
		paramInfo.devWorkModeLabels = paramInfo.devWorkModeOptions;
		String[] localDevMode = mContext.getResources().getStringArray(R.array.app_dev_workmode);
		if(paramInfo.devWorkModeLabels !=null && localDevMode.length == paramInfo.devWorkModeLabels.length) //数量一致时使用本地化标签
			paramInfo.devWorkModeLabels = localDevMode;
	}
}
