/*
 * Settings profile that keeps the base DeviceSettings behaviour except for the option tables.
 * After the base fill it clears the display-mode, capture-resolution and capture-quality
 * option/label pairs. Its handler and initial-settings overrides only delegate.
 */
package app.device.params;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import app.device.settings.DeviceSettings;

public class ParamsProfileNoDisplay extends DeviceSettings {

    @Override
    public void fillParamOptions(Device device) {
        // Clearing after the base fill means these six fields end null whatever the base put
        // there.
        super.fillParamOptions(device);
        DeviceParamInfo params = device.params;
        params.displayModeOptions = null;
        params.displayModeLabels = null;
        params.captureResolutionOptions = null;
        params.captureResolutionLabels = null;
        params.captureQualityOptions = null;
        params.captureQualityLabels = null;
    }

    public ParamsProfileNoDisplay(Device device) {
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
