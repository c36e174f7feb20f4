package custom;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.device.settings.DeviceSettings;
import app.menu.CommandEntry;

/**
 * Settings of FH cameras (sp "FH"): the JieLi defaults plus lapse recording (LAPSE_REC), which
 * is what marks a camera as FH when it is detected.
 */
public class ParamsProfileFh extends DeviceSettings {

    public ParamsProfileFh(Device device) {
        super(device);
    }

    @Override
    public void initHandlers() {
        super.initHandlers();
        // The video setting of these cameras is the lapse recording.
        commandHandlers.put("VIDEO_INV", new CommandEntry("LAPSE_REC"));
    }

    @Override
    public void initSettingKeys(Device device) {
        super.initSettingKeys(device);
        settingKeys.add("LAPSE_REC");// 缩时录影
    }

    @Override
    public void fillParamOptions(Device device) {
        super.fillParamOptions(device);
        DeviceParamInfo params = device.params;
        // LAPSE_REC interval: the value is the seconds between frames, "0" is off.
        params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
        params.timelapseRecFrameRateLabels = new String[]{"off", "1SEC", "2SEC", "3SEC"};
    }
}
