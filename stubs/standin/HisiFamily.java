// Part of the stand-in camera (not the device): the HiSilicon family (devType 3): CGI commands under
// /cgi-bin/hisnet/ ("-name=value" arguments, replies as var name="value"; lines, a failure as an HTTP
// error), the card's files served by their paths, and the events it pushes to the phone's event server.
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HisiFamily extends CameraFamily {

    /** The phone's event server for a driving recorder (9000 is a sport camera's). */
    static final int EVENT_PORT = 9002;

    /** Settings by their -type, with their values at the start. */
    private static final String[] HISI_DEFAULTS = {"MEDIAMODE", "1080P30", "ENC_PAYLOAD_TYPE", "H264",
            "Rec_Split_Time", "3MIN", "WDR", "OFF", "OSD", "1", "MIRROR", "OFF", "FLIP", "OFF", "ANTIFLICKER", "50",
            "SCREEN_DORMANT", "OFF", "VOLUME", "50", "AUDIO", "1", "KEYTONE", "1", "BOOTSOUND", "1",
            "GSR_SENSITIVITY", "MID", "GSR_PARKING", "MID", "POWER_SUPPLY", "0", "LOW_FPS_REC", "0",
            "LOW_FPS_REC_TIME", "24"};

    /** The values a setting takes (its capability); a setting not listed takes any value. */
    private static final Map<String, String> CAPABILITIES = new HashMap<>();

    static {
        String[] caps = {"MEDIAMODE", "1080P30,720P30", "ENC_PAYLOAD_TYPE", "H264,H265",
                "Rec_Split_Time", "1MIN,3MIN,5MIN", "WDR", "OFF,ON", "ANTIFLICKER", "50,60",
                "SCREEN_DORMANT", "OFF,1MIN,3MIN", "VOLUME", "0,50,100", "GSR_SENSITIVITY", "OFF,LOW,MID,HIGH",
                "GSR_PARKING", "OFF,LOW,MID,HIGH", "LOW_FPS_REC_TIME", "8,12,24"};
        for (int i = 0; i < caps.length; i += 2) {
            CAPABILITIES.put(caps[i], caps[i + 1]);
        }
    }

    private static final String CGI = "/cgi-bin/hisnet/";

    HisiFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"sd/norm", "sd/emr", "sd/photo"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return datedFile("sd/" + (video ? "norm/" : "photo/"), "yyyy_MMdd_HHmmss", date, no,
                video ? ".MP4" : ".JPG");
    }

    @Override
    void reset() {
        camera.putSettings(HISI_DEFAULTS);
        camera.params.put("wifissid", "STANDIN_HISI");
        camera.params.put("wifikey", "12345678");
        camera.params.put("workmode", "NORM_REC");
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if (!path.startsWith(CGI)) {
            boolean thumb = path.endsWith(".THM");
            camera.serveFile(ex, thumb ? named(path.substring(1, path.length() - 4)) : camera.cardFile(path), thumb);
            return;
        }
        String reply = command(path.substring(path.lastIndexOf('/') + 1), query);
        if (reply == null) {
            send(ex, 400, "text/plain", "400 Bad Request".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply to one CGI, or null when the camera refuses it. */
    private String command(String cgi, List<String[]> query) throws IOException {
        String type = last(query, "-type");
        String value = last(query, "-value");
        switch (cgi) {
            case "getwifi.cgi":
                return var("wifissid", camera.params.get("wifissid")) + var("wifikey", camera.params.get("wifikey"));
            case "setwifi.cgi": {
                String ssid = last(query, "-wifissid");
                String key = last(query, "-wifikey") != null ? last(query, "-wifikey") : last(query, "-wifipassword");
                if (ssid != null && ssid.isEmpty() || key != null && key.isEmpty() || ssid == null && key == null) {
                    return null;
                }
                if (ssid != null) {
                    camera.params.put("wifissid", ssid);
                }
                if (key != null) {
                    camera.params.put("wifikey", key);
                }
                return "";
            }
            case "getdeviceattr.cgi":
                return var("devid", "SI3000001") + var("product", "SI3@STANDIN")
                        + var("softversion", camera.firmware != null ? camera.firmware : "SI3_V1.0.0")
                        + var("hardversion", "HW1.0");
            case "client.cgi": // register / unregister the phone
                camera.params.put("client", "register".equals(last(query, "-operation")) ? last(query, "-ip") : null);
                return "";
            case "setsystime.cgi":
                try {
                    camera.setClock(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(last(query, "-time")).getTime());
                    return "";
                } catch (ParseException | NullPointerException e) {
                    return null;
                }
            case "getsdstatus.cgi": // 0: ready, 2: taken out
                return var("sdstatus", camera.cardIn ? "0" : "2");
            case "sdcommand.cgi":
                if (!camera.cardIn) {
                    return null;
                }
                camera.formatCard();
                return "";
            case "getworkmode.cgi":
            case "getworkstate.cgi":
                return var("workmode", camera.params.get("workmode"))
                        + var("workstate", camera.recording ? "STATEMNG_START" : "STATEMNG_STOP");
            case "setworkmode.cgi": {
                String mode = last(query, "-workmode");
                if (!"NORM_REC".equals(mode) && !"PHOTO".equals(mode)) {
                    return null;
                }
                camera.params.put("workmode", mode);
                return "";
            }
            case "workmodecmd.cgi":
                return workCommand(last(query, "-cmd"));
            case "getcamnum.cgi":
                return var("camnum", "1");
            case "getcamchnl.cgi": // one lens, on channel 0
                return "0".equals(last(query, "-camid")) ? var("camchnl", "0") : null;
            case "getcamparam.cgi":
            case "getcommparam.cgi":
                return camera.settings.containsKey(type) ? var("value", camera.settings.get(type)) : null;
            case "setcamparam.cgi":
            case "setcommparam.cgi": {
                String cap = CAPABILITIES.get(type);
                if (!camera.settings.containsKey(type) || value == null
                        || cap != null && !Arrays.asList(cap.split(",")).contains(value)) {
                    return null;
                }
                camera.settings.put(type, value);
                return var("value", value);
            }
            case "getcamparamcapability.cgi":
            case "commparamcapability.cgi":
            case "getcommparamcapability.cgi":
                return CAPABILITIES.containsKey(type) ? var("capability", CAPABILITIES.get(type)) : null;
            case "getdircapability.cgi": {
                StringBuilder dirs = new StringBuilder();
                for (String dir : dirs()) {
                    dirs.append(dirs.length() == 0 ? "" : ",").append(dir.substring(dir.lastIndexOf('/') + 1));
                }
                return var("capability", dirs.toString());
            }
            case "getdirfilecount.cgi":
                return camera.cardIn ? var("count", String.valueOf(camera.listFiles(last(query, "-dir")).size())) : null;
            case "getdirfilelist.cgi": { // files start..end (inclusive) of a folder, newest first
                List<File> files = camera.listFiles(last(query, "-dir"));
                int start = parseInt(last(query, "-start"), 0);
                int end = Math.min(parseInt(last(query, "-end"), files.size() - 1), files.size() - 1);
                StringBuilder list = new StringBuilder();
                for (int i = start; i <= end; i++) {
                    list.append(list.length() == 0 ? "" : ";").append(camera.relPath(files.get(i)));
                }
                return camera.cardIn && start >= 0 ? var("filelist", list.toString()) : null;
            }
            case "getfileinfo.cgi": {
                File f = camera.cardFile("/" + last(query, "-name"));
                return f == null || !f.isFile() ? null : var("name", camera.relPath(f)) + var("size", String.valueOf(f.length()));
            }
            case "deletefile.cgi": {
                File f = camera.cardFile("/" + last(query, "-name"));
                return f != null && f.isFile() && f.delete() ? "" : null;
            }
            case "deleteallfiles.cgi":
                for (File f : camera.listFiles(null)) {
                    f.delete();
                }
                return "";
            case "reset.cgi": // the factory reset; the phone reads no reply
                camera.resetSettings();
                return "";
            default:
                return null;
        }
    }

    private String workCommand(String cmd) throws IOException {
        if ("start".equals(cmd)) {
            if (!camera.cardIn) {
                return null;
            }
            camera.startRecording();
        } else if ("stop".equals(cmd)) {
            camera.stopRecording();
        } else if ("trigger".equals(cmd)) { // a photo
            if (!camera.cardIn) {
                return null;
            }
            camera.takePhoto();
        } else {
            return null;
        }
        return "";
    }

    /** The card's file of a name, in any folder. */
    private File named(String name) {
        for (File f : camera.listFiles(null)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static String var(String name, String value) {
        return "var " + name + "=\"" + (value == null ? "" : value) + "\";\r\n";
    }

    /**
     * Pushes the events the phone's event server reads (a JSON object with its "eventid", one a
     * connection): the recording started, the card put in or taken out.
     */
    @Override
    void changed(String what) {
        if ("card".equals(what)) {
            push(camera.cardIn ? "STORAGEMNG_MOUNTED" : "STORAGEMNG_DEV_UNPLUGED");
        } else if ("record".equals(what) && camera.recording) {
            push("STATEMNG_START");
        }
    }

    private void push(String event) {
        try (Socket s = new Socket()) {
            // Connects to the phone's event server at this host's loopback address, with a
            // one-second timeout. The real camera is a separate device and has to reach the phone
            // over its Wi-Fi network.
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), EVENT_PORT), 1000);
            OutputStream out = s.getOutputStream();
            out.write(("{\"eventid\":\"" + event + "\"}").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // no phone listens: the event is lost, as on the camera
        }
    }
}
