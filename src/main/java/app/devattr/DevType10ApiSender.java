package app.devattr;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.ApiResponse;

import app.api.ApiCaller;

/**
 * Api sender of the device-attribute family (devType 10): HTTP /app/... paths that carry their
 * value at the end ("setwifi?wifissid="). Requests that need a value pass it; the rest go the
 * common way of AbsDevApiSender.
 */
public class DevType10ApiSender extends AbsDevApiSender {

    /**
     * isWifi true changes the access point's name, false its password; the Wi-Fi restarts once
     * the change is accepted, and the change's own response is returned.
     */
    @Override
    public ApiResponse setDeviceAccount(Device device, String newAccountName, String newPassword, boolean isWifi) {
        ApiResponse response = isWifi
                ? ApiCaller.callWithParam(device, AbsApi.Manage_Wifi_Name, newAccountName)
                : ApiCaller.callWithParam(device, AbsApi.Manage_Wifi_Password, newPassword);
        if (response.isSuccess()) {
            ApiCaller.call(device, AbsApi.Manage_Reboot_Wifi);
        }
        return response;
    }
}
