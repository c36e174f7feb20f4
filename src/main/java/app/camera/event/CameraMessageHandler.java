/*
 * Turns camera push notifications and command replies into field updates on the Device model and
 * posts on the EventBus, and builds the command URL for each outgoing request. handleDeviceMessage
 * reads the notification's "info" payload and, by message kind, either hands it to the shared
 * statusHandler or writes record, microphone, GPS, lens and wifi state directly, posting a numeric
 * event code with the new value. handleResponse does the same for successful JSON replies, keyed
 * by the api enum. prepareRequest leaves its result in request.cmd rather than returning it.
 * lastGpsData carries the last accepted GPS fix from one notification to the next.
 */
package app.camera.event;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiJsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import gps.GpsFix;
import app.location.FixFilter;
import org.greenrobot.eventbus.EventBus;
import status.CameraStatusHandler;

public class CameraMessageHandler extends RemoteFileHelper {
    /**
     * One status parser is shared by both handler paths, so notifications and query replies update
     * a device through the same code.
     */
    public final CameraStatusHandler statusHandler = new CameraStatusHandler();

    /**
     * The last fix that passed FixFilter. It is null until the first one and is handed to each new
     * GpsFix as its predecessor.
     */
    public GpsFix lastGpsData = null;

    @Override
    public void handleDeviceMessage(Device camera, Object msg, Object reply) {
        // A null reply ends processing. A non-null reply has to be a JSONObject for the cast to
        // hold.
        JSONObject data = null;
        if (reply != null) {
            data = (JSONObject) reply;
        }
        if (data == null) {
            return;
        }

        // Only an object under "info" becomes infoDict. An array or any other value leaves
        // infoDict null.
        Object info = data.opt("info");
        JSONObject infoDict = null;
        if (info instanceof JSONObject) {
            infoDict = (JSONObject) info;
        } else if (info instanceof JSONArray) {
            JSONArray infoArray = (JSONArray) info;
        }

        // msg is cast to ViiMailMsg. Kinds with no case below pass through the switch with no
        // effect.
        switch ((ViiMailMsg) msg) {
            case BATTERY_STATUS:
                statusHandler.parseBatteryStatus(camera, infoDict);

                break;
            case SDCARD_STATUS:
                statusHandler.parseSdcardNotify(camera, infoDict);
                break;
            case REC_STATUS: {
                // optInt returns 0 when "value" is missing, so a missing value counts as stopped.
                // Numbers other than 0 and 1 change nothing.
                int value = infoDict.optInt("value");
                if (value == 1) {
                    camera.recordInfo.started();
                } else if (value == 0) {
                    camera.recordInfo.stoped();
                }
            }
            break;
            case MIC_STATUS: {
                // -1 marks a missing or non-numeric value, and then neither the field nor the
                // event changes. The posted flag is true only for the value 1.
                int micValue = infoDict.optInt("value", -1);
                if (micValue != -1) {
                    camera.params.voiceMicrophone = micValue;
                    EventBus.getDefault().post(new CameraEBusMsg<Boolean>(589830,
                            micValue == 1));
                }
            }
            break;
            case GPS_PLUGIN_STATUS: {
                // 1 stores -999. Any other value, including a missing one read as -1, stores -99.
                // The chosen status is posted under 589831 either way.
                int value = infoDict.optInt("value", -1);
                if (value == 1) {
                    camera.status.gpsStatus = -999;
                }
                else {
                    camera.status.gpsStatus = -99;
                }
                EventBus.getDefault().post(new CameraEBusMsg<Integer>(589831
                        , camera.status.gpsStatus));
            }
            break;
            case GPS_RT_DATA: {
                String gpsDataStr = infoDict.optString("value");
                // The new fix is parsed against the previously accepted one held in lastGpsData.
                GpsFix gpsInfo = new GpsFix(gpsDataStr, lastGpsData);
                boolean isValidGps = gpsInfo.isValid();
                if (isValidGps) {
                    // -99 is what the plug-in case stores for anything but 1. A valid fix replaces
                    // it with the fix's own status and posts that under 589831. The next check
                    // then finds the two equal, so this path never also posts under 265731.
                    if (camera.status.gpsStatus == -99) {
                        camera.status.gpsStatus = gpsInfo.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg<Integer>(589831
                                , camera.status.gpsStatus));
                    }
                    // Any later change of status between valid fixes posts the whole fix under
                    // 265731.
                    if (camera.status.gpsStatus != gpsInfo.gpsStatus) {
                        camera.status.gpsStatus = gpsInfo.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg<GpsFix>(265731, gpsInfo));
                    }

                    // Only fixes FixFilter accepts become the new predecessor and are posted under
                    // 265729. A rejected valid fix has still updated gpsStatus above.
                    if (FixFilter.accept(gpsInfo)) {
                        lastGpsData = gpsInfo;
                        EventBus.getDefault().post(new CameraEBusMsg<GpsFix>(265729, gpsInfo));
                    }
                }
                // This is set for every fix, valid or not: 0 when valid, -98 otherwise.
                camera.status.gpsDataStatus = (isValidGps ? 0 : -98);
            }
            break;
            case GPS_SATELLITE_SIGNAL: {
                String gpsSignal = infoDict.optString("value");
                // The comma-separated string is stored split into one entry per field, and the raw
                // string is posted under 265732. A missing value reads as "" and splits into a
                // single empty entry.
                camera.status.gpsSignalArray = gpsSignal.split(",");
                EventBus.getDefault().post(new CameraEBusMsg<String>(
                        265732, gpsSignal));
            }
            break;
            case SENSOR_REC_STATE: {
                // 0 turns sensor recording off, and 1 and 2 turn it on; 2 also resets
                // recordInfo.times to 0. Any other number leaves the flag unchanged but still
                // posts it under 264450. A missing value (-1) posts nothing.
                int status = infoDict.optInt("value", -1);
                if (status != -1) {
                    if (status == 0) {
                        camera.recordInfo.isSensorRecOn = false;
                    } else if (status == 1) {
                        camera.recordInfo.isSensorRecOn = true;
                    } else if (status == 2) {
                        camera.recordInfo.isSensorRecOn = true;
                        camera.recordInfo.times = 0;
                    }
                    EventBus.getDefault().post(new CameraEBusMsg<>(
                            264450, camera.recordInfo.isSensorRecOn));
                }
            }
            break;
            case SENSOR_NUM_CHANGED: {
                // camnum defaults to 1. For a count n the options become the strings "0" to "n-1";
                // for example, camnum 3 gives {"0","1","2"}. A count below 1 keeps the old
                // options.
                int cnum = infoDict.optInt("camnum", 1);
                if (cnum >= 1) {
                    camera.params.camNumOptions = new String[cnum];
                    for (int index=0; index<cnum; index++) {
                        camera.params.camNumOptions[index] = String.valueOf(index);
                    }
                }
                int oldNum = camera.params.camNumIndex;
                // curcamid defaults to 0. Comparing it with the previous index sets the switch
                // flag only when the index changes. The 589833 event is posted with a null payload
                // in every case.
                camera.params.camNumIndex = infoDict.optInt("curcamid", 0);
                if (oldNum != camera.params.camNumIndex) {
                    // 切换镜头了
                    camera.params.camNeedSwitchByPlugin = true;
                }
                EventBus.getDefault().post(new CameraEBusMsg<String>(
                        589833, null));
            }
            break;
            case TIRE_INFO_FRONT:
                // The boolean selects front (true) or rear (false). Both read the raw "value"
                // string.
                statusHandler.parseTireInfo(camera, infoDict.optString("value"), true);
                break;
            case TIRE_INFO_REAR:
                statusHandler.parseTireInfo(camera, infoDict.optString("value"), false);
                break;
            case CAR_VOLTAGE_LEVEL:
                statusHandler.parseCarVoltage(camera, infoDict.optString("value"));
                break;
            case WIFI_DISCONNECT:
                // A wifi disconnect posts the device itself under 262658.
                EventBus.getDefault().post(new CameraEBusMsg<Device>(
                        262658, camera));
                break;
        }
    }

    @Override
    public void handleResponse(AbsApi api, ApiResponse response) {
        // Only successful JSON responses are handled. A reply that is not a JSON object is
        // ignored.
        if (response.code != 0 || !(response instanceof ApiJsonResponse)) {
            return;
        }
        // A JSON response with no parsed body is skipped as well.
        if (((ApiJsonResponse) response).json == null) {
            return;
        }
        JSONObject reply = ((ApiJsonResponse) response).json;
        // response.device is cast to Device, the same type prepareRequest reads from the request.
        Device device = (Device) response.device;

        // Apis with no case are ignored.
        switch (api) {
            case DEV_SDCARD_STATUS_QUERY:
                statusHandler.parseSdcardStatus(device, reply);
                break;
            case DEV_GET_BATTERY_STATUS:
                statusHandler.parseBatteryStatus(device, reply);
                break;
            case Media_Video_GetStreamUrl:
                statusHandler.parseStreamUrl(device, reply);

                break;
            case Media_Video_GetRecordDuration:
                statusHandler.parseRecordDuration(device, reply);
                break;
            case Media_Video_GetRecordStatus:
                statusHandler.parseRecordStatus(device, reply);
                break;
            case Media_Play_GetCameraPresentInfo:
                statusHandler.parseCameraPresentInfo(device, reply);
                break;
            case Media_Video_Lock:
                // The lock command sets the sensor-recording flag from the response's own success
                // result.
                device.recordInfo.isSensorRecOn = response.isSuccess();
                break;
            case Media_Video_Query_LockStatus:
                // A missing "status" defaults to 0, so it reads as off. Only 1 turns the flag on.
                device.recordInfo.isSensorRecOn = reply.optInt("status", 0) == 1;
                break;
        }
    }

    @Override
    public String prepareRequest(AbsApi api, ApiRequest request) {
        Device dev = (Device) request.device;
        String url = buildUrl(api, dev);

        // These two APIs append request.arg verbatim to the base URL; a command of the others
        // takes the value the setter stored, or the caller's argument.
        switch (api) {
            case Media_Play_SwitchCamera:
            case Media_Video_SetRecordStatus:
                // request.arg is appended even when the base URL is empty, unlike the default
                // branch.
                url += request.arg;
                break;
            default:
                // An empty base URL gets nothing appended, so request.cmd stays empty for that
                // api.
                if (!url.isEmpty()) {
                    url += requestValue(api, request);
                }
                break;
        }

        request.cmd = url;

        // The URL travels in request.cmd. The return value is always "".
        return "";
    }

}
