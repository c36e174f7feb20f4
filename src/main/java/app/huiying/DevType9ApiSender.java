package app.huiying;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.ApiResponse;

import org.greenrobot.eventbus.EventBus;

import app.api.ApiCaller;
import app.bytes.ThreadUtils;
import app.util.StringUtils;

/**
 * Api sender of the Huiying family (devType 9). Its commands (app.api.ApiCommandMap) carry the
 * value at their end ("301&param=...&value="), so the requests that need one pass it along;
 * everything else goes the common way of AbsDevApiSender.
 */
public class DevType9ApiSender extends AbsDevApiSender {

    /**
     * Sends "&value=1" to start and "&value=0" to stop; a failed first attempt is retried once
     * after 3 s. recordInfo follows only what the device confirmed.
     */
    @Override
    public ApiResponse setMediaRecordStatus(Device device, boolean isStart) {
        String value = "&value=" + (isStart ? 1 : 0);
        ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Media_Video_SetRecordStatus, value);
        if (!response.isSuccess()) {
            ThreadUtils.sleep(1000L * 3);
            response = ApiCaller.callWithParam(device, AbsApi.Media_Video_SetRecordStatus, value);
        }
        if (response.isSuccess()) {
            if (isStart) {
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }
        return response;
    }

    /**
     * The access point's name and password go together as "ssid:password", the form the device
     * reports them in; the part not being changed keeps the device's current value. On success
     * the device keeps the new pair.
     */
    @Override
    public ApiResponse setDeviceAccount(Device device, String newAccountName, String newPassword, boolean isWifi) {
        String ssid = StringUtils.isEmpty(newAccountName) ? device.ssid : newAccountName;
        String password = StringUtils.isEmpty(newPassword) ? device.wifiPwd : newPassword;
        ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Manage_Wifi_Name_And_Password,
                ssid + ":" + password);
        if (response.isSuccess()) {
            device.ssid = ssid;
            device.wifiPwd = password;
        }
        return response;
    }

    /**
     * The format command takes no value (the device has one card). Recording is stopped first;
     * on success the card figures are refreshed and the format is announced.
     */
    @Override
    public ApiResponse setDeviceSdcardFormat(Device device, int index) {
        setMediaRecordStatus(device, false);
        ApiResponse response = ApiCaller.call(device, AbsApi.Manage_Sdcard_Format);
        if (response.isSuccess()) {
            device.params.sdUsed = 0;
            sdcardPresentQuery(device);
            EventBus.getDefault().post(new CameraEBusMsg<>(263169, device));
        }
        return response;
    }
}
