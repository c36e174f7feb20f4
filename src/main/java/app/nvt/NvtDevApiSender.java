/*
 * Overrides three device API calls to add follow-up work on the device. After a successful SD card
 * format, it zeroes the cached used space, rereads base info and card presence, then posts an
 * event. The power-off setter writes the new value into the device params before sending, and
 * rolls it back on a nonzero code. SD card selection replaces the code of XML replies with their
 * parsed status.
 */
package app.nvt;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import app.api.ApiCaller;
import org.greenrobot.eventbus.EventBus;

public class NvtDevApiSender extends AbsDevApiSender
{
    @Override
    public ApiResponse setDeviceSdcardFormat(Device device, int sdcard)
    {
        ApiResponse response = ApiCaller.sendWithArg(device, AbsApi.Manage_Sdcard_Format, sdcard);
        if (response.isSuccess())
        {
            //根据返回值刷新参数
            device.params.sdUsed = 0;
            //重新读取参数配置
            getDeviceBaseinfo(device);
            //读取sdcard信息
            sdcardPresentQuery(device);

            EventBus.getDefault().post(new CameraEBusMsg(263169, device));
        }

        return response;
    }

    @Override
    public ApiResponse setAutoPowerOffDuration(Device device, int value)
    {
        // The API call reads the value from device.params, so it is written before sending and the
        // old one is kept for rollback.
        int oldvalue = device.params.autoPowerOffDuration;
        device.params.autoPowerOffDuration = value;
        ApiResponse result = ApiCaller.send(device, AbsApi.Config_autoPowerOffDuration);
        //恢复设置
        if(result.code != 0){
            device.params.autoPowerOffDuration = oldvalue;
        }
        return result;

    }

    @Override
    public ApiResponse setSelectSdCard(Device device, int index){
        ApiResponse response = super.setSelectSdCard(device, index);
        if(response instanceof XmlResponse){
            // The generic code is replaced by the status parsed from the XML body; non-XML
            // responses pass through unchanged.
            response.code = (int)NvtUtils.getStatus((XmlResponse) response);
        }
        return response;
    }
}
