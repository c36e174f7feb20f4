package app.net;

import app.detect.SocConstants;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.regex.Pattern;

public class AddressUtil {

    /**
     * An IPv6 literal (hex digits and colons, maybe an IPv4 tail) or an IPv4-style dotted number.
     */
    private static final Pattern IP_ADDRESS =
            Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /**
     * The camera address setting, "host:port" (system property dalterex.device.address): where the
     * camera answers when it is not on the phone's Wi-Fi, e.g. a stand-in camera on this machine.
     * Empty (the default) leaves every address as the code gives it.
     */
    public static String deviceAddress = System.getProperty("dalterex.device.address", "");

    /**
     * Whether host is an IP address literal rather than a host name.
     */
    public static boolean isIpAddress(String host) {
        return host != null && IP_ADDRESS.matcher(host).matches();
    }

    /**
     * A camera's URL as the address setting points it: one on the camera's Wi-Fi (a private
     * 10/172.16-31/192.168 address, or the MStar default 192.72.1.1), or on the loopback
     * address without a port or with the Allwinner family's HTTP port, goes to the setting's host
     * and port. Other URLs, such as the app's servers, stay as they are.
     */
    public static String route(String url) {
        if (deviceAddress.isEmpty() || url == null) {
            return url;
        }
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            boolean loopbackDefaultPort = "127.0.0.1".equals(host) && (uri.getPort() == -1 || uri.getPort() == 80
                    || uri.getPort() == SocConstants.DFT_HTTP_PORT_ALLWIN);
            if (host == null || !(isCameraNetwork(host) || loopbackDefaultPort)) {
                return url;
            }
            int start = url.indexOf(uri.getRawAuthority());
            return url.substring(0, start) + deviceAddress + url.substring(start + uri.getRawAuthority().length());
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * A camera's socket address as the address setting points it: a camera-network host becomes the
     * setting's host; the port stays, but for the HTTP port 80, which is the setting's as in
     * route(url) (so 127.0.0.1:80 goes there too).
     */
    public static InetSocketAddress route(String host, int port) {
        if (!deviceAddress.isEmpty() && host != null && (isCameraNetwork(host) || "127.0.0.1".equals(host) && port == 80)) {
            int colon = deviceAddress.lastIndexOf(':');
            return new InetSocketAddress(deviceAddress.substring(0, colon),
                    port == 80 ? Integer.parseInt(deviceAddress.substring(colon + 1)) : port);
        }
        return new InetSocketAddress(host, port);
    }

    private static boolean isCameraNetwork(String host) {
        if (!isIpAddress(host)) {
            return false;
        }
        String[] parts = host.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        int first = Integer.parseInt(parts[0]);
        int second = Integer.parseInt(parts[1]);
        // 192.72.1.1 is the MStar family's camera default (SocConstants.DFT_IPADDR_NPD_1).
        return first == 10 || (first == 172 && second >= 16 && second <= 31) || (first == 192 && second == 168)
                || "192.72.1.1".equals(host);
    }
}
