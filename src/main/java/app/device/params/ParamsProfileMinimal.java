/*
 * Settings profile whose reset writes -1 into five params without calling the base reset. Its
 * option fill keeps the base tables except the display-mode pair, which it clears. Handler setup
 * and initial settings only delegate to DeviceSettings.
 */
package app.device.params;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import app.device.settings.DeviceSettings;

public class ParamsProfileMinimal extends DeviceSettings {

    @Override
    public void resetUnsupportedParams(Device device) {
        // There is no super call here, so any reset work in the base class is skipped for this
        // profile.
        DeviceParamInfo params = device.params;
        params.captureQuality = -1;
        params.startupVoiceSwitch = -1;
        params.timelapseRecFrameRate = -1;
        params.motionCheck = -1;
        params.autoScreenSaverDuration = -1;
    }

    @Override
    public void fillParamOptions(Device device) {
        super.fillParamOptions(device);
        DeviceParamInfo params = device.params;
        params.displayModeOptions = null;
        params.displayModeLabels = null;
    }

    public ParamsProfileMinimal(Device device) {
        super(device);
    }

    @Override
    public void initHandlers() {
        super.initHandlers();
    }

    @Override
    public ApiResponse applyInitialSettings(Device device) {
        return super.applyInitialSettings(device);
    }
}
