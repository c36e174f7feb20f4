/*
 * Turns device events and two status replies into updates on a Device, posting EventBus messages
 * along the way. onEvent casts eventType to its enum type and switches on it. A storage mount
 * triggers fresh queries through CameraService, an unplug marks the SD card as gone and ends
 * recording, and the emergency-recording begin and end events toggle isSensorRecOn. onResponse
 * stores the work mode from battery-status replies and hands SD card status replies to EventOps,
 * while buildParam sends an empty parameter for every api.
 */
package app.command.handler;

import org.greenrobot.eventbus.EventBus;
import app.command.parser.EventOps;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import java.util.Map;

public class EventCommandHandler extends BaseCommandHandler {


    public EventOps eventOps = new EventOps();


    public EventCommandHandler()
    {
    }


    @Override
    public void onEvent(Device device, Object eventType, Object arg) {
        switch ((HisiMailMsg) eventType) {
            case STORAGEMNG_MOUNTED:
                // Without a registered CameraService nothing happens on mount, not even the
                // EventBus post below.
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                if (cameraService != null) {
                    cameraService.cmdSender.sdcardPresentQuery(device);
                    cameraService.cmdSender.getMediaRecordStatus(device);
                    // isStarted is read right after the two queries are issued, and the message is
                    // posted only when recording is already marked as started.
                    if (device.recordInfo.isStarted) {
                        EventBus.getDefault().post(new CameraEBusMsg<>(264449, Boolean.TRUE));
                        return;
                    }
                    return;
                }
                return;
            case STORAGEMNG_DEV_UNPLUGED:
                device.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
                // A running recording is only marked as stopped; the EventBus message with FALSE
                // is posted only when no recording was running.
                if (device.recordInfo.isStarted) {
                    device.recordInfo.stoped();
                } else {
                    EventBus.getDefault().post(new CameraEBusMsg<>(589832, Boolean.FALSE));
                }
                return;
            case STATEMNG_START:
                device.recordInfo.started();
                return;
            case STATEMNG_EMR_BEGIN:
                device.recordInfo.isSensorRecOn = true;
                // The begin and end events post the same message code with TRUE and FALSE, after
                // isSensorRecOn is updated, so listeners see the flag already set.
                EventBus.getDefault().post(new CameraEBusMsg<>(264450, Boolean.TRUE));
                return;
            case STATEMNG_EMR_END:
                device.recordInfo.isSensorRecOn = false;
                EventBus.getDefault().post(new CameraEBusMsg<>(264450, Boolean.FALSE));
                return;
            default:
                return;
        }
    }

    @Override
    public void onResponse(AbsApi api, ApiResponse response) {
        if (response instanceof ApiJsonResponse && response.code == 0) {
            Map<String, String> map = ((ApiJsonResponse) response).values;
            if (map == null) {
                return;
            }
            Device device = (Device) response.device;
            switch (api) {
                case DEV_GET_BATTERY_STATUS:
                    // Reads values again from the response rather than through map; both refer to
                    // the same map, and a missing workmode key stores null.
                    device.status.workMode = ((ApiJsonResponse) response).values.get("workmode");
                    return;
                case DEV_SDCARD_STATUS_QUERY:
                    eventOps.parseSdcardStatus(device, map);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public String buildParam(AbsApi api, ApiRequest logger) {
        // No api takes a parameter from this handler.
        switch (api) {
            default:
                return "";
        }
    }


}
