/*
 * Keeps one process-wide factory that caches the last command filter it built, together with the
 * device type and model it was built for. getFilter reuses the cached filter when the type matches
 * and the camera's model is empty or equal to the cached model, ignoring case. Otherwise it
 * records the new type and model and builds a fresh filter: the model-based subclass in three app
 * modes and the default one in all others.
 */
package app.camera.filter;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

public class CommandFilterFactory {
    public static CommandFilterFactory instance = null;
    public CameraCommandFilter filter;
    public int devType;
    public String model;

    public static CommandFilterFactory getInstance() {
        if (instance == null) {
            synchronized (CommandFilterFactory.class) {
                if (instance == null) {
                    instance = new CommandFilterFactory();
                }
            }
        }
        return instance;
    }

    public CameraCommandFilter getFilter(Device camera) {
        if (filter != null && devType == camera.devType) {
            // An empty model on the camera matches any cached model. For example, a filter cached
            // for "X1" is reused for a camera of the same type whose model is "".
            if (StringUtils.isEmpty(camera.model)
                    || (!StringUtils.isEmpty(camera.model) && camera.model.equalsIgnoreCase(model))) {
                return filter;
            }
        }
        devType = camera.devType;
        model = camera.model;
        switch (DalterexSDK.appMode) {
            case mufuvideo:
            case gomotoplus:
            case gomoto:
                filter = new ModelCommandFilter(camera);
                break;
            default:
                filter = new CameraCommandFilter(camera);
                break;
        }
        return filter;
    }
}
