package transport;

import app.error.ClientException;
import app.transport.TransportLayer;
import app.transport.http.HttpTransportLayer;

/**
 * Creates the transports a device talks through.
 */
public class CmdManager {

    /**
     * Command channel (Device.CMD_TP, Device.FILE_TP).
     */
    public static final int TRANSPORT_CMD = 1;

    /**
     * Data channel (Device.DATA_TP).
     */
    public static final int TRANSPORT_DATA = 3;

    /**
     * Both channels go over HTTP; the caller applies the address.
     */
    public static TransportLayer createTransport(int transportType) throws ClientException {
        switch (transportType) {
            case TRANSPORT_CMD:
            case TRANSPORT_DATA:
                return new HttpTransportLayer();
            default:
                throw new ClientException("unknown transport type " + transportType);
        }
    }
}
