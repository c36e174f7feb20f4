/*
 * Turns device notifications and status-query replies into Device state changes and EventBus
 * posts. onEvent maps each NvtMailMsg to an update of recordInfo, params or status, to a
 * CameraEBusMsg identified by a numeric code, or to both. onResponse fills in stream URLs, battery
 * values, version, update URLs, the GPS plug-in state and the SD card state from successful XML
 * replies. Battery updates on both paths happen only when the battery helper reports support.
 * Subscribers must match the numeric codes posted here.
 */
package app.handler;

import app.camera.filelist.InfoParser;
import app.core.AppCore;
import gps.GpsFix;
import app.location.FixFilter;
import app.nvt.NvtUtils;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class EventHandler2 extends AbstractCmdHandler {
    public InfoParser infoParser = null;

    public EventHandler2() {
        infoParser = new InfoParser();
    }

    @Override
    public void onEvent(Device srcData, Object event, Object data) {
        // event must be an NvtMailMsg. For the GPS and battery messages, data is cast to
        // JSONObject without a type check.
        NvtMailMsg msg = (NvtMailMsg) event;
        // Becomes 1 only when a GNRMC fix is valid and FixFilter accepts it.
        int isValid = 0;
        switch (msg) {
            case WIFIAPP_RET_MOVIE_FULL:
                // These three messages post the device on the bus and change no state.
                EventBus.getDefault().post(new CameraEBusMsg<>(589827, srcData));
                break;
            case WIFIAPP_RET_MOVIE_WR_ERROR:
                EventBus.getDefault().post(new CameraEBusMsg<>(589828, srcData));
                break;
            case WIFIAPP_RET_MOVIE_SLOW:
                EventBus.getDefault().post(new CameraEBusMsg<>(589829, srcData));
                break;
            case REC_STARTED:
                // Record start and stop only update recordInfo and post nothing.
                srcData.recordInfo.started();
                break;
            case REC_STOPPED:
                srcData.recordInfo.stoped();
                break;
            case SENSOR_REC_STARTED:
                // Sensor recording keeps its own flag and posts the new value as a Boolean.
                srcData.recordInfo.isSensorRecOn = true;
                EventBus.getDefault().post(new CameraEBusMsg<>(264450, true));
                break;
            case SENSOR_REC_STOPPED:
                srcData.recordInfo.isSensorRecOn = false;
                EventBus.getDefault().post(new CameraEBusMsg<>(264450, false));
                break;
            case WIFIAPP_RET_MIC_ON:
                // The mic state is mirrored as 1 or 0 into params.voiceMicrophone, the same field
                // ConfigHandler appends when it sets the microphone.
                srcData.params.voiceMicrophone = 1;
                EventBus.getDefault().post(new CameraEBusMsg<>(589830, true));
                break;
            case WIFIAPP_RET_MIC_OFF:
                srcData.params.voiceMicrophone = 0;
                EventBus.getDefault().post(new CameraEBusMsg<>(589830, false));
                break;
            case OTHER_USER_LOGIN:
                EventBus.getDefault().post(new CameraEBusMsg<>(264193, srcData));
                break;
            case WIFIAPP_RET_BATTERY_LOW:
                // Status 4 is set and posted only when battery support is reported; otherwise the
                // event is dropped.
                if (AppCore.getInstance().configHelper.batteryHelper.isSupported()) {
                    srcData.status.setBatteryStatus(4);
                    EventBus.getDefault().post(new CameraEBusMsg<>(264452, srcData));
                }
                break;
            case WIFIAPP_GPS_PLUGIN_STATUS:
                // A missing key gives -1. Only 1 counts as plugged in and maps to gpsStatus 6;
                // anything else maps to -1. The result is posted in either case.
                long gpsPlugin = ((JSONObject) data).optLong("status", -1);
                if (gpsPlugin == 1)
                    srcData.status.gpsStatus = 6;
                else srcData.status.gpsStatus = -1;
                EventBus.getDefault().post(new CameraEBusMsg<>(589831, srcData.status.gpsStatus));
                break;
            case WIFIAPP_GPS_GNRMC:
                GpsFix bestFix = new GpsFix(((JSONObject) data).optString("gnrmc"));
                if (bestFix.isValid() && FixFilter.accept(bestFix)) {
                    isValid = 1;
                }
                // The change is posted with the whole fix before gpsStatus is overwritten, so it
                // is announced once per change. The fix itself is posted only when it is valid and
                // accepted.
                if (srcData.status.gpsStatus != bestFix.gpsStatus) {
                    EventBus.getDefault().post(new CameraEBusMsg<>(265731, bestFix));
                }
                srcData.status.gpsStatus = bestFix.gpsStatus;
                if (isValid != 0) {
                    EventBus.getDefault().post(new CameraEBusMsg<>(265729, bestFix));
                }
                break;
            case WIFIAPP_BATTERY_STATUS:
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    int charging = jsonObject.optInt("status", -1);
                    // -1 means the key was missing or not a number. The status is set and posted
                    // only when it differs from the stored one, so repeated values post nothing.
                    if (charging != -1) {
                        if (srcData.status.getBatteryStatus() != charging) {
                            srcData.status.setBatteryStatus(charging);
                            EventBus.getDefault().post(new CameraEBusMsg<>(264453, srcData.status.getBatteryStatus()));
                        }
                    }
                }
                break;
            case WIFIAPP_BATTERY_VALUE:
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    int electricityValue = jsonObject.optInt("status", -1);
                    // The boolean returned by setBatteryCapactiy decides whether anything is
                    // posted; a missing key passes -1 to it.
                    if (srcData.status.setBatteryCapactiy(electricityValue)) {
                        EventBus.getDefault().post(new CameraEBusMsg<>(264454, srcData.status.batteryCapactiy));
                    }
                }
                break;
            case WIFIAPP_RET_POWER_OFF:
                // Power-off and disconnect only post the device on the bus.
                EventBus.getDefault().post(new CameraEBusMsg<>(262145, srcData));
                break;
            case WIFIAPP_RET_DISCONNET:
                EventBus.getDefault().post(new CameraEBusMsg<>(262658, srcData));
                break;
        }
    }

    @Override
    public void onResponse(AbsApi api, ApiResponse rsp) {
        if (rsp instanceof XmlResponse) {
            XmlResponse docRsp = (XmlResponse) rsp;
            if (rsp.code == 0) {
                if (docRsp.document == null) {
                    return;
                }
                // rsp.device must be a Device, because the switch below reads and writes its
                // fields.
                Device device = (Device) rsp.device;
                DeviceParamInfo paramInfo = device.params;
                switch (api) {
                    case Media_Video_GetStreamUrl:
                        // Both live-view links are stored exactly as getElementText returns them,
                        // with no check.
                        String liveViewLink = NvtUtils.getElementText(docRsp, "MovieLiveViewLink");
                        device.streamLiveUrl = liveViewLink;
                        String photoLink = NvtUtils.getElementText(docRsp, "PhotoLiveViewLink");
                        device.photoLiveUrl = photoLink;
                        break;
                    case DEV_GET_BATTERY_STATUS:
                        if (AppCore.getInstance().configHelper.batteryHelper.isSupported()) {
                            // Values are stored only when the reply status is 0; unlike the event
                            // path, nothing is posted.
                            int status = (int) NvtUtils.getStatus(docRsp);
                            if (status == 0)
                                device.status.setBatteryStatus((int) NvtUtils.getValue(docRsp));
                        }
                        break;
                    case DEV_GET_BATTERY_VALUE:
                        if (AppCore.getInstance().configHelper.batteryHelper.isSupported()) {
                            int status = (int) NvtUtils.getStatus(docRsp);
                            if (status == 0)
                                device.status.setBatteryCapactiy((int) NvtUtils.getValue(docRsp));
                        }
                        break;
                    case DEV_GET_VERSION:
                        device.version = NvtUtils.getStringValue(docRsp);
                        break;
                    case DEV_QUERY_UPDATE_UPLOAD_URL:
                        device.updateUrlAction = NvtUtils.getStringValue(docRsp);
                        break;
                    case DEV_QUERY_GPS_PLUGIN_STATUS:
                        // This uses the same mapping as the plug-in event (1 gives 6, anything
                        // else gives -1) but posts nothing.
                        long gpsPlugin = NvtUtils.getValue(docRsp);
                        if (gpsPlugin == 1)
                            device.status.gpsStatus = 6;
                        else device.status.gpsStatus = -1;
                        break;
                    case DEV_SDCARD_STATUS_QUERY:
                        int gpsStatus = (int) NvtUtils.getValue(docRsp);
                        if (DalterexSDK.appMode == AppMode.looking) {
                            // In looking mode the value packs two fields: the low four bits and
                            // the bits above them. For example, 0x21 gives low 1 and state 2, so
                            // sdcardState becomes 9. Low 0 and low 2 ignore the state, and
                            // combinations not listed leave sdcardState unchanged.
                            int low = gpsStatus & 0x0f;
                            int state = gpsStatus >> 4;
                            if (low == 0) {
                                device.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
                            } else if (low == 2) {
                                device.status.sdcardState = 10;
                            } else if (low == 1) {
                                if (state == 1) {
                                    device.status.sdcardState = 11;
                                } else if (state == 2) {
                                    device.status.sdcardState = 9;
                                }
                            }
                        } else {
                            // Other app modes read the value as a whole: exactly 1 gives 0, and
                            // anything else gives 99.
                            device.status.sdcardState = NvtUtils.getValue(docRsp) == 1L
                                    ? 0
                                    : 99;
                        }
                        break;
                    case DEV_QUERY_UPDATE_SOURCE:
                        device.status.updateSourceUrl = NvtUtils.getStringValue(docRsp);
                        break;
                }
            }
        }
    }

    @Override
    public String getRequestArg(AbsApi api, ApiRequest request) {
        // No api adds an argument here; this always returns an empty string and never sets
        // request.cmd.
        switch (api) {
            case Media_Video_GetStreamUrl:
                break;
        }
        return "";
    }
}
