package remote;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SettingTable;

/**
 * Prepares what a device connection needs before it is made.
 */
public class RemoteRequest {

    private static RemoteRequest instance;

    public static synchronized RemoteRequest getInstance() {
        if (instance == null) {
            instance = new RemoteRequest();
        }
        return instance;
    }

    /**
     * A fresh setting table for the device: the device's menu fills it while it connects.
     */
    public SettingTable loadSettingTable(Device device) {
        return new SettingTable();
    }
}
