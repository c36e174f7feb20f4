/*
 * Settings sync variant that parses and syncs exactly as BaseSettingsSync does, except that its
 * afterSync hook overwrites motionCheck after each sync.
 */
package camera.settings;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class MotionSettingsSync extends BaseSettingsSync{

    public MotionSettingsSync(Device dev) {
        super(dev);
    }

    @Override
    public void onSessionEnd(Device dev){

    }

    @Override
    public void afterSync(Device dev){
        // Runs after the base read, so the live motion-check value is replaced with -1, the same
        // value parseSettings stores when a setting has no default.
        dev.params.motionCheck = -1;
    }

    @Override
    public ApiResponse syncParams(Device dev){
        return super.syncParams(dev);
    }

    @Override
    public void parseSettings(ArrayList<GPXMLParse.GPXMLSetting> settingsList, Device dev, DeviceParamInfo params){
        super.parseSettings(settingsList, dev, params);
    }
}
