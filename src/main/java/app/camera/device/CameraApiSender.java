/*
 * Sends Wi-Fi account and recording commands to a camera through ApiCaller, overriding the base
 * AbsDevApiSender behaviour. setDeviceAccount checks its input by app mode, sends one Wi-Fi
 * request and, only if that succeeds, a Wi-Fi reboot. setMediaRecordStatus queries the record
 * state first and hands off to the base class only when the requested state differs.
 */
package app.camera.device;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.ApiResponse;

import app.bytes.Logger;
import app.util.StringUtils;
import app.api.ApiCaller;

import org.json.JSONObject;

public class CameraApiSender extends AbsDevApiSender {
    public final String senderName = "HisiDevApiSender";

    @Override
    public ApiResponse setDeviceAccount(Device device, String username, String password, boolean wifiNameOrPasswd) {
        ApiResponse ret;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
        } catch (Exception e) {
            Logger.warn(senderName, e.toString());
        }
        // In pasens mode both name and password must be non-empty and go out together in one
        // request; otherwise a -1 response returns before anything is sent.
        if (DalterexSDK.appMode == AppMode.pasens) {
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                return new ApiResponse(-1);
            }
            ret = ApiCaller.sendWithArgs(device, AbsApi.Manage_Wifi_Name_And_Password,jsonObject);
        }else{
            // Other modes send one field: true selects the name and false the password, and only
            // the selected value has to be non-empty.
            if ((wifiNameOrPasswd && StringUtils.isEmpty(username)) || (!wifiNameOrPasswd && StringUtils.isEmpty(password))) {
                return new ApiResponse(-1);
            }
            ret = ApiCaller.sendWithArgs(device, wifiNameOrPasswd ? AbsApi.Manage_Wifi_Name : AbsApi.Manage_Wifi_Password,jsonObject);
        }
        if (ret.isSuccess()) {
            // The reboot response replaces the successful set response, so the caller sees the
            // reboot result.
            ret = ApiCaller.send(device, AbsApi.Manage_Reboot_Wifi);
        }
        return ret;
    }

    @Override
    public ApiResponse setMediaRecordStatus(Device device, boolean isStartOrStop) {
        getMediaRecordStatus(device);
        if (isStartOrStop != device.recordInfo.isStarted) {
            return super.setMediaRecordStatus(device, isStartOrStop);
        } else {
            return new ApiResponse();
        }
    }

    @Override
    public ApiResponse getMediaRecordStatus(Device device) {
        ApiResponse ret = ApiCaller.send(device,AbsApi.Media_Work_GetWorkModeState);
        return ret;
    }
}
