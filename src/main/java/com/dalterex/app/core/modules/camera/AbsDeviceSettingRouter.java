/*
 * Base for a camera family's settings loader. It first loads which settings the device supports,
 * then the setting values, and the async entry point runs both on a background thread. The base
 * loaders only log, so subclasses override them and implement updateLabels.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import app.bytes.Logger;
import app.bytes.NamedThread;

public abstract class AbsDeviceSettingRouter {
    protected Context mContext;
    public final String TAG = "AbsDeviceSettingRouter";

    public AbsDeviceSettingRouter(Context context){
        this.mContext = context;
    }

    /**
     * asynchronously loading device setting
     * @param dev
     */
    public void asynLoadingSetting(Device dev){
        // Capability loading runs before item loading on the same thread, so items can rely on
        // capabilities; the caller returns at once.
        new NamedThread("setting_loading"){
            @Override
            public void vrun() {
                loadingSettingCapability(dev);
                loadingSettingItems(dev);
            }
        }.start();
    };

    /**
     * loading device setting capability
     * @param dev
     */
    public void loadingSettingCapability(Device dev){
        Logger.info(TAG,"start to loadingSettingCapability");
    };

    /**
     * loading device setting items
     * @param dev
     */
    public ApiResponse loadingSettingItems(Device dev){
        Logger.info(TAG,"start to loadingSettingItems");
        // The base returns null, not an ApiResponse, so callers of an unoverridden router must
        // handle null.
        return null;
    };

    public abstract void updateLabels(Device device);
}
