/*
 * Supplies this family's settings: fixed option strings and labels for speaker volume and G-sensor
 * sensitivity, plus one API call, retried once, that reads every setting value.
 */
package app.nello;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.api.ApiCaller;
import com.dalterex.libs.transport.model.ApiResponse;

public class NelloSettingRouter extends AbsDeviceSettingRouter {

    public NelloSettingRouter(Context ctx) {
        super(ctx);
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);

        // Option i pairs with label i, and NelloDevApiSender sends option i for index i. Index 2
        // ("middle") sends "12" for both speaker and G-sensor, and index 0 ("off") sends "0" and
        // "254".
        DeviceParamInfo p = dev.params;
        //----------------- setting items START -----------------
        p.voiceSpeakerOptions = new String[]{"0", "5", "12", "20"};
        p.voiceSpeakerLabels = new String[]{"off", "low", "middle", "high"};

        p.gSensorOptions = new String[]{"254", "14", "12", "8"};
        p.gSensorLabels = new String[]{"off", "low", "middle", "high"};
        //----------------- setting items END -----------------
        this.updateLabels(dev);
    }

    /**
     * Left empty, so the fixed labels set above are kept.
     */
    @Override
    public void updateLabels(Device dev) {
        // do nothing
    }

    @Override
    public ApiResponse loadingSettingItems(Device dev)  {
        AbsApi api = AbsApi.Config_All_Items_Value;
        ApiResponse rsp = ApiCaller.call(dev, api);
        if (!rsp.isSuccess()) {
            rsp = ApiCaller.call(dev, api);
        }

        return rsp;
    }
}
