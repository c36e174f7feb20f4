package status;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.util.StringUtils;

/**
 * Reads the status values of a JSON camera (its replies and the "info" of its pushes) into the
 * Device, and announces the changes the app shows. A null JSON object changes nothing.
 */
public class CameraStatusHandler {

    /**
     * {"capacity": 1-100, "charging": 0|1}. A change of the shown battery state is announced.
     */
    public void parseBatteryStatus(Device device, JSONObject info) {
        if (info == null) {
            return;
        }
        DeviceStatus status = device.status;
        int oldCapacity = status.batteryCapactiy;
        boolean oldCharging = status.isCharging;
        status.setBatteryCapactiy(info.optInt("capacity", -1));
        if (info.has("charging")) {
            status.isCharging = info.optInt("charging", 0) == 1;
            if (status.isCharging) {
                status.setBatteryStatus(DeviceStatus.BATTERY_CHARGE);
            } else if (status.batteryStatus == DeviceStatus.BATTERY_CHARGE) {
                status.setBatteryStatus(-1);
            }
        }
        if (oldCapacity != status.batteryCapactiy || oldCharging != status.isCharging) {
            EventBus.getDefault().post(new CameraEBusMsg<>(264454, Boolean.TRUE));
        }
    }

    /**
     * A pushed card state: {"value": state}, one of the DeviceStatus.SDCARD_* values.
     */
    public void parseSdcardNotify(Device device, JSONObject info) {
        if (info == null || !info.has("value")) {
            return;
        }
        setSdcardState(device, info.optInt("value", DeviceStatus.SDCARD_UNKNOW_ERROR));
    }

    /**
     * The card query's reply: {"status": state, "total": bytes, "free": bytes}.
     */
    public void parseSdcardStatus(Device device, JSONObject reply) {
        if (reply == null) {
            return;
        }
        if (reply.has("total")) {
            device.sdCapacity = reply.optLong("total", device.sdCapacity);
        }
        if (reply.has("free")) {
            device.params.sdFree = reply.optLong("free", device.params.sdFree);
        }
        if (reply.has("status")) {
            setSdcardState(device, reply.optInt("status", DeviceStatus.SDCARD_UNKNOW_ERROR));
        }
    }

    private void setSdcardState(Device device, int state) {
        int oldState = device.status.sdcardState;
        device.status.sdcardState = state;
        if (oldState != state) {
            EventBus.getDefault().post(new CameraEBusMsg<Boolean>(589832, device.status.isSDCanWork()));
        }
    }

    /**
     * {"rtsp": url}: the live stream's address.
     */
    public void parseStreamUrl(Device device, JSONObject reply) {
        if (reply == null) {
            return;
        }
        String url = reply.optString("rtsp");
        if (!StringUtils.isEmpty(url)) {
            device.streamLiveUrl = url;
        }
    }

    /**
     * {"duration": seconds recorded}; a running recording continues from there.
     */
    public void parseRecordDuration(Device device, JSONObject reply) {
        if (reply == null || !reply.has("duration")) {
            return;
        }
        long seconds = reply.optLong("duration", 0);
        if (device.recordInfo.isStarted) {
            device.recordInfo.startTime = System.currentTimeMillis() - seconds * 1000;
            device.recordInfo.times = seconds * 1000;
        } else if (seconds > 0) {
            device.recordInfo.started(seconds);
        }
    }

    /**
     * {"value": 1} recording, {"value": 0} stopped; other values change nothing.
     */
    public void parseRecordStatus(Device device, JSONObject reply) {
        if (reply == null) {
            return;
        }
        int value = reply.optInt("value", -1);
        if (value == 1) {
            device.recordInfo.started();
        } else if (value == 0) {
            device.recordInfo.stoped();
        }
    }

    /**
     * {"camnum": cameras, "curcamid": camera shown}: the cameras to switch between.
     */
    public void parseCameraPresentInfo(Device device, JSONObject reply) {
        if (reply == null) {
            return;
        }
        int num = reply.optInt("camnum", 1);
        if (num >= 1) {
            device.params.camNumOptions = new String[num];
            for (int i = 0; i < num; i++) {
                device.params.camNumOptions[i] = String.valueOf(i);
            }
        }
        if (reply.has("curcamid")) {
            device.params.camNumIndex = reply.optInt("curcamid", 0);
        }
    }

    /**
     * The tyre pressure monitor of the front or rear tyres reported a value: the device has one.
     */
    public void parseTireInfo(Device device, String value, boolean front) {
        device.status.hasTireInfo = !StringUtils.isEmpty(value);
    }

    /**
     * The car battery's voltage, e.g. "12.3" or "12.3V".
     */
    public void parseCarVoltage(Device device, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        String number = value.trim();
        if (number.endsWith("V") || number.endsWith("v")) {
            number = number.substring(0, number.length() - 1);
        }
        try {
            device.params.voltage = Float.parseFloat(number);
        } catch (NumberFormatException e) {
            // not a voltage
        }
    }
}
