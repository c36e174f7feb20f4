package custom;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings of the fenghang app's cameras, which are FH cameras whatever they report.
 */
public class ParamsProfileFenghang extends ParamsProfileFh {

    public ParamsProfileFenghang(Device device) {
        super(device);
    }
}
