// Part of the stand-in camera (not the device): the MStar family's HTTP commands
// (/cgi-bin/Config.cgi?action=..., text and XML replies).
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MstarFamily extends CameraFamily {

    private static final String[] MSTAR_DEFAULTS = {
            "Net.WIFI_AP.SSID", "STANDIN_CAM", "Camera.Menu.PWD", "1234567890",
            "Camera.Menu.FWVersion", "SI2_V1.0.0", "Camera.Menu.UUID", "SI2000001", "Camera.Menu.MacAddr", "02:00:00:00:00:02",
            "Camera.Menu.product", "SI2@STANDIN", "Camera.Menu.DeviceCapability", "1", "Camera.Menu.menuXML", "ON",
            "Camera.Menu.VideoRes", "1080P30", "Camera.Menu.EncodeType", "H264", "Camera.Menu.LoopingVideo", "3MIN",
            "Camera.Menu.VideoClipTime", "3MIN",
            "Camera.Menu.PowerOffDelay", "OFF", "Camera.Menu.MTD", "OFF", "Camera.Menu.TimelapsePowerOff", "OFF",
            "Camera.Menu.Timelapse", "1fps/s", "Camera.Menu.HDR", "OFF", "Camera.Menu.EV", "EV0",
            "Camera.Menu.ImageRes", "2MP", "Camera.Menu.EmerRec", "ON", "Camera.Menu.VoiceControl", "OFF",
            "Camera.Menu.SoundRecord", "ON", "Camera.Menu.Tone", "ON", "Camera.Menu.SoundIndicator", "ON",
            "Camera.Menu.UpsideDown", "OFF", "Camera.Menu.Gsensor", "Middle", "Camera.Menu.Parking", "Off",
            "Camera.Menu.LCDPower", "On", "Camera.Menu.Flicker", "50Hz", "Camera.Menu.TVSystem", "PAL",
            "Camera.Menu.Volume", "5", "Camera.Menu.RecStamp", "DATE", "Camera.Menu.ParkingGuard", "OFF",
            "Camera.Preview.RTSP.av", "4", "Camera.Preview.Source.1.Camid", "front", "Camera.Battery.Level", "1",
            "Camera.Menu.BatteryLevel", "1"};

    /**
     * The camera's menu file (menuXML ON): each menu's id, its title and its options. Besides the
     * settings, a "wifi ssid" and a "wifi passwd" menu name the Wi-Fi properties and "factoryreset"
     * its reset.
     */
    private static final String[][] MSTAR_MENUS = {
            {"Camera.Menu.VideoRes", "resolution", "1080P30", "720P30"},
            {"Camera.Menu.VideoClipTime", "loop recording", "1MIN", "3MIN", "5MIN"},
            {"Camera.Menu.EV", "exposure", "EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0",
                    "EVP033", "EVP067", "EVP100", "EVP133", "EVP167", "EVP200"},
            {"Camera.Menu.MTD", "motion detection", "OFF", "LOW", "MIDDLE", "HIGH"},
            {"Camera.Menu.HDR", "hdr", "OFF", "ON"},
            {"Camera.Menu.SoundRecord", "sound record", "OFF", "ON"},
            {"Camera.Menu.Gsensor", "g-sensor", "Off", "Low", "Middle", "High"},
            {"Camera.Menu.Timelapse", "time-lapse", "1fps/s", "2fps/s", "5fps/s"},
            {"Net.WIFI_AP.SSID", "wifi ssid"},
            {"Net.WIFI_AP.CryptoKey", "wifi passwd"},
            {"FactoryReset", "factoryreset"}};

    /** MStar set names whose value the camera reports under another property. */
    private static final String[] MSTAR_ALIASES = {"Exposure", "Camera.Menu.EV", "Net.WIFI_AP.CryptoKey", "Camera.Menu.PWD"};


    MstarFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"SD/Normal", "SD/Photo", "SD/Event", "SD/Parking"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return new File(camera.getCard(), "SD/" + (video ? "Normal/FILE" : "Photo/IMG")
                + new SimpleDateFormat("yyMMdd-HHmmss", Locale.US).format(date)
                + String.format(Locale.US, "%03dF", no) + (video ? ".MP4" : ".JPG"));
    }

    @Override
    void reset() {
        camera.putSettings(MSTAR_DEFAULTS);
    }

    @Override
    boolean gps() {
        return true;
    }

    @Override
    String lensSetting() {
        return "Camera.Preview.Source.1.Camid";
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if (path.startsWith("/thumb/")) {
            camera.serveFile(ex, camera.cardFile("/SD/" + path.substring("/thumb/".length())), true);
            return;
        }
        if ("/cgi-bin/FWupload.cgi".equals(path) && "POST".equals(ex.getRequestMethod())) { // the firmware
            send(ex, 200, "text/plain", (camera.keepUpload(ex) ? "0\nOK\n" : "1\nFail\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("/cammenu.xml".equals(path)) { // the menu file: where the live picture is, and the menus
            StringBuilder sb = new StringBuilder(XML_HEAD + "<camera><livePath>http://"
                    + ex.getRequestHeaders().getFirst("Host") + LIVE + "</livePath>");
            for (String[] menu : MSTAR_MENUS) {
                sb.append("<menu id=\"").append(menu[0]).append("\" title=\"").append(menu[1]).append("\">");
                for (int i = 2; i < menu.length; i++) {
                    sb.append("<item id=\"").append(menu[i]).append("\">").append(menu[i]).append("</item>");
                }
                sb.append("</menu>");
            }
            sendXml(ex, sb.append("</camera>").toString());
            return;
        }
        if (!"/cgi-bin/Config.cgi".equals(path)) {
            camera.serveFile(ex, camera.cardFile(path), false);
            return;
        }
        String action = last(query, "action");
        String reply;
        if ("get".equals(action)) {
            reply = mstarGet(query);
        } else if ("set".equals(action) || "setcamid".equals(action)) {
            reply = mstarSet(query);
        } else if (action != null && action.endsWith("dir")) {
            reply = mstarDir(action, last(query, "property"), parseInt(last(query, "count"), 64),
                    parseInt(last(query, "from"), 0));
        } else if ("del".equals(action)) {
            String name = last(query, "property");
            File f = name == null ? null : camera.cardFile(name.replace('$', '/'));
            reply = f != null && f.isFile() && f.delete() ? "0\nOK\n" : "1\nFail\n";
        } else {
            reply = "1\nFail\n";
        }
        send(ex, 200, reply.startsWith("<") ? "text/xml" : "text/plain", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String mstarGet(List<String[]> query) {
        camera.settings.put("Camera.Preview.MJPEG.status.record", camera.recording ? "Recording" : "Standby");
        camera.settings.put("Camera.Menu.SDInfo", "READY");
        camera.settings.put("Camera.Menu.CardInfo.CardStatus", "NORMAL");
        camera.settings.put("Camera.Menu.CardInfo.total", String.format(Locale.US, "%.2fG", gib(CARD_CAPACITY)));
        camera.settings.put("Camera.Menu.CardInfo.remain", String.format(Locale.US, "%.2fG", gib(CARD_CAPACITY - camera.usedBytes())));
        if (camera.firmware != null) {
            camera.settings.put("Camera.Menu.FWVersion", camera.firmware);
        }
        StringBuilder sb = new StringBuilder();
        for (String[] p : query) {
            if (!"property".equals(p[0])) {
                continue;
            }
            String prop = p[1].toLowerCase(Locale.US);
            boolean all = prop.endsWith(".*");
            String prefix = all ? prop.substring(0, prop.length() - 1) : prop;
            for (Map.Entry<String, String> e : camera.settings.entrySet()) {
                String key = e.getKey().toLowerCase(Locale.US);
                if (all ? key.startsWith(prefix) : key.equals(prop)) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
            }
        }
        return sb.length() == 0 ? "1\nFail\n" : "0\nOK\n" + sb;
    }

    private String mstarSet(List<String[]> query) throws IOException {
        String property = null;
        boolean any = false;
        for (String[] p : query) {
            if ("property".equals(p[0])) {
                property = p[1];
            } else if ("value".equals(p[0]) && property != null) {
                if (!mstarSetOne(property, p[1])) {
                    return "1\nFail\n";
                }
                any = true;
                property = null;
            }
        }
        return any ? "0\nOK\n" : "1\nFail\n";
    }

    private boolean mstarSetOne(String property, String value) throws IOException {
        String name = property.startsWith("Camera.Menu.") ? property.substring("Camera.Menu.".length()) : property;
        switch (name.toLowerCase(Locale.US)) {
            case "video":
                if ("recordon".equalsIgnoreCase(value)) {
                    camera.startRecording();
                } else if ("recordoff".equalsIgnoreCase(value)) {
                    camera.stopRecording();
                } else if ("record".equalsIgnoreCase(value)) { // toggles
                    if (camera.recording) {
                        camera.stopRecording();
                    } else {
                        camera.startRecording();
                    }
                } else if ("capture".equalsIgnoreCase(value)) {
                    camera.takePhoto();
                } else {
                    return false;
                }
                return true;
            case "sd0":
                if (!value.toLowerCase(Locale.US).startsWith("format")) {
                    return false;
                }
                camera.formatCard();
                return true;
            case "factoryreset":
                camera.resetSettings();
                return true;
            case "uimode": // SD_UPDATE installs the uploaded firmware
                if ("SD_UPDATE".equalsIgnoreCase(value)) {
                    return camera.installFirmware();
                }
                camera.params.put(name, value);
                return true;
            case "setting": // the camera's settings screen or playback entered or left
            case "playback":
                if (!"enter".equalsIgnoreCase(value) && !"exit".equalsIgnoreCase(value)) {
                    return false;
                }
                camera.params.put(name, value);
                return true;
            case "net": // Wi-Fi restart
            case "timesettings":
            case "streamstatus":
            case "heartbeat":
            case "userdisconnect":
                camera.params.put(name, value);
                return true;
            default:
                String key = key(property);
                if (key == null) {
                    key = property.contains(".") ? property : "Camera.Menu." + property;
                }
                camera.settings.put(key, value);
                return true;
        }
    }

    /** The held key a property names: an alias, the same name in any case, or a key ending in ".name". */
    @Override
    String key(String property) {
        for (int i = 0; i < MSTAR_ALIASES.length; i += 2) {
            if (MSTAR_ALIASES[i].equalsIgnoreCase(property)) {
                return MSTAR_ALIASES[i + 1];
            }
        }
        return camera.findKey(property);
    }

    private String mstarDir(String action, String property, int count, int from) {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<DCIM>");
        int amount = 0;
        if ("dir".equals(action)) { // one camera: rear, mid and outside lists are empty
            // "Video" is the video folder's name in some command tables.
            List<File> files = camera.listFiles("DCIM".equalsIgnoreCase(property) ? null
                    : "Video".equalsIgnoreCase(property) ? "Normal" : property);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = Math.max(from, 0); i < files.size() && amount < count; i++, amount++) {
                File f = files.get(i);
                String name = f.getName();
                sb.append("<file><name>").append(esc(camera.relPath(f))).append("</name><format>")
                        .append(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))
                        .append("</format><size>").append(f.length()).append("</size><attr>RW</attr><time>")
                        .append(fmt.format(new Date(f.lastModified()))).append("</time></file>");
            }
        }
        return sb.append("<amount>").append(amount).append("</amount></DCIM>").toString();
    }
}
