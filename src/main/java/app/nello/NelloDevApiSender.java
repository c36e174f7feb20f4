/*
 * Sends this camera family's setting and control commands through the shared NelloSocketManager,
 * whose sendCommand blocks until the matching reply arrives or a timeout passes, then returns it.
 * Most setters follow one pattern: write the new value into dev.params first, send it as "1"/"0"
 * or as an option string, and restore the old value if the reply is not a success. This keeps
 * dev.params in line with what the camera accepted. Recording state in dev.recordInfo changes only
 * on a successful start or stop command.
 */
package app.nello;

import org.greenrobot.eventbus.EventBus;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import java.util.Calendar;

import protocol.NelloCommand;
import app.bytes.ThreadUtils;
import com.dalterex.libs.transport.model.ApiResponse;

public class NelloDevApiSender extends AbsDevApiSender {
    @Override
    public void setDeviceDatetime(Device dev) {
        // Packs local time into seven bytes: the year big-endian in two bytes, then month, day,
        // hour, minute and second. A year of 0x07E9 splits into 0x07 and 0xE9, and the month gets
        // +1 because Calendar months count from 0. The reply is not checked.
        Calendar now = Calendar.getInstance();
        byte[] buffer = new byte[7];
        short year = (short)now.get(1);
        buffer[0] = (byte)(year >> 8 & 255);
        buffer[1] = (byte)(year & 255);
        buffer[2] = (byte)((now.get(Calendar.MONTH) + 1) & 255);
        buffer[3] = (byte)(now.get(5) & 255);
        buffer[4] = (byte)(now.get(11) & 255);
        buffer[5] = (byte)(now.get(12) & 255);
        buffer[6] = (byte)(now.get(13) & 255);
        NelloCommand cmd = NelloCommand.create(24579, buffer);
        NelloSocketManager.getInstance().sendCommand(cmd);
    }

    @Override
    public ApiResponse setDeviceSdcardFormat(Device dev, int index) {
        // Recording is stopped before the format and restarted at the end, whether or not the
        // format succeeded.
        setMediaRecordStatus(dev, false);
        // sendCommand widens its reply wait from 3 s to 15 s for command id 32783, the one sent
        // here.
        ApiResponse ret = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(32783,32784));
        if (ret.isSuccess()) {
            // After a successful format, this waits 3 s, zeroes the used space and re-queries the
            // card before posting message 263169 for the device.
            ThreadUtils.sleep(3000);
            dev.params.sdUsed = 0;
            sdcardPresentQuery(dev);
            EventBus.getDefault().post(new CameraEBusMsg(263169, dev));
        }

        setMediaRecordStatus(dev, true);
        return ret;
    }

    @Override
    public ApiResponse setMediaRecordStatus(Device dev, boolean enable) {
        ApiResponse rsp;
        if (enable) {
            rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(16386));
        } else {
            rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(16385, 12292));
        }

        // recordInfo changes only when the camera accepted the command, so a failed start or stop
        // leaves it as it was.
        if (rsp.isSuccess()) {
            if (enable) {
                dev.recordInfo.started();
            } else {
                dev.recordInfo.stoped();
            }
        }

        return rsp;
    }

    @Override
    public ApiResponse setNormalSwitchAction(int menuId, Device dev, boolean isOn) {
        // Only menu id 23 is handled; any other id gets a default ApiResponse and nothing is sent.
        if (menuId != 23) {
            return new ApiResponse();
        }

        DeviceParamInfo paramInfo = dev.params;
        int beforeValue = paramInfo.gpsReadyVoiceSwitch;
        // The new value is written before sending and restored below on failure.
        paramInfo.gpsReadyVoiceSwitch = isOn ? 1 : 0;

        ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(28933, 28934, isOn?"1":"0", 1));
        if (!rsp.isSuccess()) {
            dev.params.gpsReadyVoiceSwitch = beforeValue;
        }
        return rsp;
    }

    @Override
    public ApiResponse setPowerOffVoice(Device dev, boolean isOn) {
        int beforeValue = dev.params.powerOffVoiceSwitch;
        dev.params.powerOffVoiceSwitch = isOn? 1 : 0;

        ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(28931, 28932, isOn?"1":"0", 1));
        if (!rsp.isSuccess()) {
            dev.params.powerOffVoiceSwitch = beforeValue;
        }
        return rsp;
    }

    @Override
    public ApiResponse setSnapshotAssociateVideo(Device dev, boolean isOn) {
        int beforeValue = dev.params.snapshotAssociateVideoSwitch;
        dev.params.snapshotAssociateVideoSwitch = isOn ? 1 : 0;
        ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(28677, 28678, isOn?"1":"0", 1));
        if (!rsp.isSuccess()) {
            dev.params.snapshotAssociateVideoSwitch = beforeValue;
        }
        return rsp;
    }

    @Override
    public ApiResponse setSnapshotSensor(Device dev, int key) {
        int beforeValue = dev.params.gSensor;
        dev.params.gSensor = key;
        // key indexes gSensorOptions, which NelloSettingRouter fills with four entries, so it must
        // be 0 to 3; key 1 stores 1 in gSensor and sends "14".
        ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(28681, 28682, dev.params.gSensorOptions[key], 1));
        if (!rsp.isSuccess()) {
            dev.params.gSensor = beforeValue;
        }
        return rsp;
    }

    @Override
    public ApiResponse setStartUpVoice(Device dev, boolean isOn) {
        int beforeValue = dev.params.startupVoiceSwitch;
        dev.params.startupVoiceSwitch = isOn ? 1 : 0;
        ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(28929, 28930, isOn ? "1" : "0", 1));
        if (!rsp.isSuccess()) {
            dev.params.startupVoiceSwitch = beforeValue;
        }
        return rsp;
    }

    @Override
    public ApiResponse setVoiceMicrophone(Device dev, boolean isOn) {
        int beforeValue = dev.params.voiceMicrophone;
        dev.params.voiceMicrophone = isOn ? 1 : 0;
        ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(28679, 28680, isOn ? "1" : "0", 1));
        if (!rsp.isSuccess()) {
            dev.params.voiceMicrophone = beforeValue;
        }
        return rsp;
    }

    @Override
    public ApiResponse setVoiceSpeakerLevel(Device dev, int index) {
        int beforeVal = dev.params.voiceSpeaker;
        dev.params.voiceSpeaker = index;
        // As with the G-sensor, the stored value is the index and the sent value is its option:
        // index 3 sends "20".
        ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(28675, dev.params.voiceSpeakerOptions[index], 1));
        if (!rsp.isSuccess()) {
            dev.params.voiceSpeaker = beforeVal;
        }
        return rsp;
    }

    @Override
    public ApiResponse logout(Device dev) {
        // This is the same code that destroy sends before closing the session.
        return NelloSocketManager.getInstance().sendCommand(NelloCommand.create(286331154));
    }

    @Override
    public ApiResponse sdcardPresentQuery(Device dev) {
        // Only returns the reply; it is called after a format and when the device connects.
        return NelloSocketManager.getInstance().sendCommand(NelloCommand.create(32775, 32776));
    }
}
