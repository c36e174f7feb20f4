/*
 * Static helpers for talking to the camera: they classify a device, download thumbnails, look up
 * values in arrays and send a one-way CGI GET. The helpers share no state, and each one works only
 * on the Device or strings passed to it.
 */
package app.camera.device;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.bytes.IoUtils;
import app.bytes.Logger;
import app.download.Downloader;
import app.util.StringUtils;
import app.util.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import app.net.AddressUtil;

/**
 * 海思工具类
 */
public class HisiUtils {
    /**
     * CGI path fragments. The first two end with "-type=" so the caller appends the parameter
     * type; the set path ends with "?" for the caller's own query string.
     */
    public static final String COMM_PARAM_CAPABILITY_PATH = "commparamcapability.cgi?&-type=";
    public static final String COMM_PARAM_VALUE_QUERY_PATH = "getcommparam.cgi?&-type=";
    public static final String COMM_PARAM_VALUE_SET_PATH = "setcommparam.cgi?";

    public static boolean isSpecialDevice(Device dev) {
        // Returns true for brand "WJC" with model "X1" or "2950" (exact, case-sensitive matches),
        // or for sp equal to "HUIYING" in any case. A missing brand or model only skips the first
        // test.
        if(!StringUtils.isEmpty(dev.brand) && !StringUtils.isEmpty(dev.model)) {
            if(dev.brand.equals("WJC") && (dev.model.equals("X1") || dev.model.equals("2950"))) {
                return true;
            }
        }

        if("HUIYING".equalsIgnoreCase(dev.sp)) {
            return true;
        }
        return false;
    }

    public static boolean downloadThumbnail(Device device, RemoteFile remoteFile) {
        String fileName = UrlUtils.getFileName(remoteFile.remoteUrl);
        fileName += ".THM";
        String url = "http://" + device.ipAddrStr + "/" + fileName;
        Downloader downloader = new Downloader();

        boolean result = false;
        File f;
        try {
            f = new File(remoteFile.getThumbnailLocalPath());
            downloader.download(url, f, null, false);
            // A file of 1000 bytes or less counts as a failure and is deleted, so the result is
            // true only when a larger file is left on disk. An IOException from the download also
            // yields false.
            if(!f.exists() || f.length() <= 1000) {
                if(f.exists()) {
                    f.delete();
                }
            } else {
                result = true;
            }
        } catch (IOException e) {
            Logger.error("HisiUtils", e);
        }
        return result;
    }

    public static int indexOf(String[] strs, String str) {
        // Returns the index of the first element that equals str exactly. It returns -1 when the
        // array is null or empty, when str is empty, or when nothing matches.
        if (strs == null || strs.length <= 0 || StringUtils.isEmpty(str)) {
            return -1;
        }

        for (int i = 0; i < strs.length; i++) {
            if (str.equals(strs[i])) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isHttpApi(Device dev) {
        // The HTTP API applies only to devApiType 3, and never to devices that isSpecialDevice
        // flags.
        if(dev.devApiType == 3) {
            return !isSpecialDevice(dev);
        }
        return false;
    }

    public static void pingHttpUrl(String srcUrl, String host) {
        String strUrl = srcUrl;

        // strUrl is used only for this log line.
        Logger.debug("HisiUtils", "strUrl = " + strUrl);

        Socket s = null;
        OutputStream os = null;
        try {
            s = new Socket();
            // Connects to port 80 on the address AddressUtil.route gives and sends one GET under
            // /cgi-bin/hisnet/ with a Host header. The reply is never read and the socket is
            // closed in finally, so the call only triggers the CGI on the device. Errors are
            // logged, not thrown.
            s.connect(AddressUtil.route(host, 80));
            s.setSoTimeout(6000);
            os = s.getOutputStream();
            StringBuilder sbHeader = new StringBuilder();
            sbHeader.append("Host: ");
            sbHeader.append(host);
            sbHeader.append("\r\n");
            String hostHeader = sbHeader.toString();

            StringBuilder sb = new StringBuilder();
            sb.append("GET /cgi-bin/hisnet/");
            sb.append(srcUrl);
            sb.append(" HTTP/1.1\r\n");
            sb.append(hostHeader);
            sb.append("Connection: Keep-Alive\r\nUser-Agent: HiCamera\r\n\r\n");
            String head = sb.toString();
            os.write(head.getBytes(Charset.defaultCharset()));
        } catch (UnknownHostException e) {
            Logger.i("HisiUtils", "strUrl = UnknownHostException", e);
        } catch (IOException e) {
            Logger.i("HisiUtils", "strUrl = IOException", e);
        } finally {
            IoUtils.close(s);
            IoUtils.close(os);
        }
        return;
    }
}
