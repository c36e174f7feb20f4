/*
 * Settings sync variant that keeps the base behaviour unchanged. Its hooks are empty, and its
 * syncParams and parseSettings only delegate to BaseSettingsSync, so devices using it get the base
 * parsing and syncing as they are.
 */
package camera.settings;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class DefaultSettingsSync extends BaseSettingsSync{

    public DefaultSettingsSync(Device dev) {
        super(dev);
    }

    @Override
    public void onSessionEnd(Device dev){

    }

    @Override
    public void afterSync(Device dev){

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
