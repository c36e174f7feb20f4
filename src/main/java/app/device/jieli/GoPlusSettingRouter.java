/*
 * Settings router that hands capability loading, item syncing and label updates to a
 * BaseSettingsSync chosen by GoPlusSpDetector. The first result is cached in this router and
 * reused.
 */
package app.device.jieli;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import camera.settings.BaseSettingsSync;

public class GoPlusSettingRouter extends AbsDeviceSettingRouter {

    /**
     * Once set, it is returned for every device passed in, whatever its uuid.
     */
    public BaseSettingsSync capability;
    public boolean loadingItems = false;

    public GoPlusSettingRouter(Context context) {
        super(context);
    }

    public BaseSettingsSync getCapability(Device device) {
        if (capability != null) {
            return capability;
        }
        capability = GoPlusSpDetector.getCapability(device);
        return capability;
    }

    @Override
    public void loadingSettingCapability(Device device) {
        super.loadingSettingCapability(device);
        getCapability(device).loadMenu(device);
        updateLabels(device);
    }

    @Override
    public ApiResponse loadingSettingItems(Device device) {
        // While a load is running, further calls get an empty default response instead of starting
        // a second sync. The flag is a plain field, not synchronized.
        if (this.loadingItems) {
            return new ApiResponse();
        }
        this.loadingItems = true;
        super.loadingSettingItems(device);
        ApiResponse response = getCapability(device).syncParams(device);
        this.loadingItems = false;
        return response;
    }

    /**
     * Label updates are delegated to onSessionEnd of the cached capability.
     */
    @Override
    public void updateLabels(Device device) {
        getCapability(device).onSessionEnd(device);
    }

}
