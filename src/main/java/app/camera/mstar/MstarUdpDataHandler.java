/*
 * Handles text datagrams from a camera device's UDP socket by updating that device's status and
 * camera parameters and posting change events on the default EventBus. onDataReceived chooses one
 * branch by the first key substring it finds, in a fixed order, so a datagram that carries several
 * keys is handled only by the first match. Key=value lines are split out by parseMessage. Text
 * that matches no key is treated as a position report and turned into a GpsFix, and each new fix
 * is built with lastLocation, the last fix that was accepted.
 */
package app.camera.mstar;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import java.util.HashMap;
import java.util.Map;

import app.bytes.Logger;
import app.util.StringUtils;
import gps.GpsFix;
import app.location.FixFilter;
import org.greenrobot.eventbus.EventBus;
import app.api.ApiCaller;
import app.socket.SocketDataCallback;

public class MstarUdpDataHandler implements SocketDataCallback {
    public final Device device;
    /**
     * Last fix that passed FixFilter. It is null until one does, and it is handed to each new
     * GpsFix built below.
     */
    public GpsFix lastLocation = null;
    public MstarUdpDataHandler(Device device) {
        this.device = device;
    }
    @Override
    public void onDataReceived(byte[] buf, int len) {
        // Decodes only the first len bytes with the platform default charset, and any bytes in buf
        // past len are ignored.
        String receiveContent = new String(buf, 0, len);
        Logger.warn("MstarUdpDataHandler", "run: receive message:" + receiveContent);
        if (receiveContent.contains("SD_STATUS")) {
            Logger.warn("MstarUdpDataHandler", "run: receive message:" + receiveContent);
            Map<String, String> statusMap = parseMessage(receiveContent);
            String value = statusMap.get("SD_STATUS");
            if (StringUtils.isEmpty(value))
                return;
            // OFF stores 2 and any other value stores 4. The next line compares that code with
            // DeviceStatus.SDCARD_UNPLUGIN to choose either the removal branch or the re-query
            // branch.
            device.status.sdcardState = value.equalsIgnoreCase("OFF") ? 2 : 4;
            if (device.status.sdcardState == DeviceStatus.SDCARD_UNPLUGIN) {
                if (device.status.formatRegularly) {
                    device.status.formatRegularly = false;
                }
                // A running recording is stopped through recordInfo. Otherwise an event carrying
                // false is posted instead.
                if (device.recordInfo.isStarted) {
                    device.recordInfo.stoped();
                } else {
                    EventBus.getDefault().post(new CameraEBusMsg<>(589832, false));
                }
                // Emergency cycle recording is switched off along with the card, and its status
                // event is posted only when the flag had been set.
                if (device.status.emerCycleRec) {
                    device.status.emerCycleRec = false;
                    EventBus.getDefault().post(new CameraEBusMsg<>(264454, true));
                }
            } else {
                // The module may be absent, in which case nothing is queried and no event is
                // posted.
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                if (cameraService != null) {
                    // Asks the device again for card presence and recording state. The
                    // recording-started check below reads isStarted as it stands right after these
                    // calls return.
                    cameraService.cmdSender.sdcardPresentQuery(device);
                    cameraService.cmdSender.getMediaRecordStatus(device);
                    if (device.recordInfo.isStarted) {
                        EventBus.getDefault().post(new CameraEBusMsg<>(264449, true));
                    }
                }
            }
        } else if (receiveContent.contains("FormatRegularly")) {
            Logger.warn("MstarUdpDataHandler", "run: receive message:" + receiveContent);
            Map<String, String> formatRegularly = parseMessage(receiveContent);
            String value = formatRegularly.get("FormatRegularly");
            if (StringUtils.isEmpty(value))
                return;
            // Only ON, in any letter case, turns the flag on, and any other non-empty value turns
            // it off. The EmerCycleRec and charge branches below follow the same rule.
            device.status.formatRegularly = value.equalsIgnoreCase("ON");
            EventBus.getDefault().post(new CameraEBusMsg<>(589832, true));
        } else if (receiveContent.contains("EmerCycleRec")) {
            Logger.warn("MstarUdpDataHandler", "run: receive message " + receiveContent);
            Map<String, String> emerCycleRect = parseMessage(receiveContent);
            String value = emerCycleRect.get("EmerCycleRec");
            if (StringUtils.isEmpty(value))
                return;
            device.status.emerCycleRec = value.equalsIgnoreCase("ON");
            EventBus.getDefault().post(new CameraEBusMsg<>(264454, true));
        } else if (receiveContent.contains("charge")) {
            Logger.warn("MstarUdpDataHandler", "run: receive message " + receiveContent);
            Map<String, String> isCharge = parseMessage(receiveContent);
            String value = isCharge.get("charge");
            if (StringUtils.isEmpty(value))
                return;
            device.status.isCharging = value.equalsIgnoreCase("ON");
            EventBus.getDefault().post(new CameraEBusMsg<>(264453, true));
        } else if (receiveContent.contains("BatteryLevel")) {
            Logger.warn("MstarUdpDataHandler", "run: receive message:" + receiveContent);
            Map<String, String> batteryStatus = parseMessage(receiveContent);
            String value = batteryStatus.get("BatteryLevel");
            if (StringUtils.isEmpty(value))
                return;
            int level;
            try {
                // Non-numeric text is dropped silently, with no event.
                level = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return;
            }
            // Inverts the reported level, so 0 becomes 3 and 3 becomes 0. A value outside 0 to 3
            // leaves batteryStatus as it was, but the event below is still posted.
            switch (level) {
                case 0:
                    device.status.batteryStatus = 3;
                    break;
                case 1:
                    device.status.batteryStatus = 2;
                    break;
                case 2:
                    device.status.batteryStatus = 1;
                    break;
                case 3:
                    device.status.batteryStatus = 0;
                    break;
            }
            EventBus.getDefault().post(new CameraEBusMsg<>(264454, true));
        } else if (receiveContent.contains("Battery2Level")) {
            Logger.warn("MstarUdpDataHandler", "run: receive message:" + receiveContent);
            Map<String, String> batteryLevel = parseMessage(receiveContent);
            String value = batteryLevel.get("Battery2Level");
            if (StringUtils.isEmpty(value))
                return;
            int level;
            try {
                level = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return;
            }
            // Applies the same inversion as the first battery, except that -1 is kept as -1.
            switch (level) {
                case -1:
                    device.status.battery2Status = -1;
                    break;
                case 0:
                    device.status.battery2Status = 3;
                    break;
                case 1:
                    device.status.battery2Status = 2;
                    break;
                case 2:
                    device.status.battery2Status = 1;
                    break;
                case 3:
                    device.status.battery2Status = 0;
                    break;
            }
            EventBus.getDefault().post(new CameraEBusMsg<>(264454, true));
        } else if (receiveContent.contains("sd_format")) {
            Logger.warn("MstarUdpDataHandler", "run: receive message:" + receiveContent);
            Map<String, String> map = parseMessage(receiveContent);
            String status = map.get("status");
            if (StringUtils.isEmpty(status))
                return;
            // Status 0 marks the card as initialised, and any other value stores 99. No event is
            // posted in either case.
            if (status.equalsIgnoreCase("0")) {
                device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
            } else {
                device.status.sdcardState = 99;
            }
        } else if (receiveContent.contains("set_stream=")) {
            Logger.warn("MstarUdpDataHandler", "receiveContent:" + receiveContent);
            // Runs only when there are exactly three online flags, so indexes 1 and 2 below are in
            // range. The text after the first '=' is taken as the command, for example
            // set_stream=trd_out gives trd_out.
            if ((device.params.camOnlineOptions != null) && (device.params.camOnlineOptions.length == 3)) {
                //解析logstr
                String logstr = receiveContent.substring(receiveContent.indexOf('=') + 1);

                // The selected camera index is read once, before a branch below may reset it to 0.
                int cur_port = device.params.camNumIndex;

                // Both f and sec_out mark camera 1 offline. The view falls back to camera 0 and
                // camNeedSwitchByPlugin is set only when camera 1 was the selected one.
                if (logstr.equalsIgnoreCase("f") || logstr.equalsIgnoreCase("sec_out")) {//secout
                    device.params.camOnlineOptions[1] = false;
                    if (cur_port == 1) {
                        device.params.camNumIndex = 0;
                        device.params.camNeedSwitchByPlugin = true;
                    }
                } else if (logstr.equalsIgnoreCase("b") || logstr.equalsIgnoreCase("sec_in")) {//secin
                    device.params.camOnlineOptions[1] = true;
                } else if (logstr.equalsIgnoreCase("trd_out")) {//thirdout
                    device.params.camOnlineOptions[2] = false;
                    // As for camera 1: the view moves back to camera 0 only if camera 2 was
                    // selected.
                    if (cur_port == 2) {
                        device.params.camNumIndex = 0;
                        device.params.camNeedSwitchByPlugin = true;
                    }
                } else if (logstr.equalsIgnoreCase("trd_in")) {
                    device.params.camOnlineOptions[2] = true;
                }
                // Posted for every set_stream text that has a valid flag array, even when the
                // command is not recognised, and it carries the raw command string.
                EventBus.getDefault().post(new CameraEBusMsg<>(589833, logstr));
            }
        } else if (receiveContent.contains("CAM_NUM_CHANGE")) {
            // The index is captured before the two API calls so that a change can be detected
            // afterwards. A change is seen only if camNumIndex has been updated by the time those
            // calls return.
            int cur_prot = device.params.camNumIndex;
            ApiCaller.execute(device, AbsApi.Media_Play_GetCameraNum);
            ApiCaller.execute(device, AbsApi.Media_Play_GetCameraPresentInfo);
            if (cur_prot != device.params.camNumIndex)
                device.params.camNeedSwitchByPlugin = true;
            //将拉流接口通知出去
            EventBus.getDefault().post(new CameraEBusMsg<>(589833, true));
        } else {
            //其余消息按GPS数据解析
            GpsFix gpsFix;
            // GPS= and $GPRMC text get the SP:MSTARUDP, prefix, and GPS= first loses its
            // four-character key. Pos= only loses its key, and any other text goes to GpsFix
            // unchanged.
            if (receiveContent.startsWith("GPS=")) {
                gpsFix = new GpsFix("SP:MSTARUDP," + receiveContent.substring(4), lastLocation);
            } else if (receiveContent.startsWith("Pos=")) {
                gpsFix = new GpsFix(receiveContent.substring(4), lastLocation);
            } else if (receiveContent.startsWith("$GPRMC")) {
                gpsFix = new GpsFix("SP:MSTARUDP," + receiveContent, lastLocation);
            } else {
                gpsFix = new GpsFix(receiveContent, lastLocation);
            }
            if (gpsFix.isValid()) {
                // A gpsStatus of -99 means no status has been recorded yet. The first valid fix
                // sets it and posts it, and because it is stored first, the change check below
                // posts nothing for that same fix.
                if (device.status.gpsStatus == -99) {
                    device.status.gpsStatus = gpsFix.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg<>(589831, device.status.gpsStatus));
                }
                if (device.status.gpsStatus != gpsFix.gpsStatus) {
                    device.status.gpsStatus = gpsFix.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg<>(265731, gpsFix));
                }
                // Only fixes that FixFilter accepts become lastLocation and are posted. A rejected
                // fix may still have changed gpsStatus above.
                if (FixFilter.accept(gpsFix)) {
                    lastLocation = gpsFix;
                    EventBus.getDefault().post(new CameraEBusMsg<>(265729, gpsFix));
                }
            }
        }
    }

    @Override
    public void onError(int error) {
        // Errors are only logged, and no status change or event follows.
        Logger.error("MstarUdpDataHandler", "udp socket errcode:" + error);
    }

    /**
     * Splits on newlines and then on '=', keeping only lines that give exactly two parts. So KEY=
     * with no value, a value that contains '=' and lines without '=' are all dropped, and a
     * repeated key keeps its last value. For example, SD_STATUS=OFF followed by a line foo yields
     * one entry mapping SD_STATUS to OFF.
     */
    public final Map<String, String> parseMessage(String message) {
        Map<String, String> map = new HashMap<>();
        String[] each = message.split("\n");
        for (int i = 0; i < each.length; i++) {
            String str = each[i];
            String[] eachItem = str.split("=");
            if (eachItem.length == 2)
                map.put(eachItem[0], eachItem[1]);
        }
        return map;
    }
}
