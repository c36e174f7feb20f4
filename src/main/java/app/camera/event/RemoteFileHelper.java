package app.camera.event;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiRequest;

import app.api.ApiHandler;
import app.api.ApiManager;
import app.menu.CommandEntry;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the handlers of cameras that push JSON messages and take /app/... commands: events the
 * device pushes reach handleDeviceMessage, and each request is made by prepareRequest, which may
 * write the whole command into request.cmd.
 */
public abstract class RemoteFileHelper implements ApiHandler {

    private static final ApiHandler PLAIN_ARG = new ApiManager.PathHandler();

    /**
     * A message the device pushed (msg) with its JSON data (reply).
     */
    public abstract void handleDeviceMessage(Device camera, Object msg, Object reply);

    /**
     * Makes the request for api; returns the parameters sent after request.cmd.
     */
    public abstract String prepareRequest(AbsApi api, ApiRequest request);

    @Override
    public void onEvent(Device device, Object event, Object data) {
        handleDeviceMessage(device, event, data);
    }

    @Override
    public String buildRequestParam(AbsApi api, ApiRequest request) {
        return prepareRequest(api, request);
    }

    /**
     * The value sent after the command of api: what the setter stored in device.params (see
     * storedValue), the Wi-Fi name or password of setDeviceAccount's JSON object, else the
     * caller's argument as PathHandler sends it.
     */
    public String requestValue(AbsApi api, ApiRequest request) {
        if (request.arg instanceof JSONObject) {
            JSONObject account = (JSONObject) request.arg;
            return account.optString(api == AbsApi.Manage_Wifi_Name ? "username" : "password");
        }
        String value = storedValue(api, (Device) request.device);
        return value.isEmpty() ? PLAIN_ARG.getRequestArg(api, request) : value;
    }

    /**
     * What a setter stored in device.params for api, as the device takes it: the command entry's
     * option at the stored index when the entry lists options, else the stored number; the
     * phone's clock (yyyyMMddHHmmss) for the date; "" for an api that stores nothing.
     */
    public static String storedValue(AbsApi api, Device dev) {
        DeviceParamInfo p = dev.params;
        int value;
        switch (api) {
            case Basic_Device_SetDate:
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            case Basic_Device_SetLanguage: value = p.language; break;
            case Config_Video_RecordResolution: value = p.videoGraphicQC.index; break;
            case Config_Video_FileDuration: value = p.recordFileDuration; break;
            case Config_Video_ALL_MIRROR: value = p.allMirrorMode; break;
            case Config_Snapshot_SensorLevel: value = p.gSensor; break;
            case Config_Voice_Microphone: value = p.voiceMicrophone; break;
            case Config_Parking_Sensor: value = p.parkingSensor; break;
            case Config_Parking_RecFrame: value = p.timelapseRecFrameRate; break;
            case Config_Volgate_level_items: value = p.voltageIndex; break;
            case Config_Snapshot_ImageSize: value = p.captureResolution; break;
            case Config_Video_Exposure: value = p.movieExposure; break;
            case Config_ANTI_FLICKER: value = p.antiFlicker; break;
            case Config_Video_Watermark: value = p.videoOsdItem; break;
            case Config_Voice_SpeakerLevel: value = p.voiceSpeaker; break;
            case Config_Video_WideDynamic: value = p.wdrSwitch; break;
            default: return "";
        }
        CommandEntry entry = dev.cmdMap == null ? null : dev.cmdMap.getCommands().get(api.name());
        return entry != null && entry.options != null ? entry.options[value] : String.valueOf(value);
    }

    /**
     * The command of api for the device: its command-table entry when it has one, else the api's
     * path; "" when there is neither.
     */
    public String buildUrl(AbsApi api, Device dev) {
        if (dev != null && dev.cmdMap != null) {
            CommandEntry entry = dev.cmdMap.getCommands().get(api.name());
            if (entry != null && entry.command != null) {
                return entry.command;
            }
        }
        return api.path == null ? "" : api.path;
    }
}
