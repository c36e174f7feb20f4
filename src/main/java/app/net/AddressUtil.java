package app.net;

import java.util.regex.Pattern;

public class AddressUtil {

    /**
     * An IPv6 literal (hex digits and colons, maybe an IPv4 tail) or an IPv4-style dotted number.
     */
    private static final Pattern IP_ADDRESS =
            Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /**
     * Whether host is an IP address literal rather than a host name.
     */
    public static boolean isIpAddress(String host) {
        return host != null && IP_ADDRESS.matcher(host).matches();
    }
}
