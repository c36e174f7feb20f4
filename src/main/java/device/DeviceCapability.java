package device;

/**
 * App-wide switches of what the connected device's family can do.
 */
public class DeviceCapability {

    private static DeviceCapability instance;

    /**
     * The device makes video thumbnails itself on request (through the api sender) instead of
     * the app downloading them one by one. Off until a family turns it on.
     */
    public boolean supportVideoThumbs = false;

    public static synchronized DeviceCapability getInstance() {
        if (instance == null) {
            instance = new DeviceCapability();
        }
        return instance;
    }
}
