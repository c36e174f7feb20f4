/*
 * Parses hex strings from device payloads, maps media mode numbers between two numberings and
 * finds the camera's IP address.
 */
package app.device.jieli;

import app.core.AppCore;
import app.bytes.Logger;
import app.detect.SocConstants;
import app.util.AppUtils;
import app.util.StringUtils;

public class GoPlusUtils {
    public static final String TAG = "GoPlusUtils";
    /**
     * Returns -1 when the index is past the end or the entry is empty; otherwise parses it as hex.
     */
    public static int getHexArgAt(String[] payload, int index) {
        if (index >= payload.length) {
            return -1;
        }
        String arg = payload[index];
        if (!StringUtils.isEmpty(arg)) {
            return parseHex(arg);
        }
        return -1;
    }

    /**
     * The first two characters are dropped as a prefix and the rest is read as base 16, e.g.
     * "0x1A" gives 26. Strings of two characters or fewer give -1. The long is cast to int, so
     * "0xFFFFFFFF" also yields -1. Non-hex text throws NumberFormatException.
     */
    public static int parseHex(String str) {
        if (StringUtils.isEmpty(str) || str.length() <= 2) {
            return -1;
        }
        return (int) Long.parseLong(str.substring(2), 16);
    }
    /**
     * Both directions use the same table: 0 and 1 swap, while 2, 3 and every other value pass
     * through unchanged, so applying it twice returns the input.
     */
    public static int mapMediaMode(int src, boolean reverse) {
        if (reverse) {
            switch (src) {
                case 0:
                    return 1;
                case 1:
                    return 0;
                case 2:
                    return 2;
                case 3:
                    return 3;
                default:
                    break;
            }
        } else {
            switch (src) {
                case 0:
                    return 1;
                case 1:
                    return 0;
                case 2:
                    return 2;
                case 3:
                    return 3;
                default:
                    break;
            }
        }
        return src;
    }

    /**
     * Uses the gateway address of the current network; an empty result or an exception falls back
     * to the fixed default address.
     */
    public static String getIpAddress() {
        try {
            String ip = AppUtils.getGatewayIp(AppCore.getInstance().context);
            if (!StringUtils.isEmpty(ip)) {
                return ip;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return SocConstants.DFT_IPADDR_GOPLUS;
    }
}
