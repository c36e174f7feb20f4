/*
 * Handles basic device commands. Responses with code 0 and values go to the shared helper for
 * capabilities, base info and mailbox status, or are stored as the model id. Requests get a
 * timestamp or a disconnect parameter.
 */
package app.devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;

import app.util.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class BasicCmdHandler extends BaseCmdHandler {


    @Override
    public void handleResponse(AbsApi api, ApiResponse apiResponse) {
        if (apiResponse.code == 0) {

            Map<String, String> rspMsg = apiResponse.values;
            if (rspMsg != null) {

                Device device = (Device) apiResponse.device;
                switch (api) {
                    case Basic_Device_GetCapability:
                        getApiImpl(device).updateCapability(device, rspMsg);
                        break;
                    case Basic_Device_GetBaseinfo:
                        getApiImpl(device).applyDeviceInfo(device, rspMsg);
                        break;
                    case Basic_GetModel:
                        // The lookup key is lowercased to "camera.menu.devicetype"; a missing or
                        // empty value keeps the previous id.
                        String modelStr = rspMsg.get("Camera.Menu.DeviceType".toLowerCase());
                        if (!StringUtils.isEmpty(modelStr)) {
                            device.mstarDeviceid = modelStr;
                        }
                        break;
                    // Both mailbox variants carry record status and share one update.
                    case Basic_Msg_MailBox_2:
                    case Basic_Msg_MailBox:
                        getApiImpl(device).updateRecordStatus(device, rspMsg);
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
            case Basic_Device_SetDate:
                Calendar mCalendar = new GregorianCalendar();
                // Calendar fields 1, 2, 5, 11, 12 and 13 are year, month, day, hour of day, minute
                // and second. Month is zero-based, hence the +1, so January prints as "01"; the
                // fields are joined with "$", and Locale.US keeps the digits ASCII.
                param = String.format(Locale.US, "%04d$%02d$%02d$%02d$%02d$%02d", mCalendar.get(1), mCalendar.get(2) + 1, mCalendar.get(5), mCalendar.get(11), mCalendar.get(12), mCalendar.get(13));
                break;
            case Basic_User_Disconnect:
                // Sent as the caller's string, unchanged.
                param = (String) request.arg;
                break;
        }
        return param;
    }
}
