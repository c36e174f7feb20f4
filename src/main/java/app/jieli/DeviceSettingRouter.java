/*
 * Caches one settings capability object and routes the base settings-router hooks through it.
 * Loading capabilities fills the parameter options and then refreshes labels. Loading items
 * applies the initial settings, guarded by a busy flag.
 */
package app.jieli;

import android.content.Context;

import app.device.settings.DeviceSettings;

import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

public class DeviceSettingRouter extends AbsDeviceSettingRouter {
	public DeviceSettings capabilities;
	public boolean loading = false;

	public DeviceSettingRouter(Context context) {
		super(context);
	}

	/**
	 * The first call builds the capability from the given device. Every later call returns that
	 * cached object even for a different device, because the cache is not keyed by device.
	 */
	public DeviceSettings getCapabilities(Device d) {
		if (capabilities != null) {
			return capabilities;
		}else {
			capabilities = CapabilityProvider.getCapability(d);
			return capabilities;
		}
	}

  @Override
  public void loadingSettingCapability(Device dev) {
    super.loadingSettingCapability(dev);
    getCapabilities(dev).fillParamOptions(dev);
    updateLabels(dev);
  }

  @Override
	public ApiResponse loadingSettingItems(Device dev) {
		// A call made while another is still applying settings returns an empty ApiResponse at
		// once, so initial settings are not applied twice at the same time.
		if (loading) return new ApiResponse();
		loading = true;
		super.loadingSettingItems(dev);
		ApiResponse apiResponse = getCapabilities(dev).applyInitialSettings(dev);
		loading = false;
		return apiResponse;
	}

  @Override
	public void updateLabels(Device device) {
		getCapabilities(device).onDeviceReady(device);
	}
}
