package remote;

/**
 * The device's HTTP port, used for the command transport of every api type without its own.
 */
public class RemoteFileHelper {

    public static final int HTTP_PORT = 80;
}
