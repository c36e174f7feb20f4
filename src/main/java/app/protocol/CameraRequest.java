package app.protocol;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

import java.util.Map;

/**
 * One topic command to a JieLi device. A command without params reads the topic (GET); one
 * with params, even an empty set, sets or triggers it (PUT).
 */
public class CameraRequest {

    public CmdInfo cmd;

    /**
     * Stamped by JieliManager when the command is sent.
     */
    public int sequence;

    public CameraRequest(CmdInfo cmd) {
        this.cmd = cmd;
    }

    public static CameraRequest create(String topic) {
        return new CameraRequest(new RequestCmd(topic, null));
    }

    public static CameraRequest create(String topic, Map<String, String> params) {
        ArrayMap<String, String> values = new ArrayMap<>();
        if (params != null) {
            values.putAll(params);
        }
        return new CameraRequest(new SettingCmd(topic, values));
    }

    @Override
    public String toString() {
        return "CameraRequest{seq=" + sequence + ", cmd=" + cmd + "}";
    }
}
