/*
 * Passes device status responses to the shared helper when the response has code 0 and values:
 * version, both batteries, real-time GPS position and SD card state. No status request takes a
 * parameter.
 */
package app.devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;

import app.core.AppCore;

import java.util.Map;

public class DeviceStatusCmdHandler extends BaseCmdHandler {

    @Override
    public void handleResponse(AbsApi api, ApiResponse apiResponse) {
        if (apiResponse.code == 0) {

            Map<String, String> response = apiResponse.values;
            if (response != null) {

                Device device = (Device) apiResponse.device;

                switch (api) {
                    case DEV_GET_VERSION:
                        getApiImpl(device).updateDeviceInfo(device, response);
                        break;
                    case DEV_GET_BATTERY_STATUS:
                        // Battery responses are dropped unless the app's battery config is
                        // enabled; this is checked on every response.
                        if (AppCore.getInstance().configHelper.batteryConfig.isEnabled()) {
                            getApiImpl(device).updateBattery1Status(device, response);
                        }
                        break;
                    case DEV_GET_BATTERY2_STATUS:
                        if (AppCore.getInstance().configHelper.batteryConfig.isEnabled()) {
                            getApiImpl(device).updateBattery2Status(device, response);
                        }
                        break;
                    case DEV_GET_REALTIME_GPS_POS:
                        // The GPS update also gets the whole response object, not only its value
                        // map.
                        getApiImpl(device).updateRealtimeGps(device, response, apiResponse);
                        break;
                    // Both SD card query variants share one update.
                    case DEV_SDCARD_STATUS_QUERY:
                    case DEV_SDCARD_STATUS_QUERY1:
                        getApiImpl(device).updateSdcardStatus(device, response);
                        break;

                }
            }
        }
    }

    @Override
    public void afterRequest(Device device, Object data, Object exeCallBackImpl) {
    }

    @Override
    public String buildRequestParam(AbsApi api, ApiRequest request) {
        String param = "";
        Device device = (Device) request.device;
        switch (api) {
            default:
                break;
        }
        // The switch has only a default branch, so every api gets an empty string.
        return param;
    }
}
