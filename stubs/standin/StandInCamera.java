// A stand-in for a dash camera, for tests and runs (not the device): a small HTTP server on 127.0.0.1 that
// answers the NVT family's commands (/?custom=1&cmd=NNNN, XML replies) or the MStar family's
// (/cgi-bin/Config.cgi?action=..., text and XML replies) from the state it keeps: settings, a recording flag
// and a folder of files (the card) that it lists, serves, deletes and formats; and a firmware update: it keeps
// an uploaded firmware and, at the update command, reports the version the firmware names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInCamera {

    public static final String NVT = "nvt";
    public static final String MSTAR = "mstar";

    /** Size of the card the free space is counted against. */
    public static final long CARD_CAPACITY = 32L * 1024 * 1024 * 1024;

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    /** The live picture: an MJPEG stream of frames the camera makes, 10 a second. */
    private static final String LIVE = "/live.mjpg";

    /** NVT settings: cmd -> option labels (the value is the option's index). 2002 takes its options from 3030. */
    private static final Map<String, String[]> NVT_OPTIONS = new LinkedHashMap<>();
    private static final String[] NVT_RESOLUTIONS = {"1080P30", "720P30", "WVGA30"};
    private static final String[] NVT_RESOLUTION_SIZES = {"1920x1080", "1280x720", "848x480"};
    private static final String[] ON_OFF = {"OFF", "ON"};

    static {
        NVT_OPTIONS.put("1002", new String[]{"12M", "10M", "8M", "5M"});          // photo size
        NVT_OPTIONS.put("2002", NVT_RESOLUTIONS);                              // record resolution
        NVT_OPTIONS.put("2003", new String[]{"OFF", "1MIN", "3MIN", "5MIN"});     // loop file duration
        NVT_OPTIONS.put("2004", ON_OFF);                                       // WDR
        NVT_OPTIONS.put("2005", new String[]{"+2.0", "+5/3", "+4/3", "+1.0", "+2/3", "+1/3", "+0.0",
                "-1/3", "-2/3", "-1.0", "-4/3", "-5/3", "-2.0"});                 // exposure
        NVT_OPTIONS.put("2006", ON_OFF);                                       // motion detection
        NVT_OPTIONS.put("2007", ON_OFF);                                       // microphone
        NVT_OPTIONS.put("2008", ON_OFF);                                       // date stamp
        NVT_OPTIONS.put("2011", new String[]{"OFF", "LOW", "MED", "HIGH"});       // G-sensor
        NVT_OPTIONS.put("2012", ON_OFF);                                       // auto record
        NVT_OPTIONS.put("3028", new String[]{"FRONT", "REAR"});                 // the lens shown: two lenses
    }

    private static final String[] NVT_DEFAULTS = {"1002", "0", "2002", "0", "2003", "2", "2004", "1", "2005", "6",
            "2006", "0", "2007", "1", "2008", "1", "2011", "2", "2012", "1", "3028", "0"};

    /** NVT commands answered besides the settings (the 3002 support list holds both). */
    private static final List<String> NVT_COMMANDS = Arrays.asList("1001", "2001", "2013", "2015", "2016", "2017",
            "2019", "3001", "3002", "3003", "3004", "3005", "3006", "3008", "3010", "3011", "3012", "3014", "3015",
            "3016", "3017", "3018", "3019", "3021", "3023", "3024", "3029", "3030", "3031", "4001", "4003",
            "6017", "8005", "8006", "8018", "8019", "9090", "9091", "9095", "9104", "9146", "3013", "3026");

    private static final String[] MSTAR_DEFAULTS = {
            "Net.WIFI_AP.SSID", "STANDIN_CAM", "Camera.Menu.PWD", "1234567890",
            "Camera.Menu.FWVersion", "SI2_V1.0.0", "Camera.Menu.UUID", "SI2000001", "Camera.Menu.MacAddr", "02:00:00:00:00:02",
            "Camera.Menu.product", "SI2@STANDIN",
            "Camera.Menu.VideoRes", "1080P30", "Camera.Menu.EncodeType", "H264", "Camera.Menu.LoopingVideo", "3MIN",
            "Camera.Menu.VideoClipTime", "3MIN",
            "Camera.Menu.PowerOffDelay", "OFF", "Camera.Menu.MTD", "OFF", "Camera.Menu.TimelapsePowerOff", "OFF",
            "Camera.Menu.Timelapse", "1fps/s", "Camera.Menu.HDR", "OFF", "Camera.Menu.EV", "EV0",
            "Camera.Menu.ImageRes", "2MP", "Camera.Menu.EmerRec", "ON", "Camera.Menu.VoiceControl", "OFF",
            "Camera.Menu.SoundRecord", "ON", "Camera.Menu.Tone", "ON", "Camera.Menu.SoundIndicator", "ON",
            "Camera.Menu.UpsideDown", "OFF", "Camera.Menu.Gsensor", "Middle", "Camera.Menu.Parking", "Off",
            "Camera.Menu.LCDPower", "On", "Camera.Menu.Flicker", "50Hz", "Camera.Menu.TVSystem", "PAL",
            "Camera.Menu.Volume", "5", "Camera.Menu.RecStamp", "DATE", "Camera.Menu.ParkingGuard", "OFF",
            "Camera.Preview.RTSP.av", "4", "Camera.Preview.Source.1.Camid", "front", "Camera.Battery.Level", "0",
            "Camera.Menu.BatteryLevel", "1"};

    /** MStar set names whose value the camera reports under another property. */
    private static final String[] MSTAR_ALIASES = {"Exposure", "Camera.Menu.EV", "Net.WIFI_AP.CryptoKey", "Camera.Menu.PWD"};

    /** MStar folders under /SD (dir property) and NVT folders under /CARDV. */
    private static final String[] MSTAR_DIRS = {"Normal", "Photo", "Event", "Parking"};
    private static final String[] NVT_DIRS = {"MOVIE", "PHOTO"};

    private final String family;
    private final File card;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean recording;
    private long recordStarted;
    private int fileNo;
    /** A firmware upload kept until the update command installs it; the version it installed. */
    private File upload;
    private String firmware;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param family {@link #NVT} or {@link #MSTAR}
     * @param card the folder that holds the camera's files; null for a new temporary folder
     */
    public StandInCamera(String family, File card) throws IOException {
        if (!NVT.equals(family) && !MSTAR.equals(family)) {
            throw new IllegalArgumentException("family must be nvt or mstar: " + family);
        }
        this.family = family;
        this.card = card != null ? card : Files.createTempDirectory("standin-card").toFile();
        for (String dir : NVT.equals(family) ? NVT_DIRS : MSTAR_DIRS) {
            new File(this.card, (NVT.equals(family) ? "CARDV/" : "SD/") + dir).mkdirs();
        }
        resetSettings();
    }

    public StandInCamera(String family) throws IOException {
        this(family, null);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts answering; returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-camera");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public File getCard() {
        return card;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /** The last value an MStar client sent for a command the camera only notes ("UserDisconnect", "Playback"). */
    public synchronized String getNoted(String name) {
        return params.get(name);
    }

    /** A setting as the camera holds it: an NVT cmd ("2003") or an MStar property ("Camera.Menu.VideoRes"). */
    public synchronized String getSetting(String key) {
        String k = findKey(key);
        return k == null ? null : settings.get(k);
    }

    private void resetSettings() {
        settings.clear();
        String[] defaults = NVT.equals(family) ? NVT_DEFAULTS : MSTAR_DEFAULTS;
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put(defaults[i], defaults[i + 1]);
        }
        if (NVT.equals(family)) {
            params.put("ssid", "STANDIN_NVT");
            params.put("passphrase", "12345678");
            params.put("6017", "120");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            List<String[]> query = parseQuery(ex.getRequestURI().getRawQuery(), NVT.equals(family));
            if (LIVE.equals(path)) {
                streamLive(ex);
                return;
            }
            synchronized (this) {
                if (NVT.equals(family)) {
                    handleNvt(ex, path, query);
                } else {
                    handleMstar(ex, path, query);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ NVT

    private void handleNvt(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) { // the firmware, to the upload address 3026 gives
            sendXml(ex, nvtReply("3027", keepUpload(ex) ? 0 : -1, ""));
            return;
        }
        String cmd = leadingDigits(last(query, "cmd"));
        if (!"/".equals(path)) {
            File f = cardFile(path);
            if (f == null || !f.isFile()) {
                send(ex, 404, "text/html", "<html>Page Not found</html>".getBytes(StandardCharsets.UTF_8));
            } else if ("4001".equals(cmd)) {
                send(ex, 200, "image/jpeg", jpeg(160, 90, f.getName().hashCode()));
            } else {
                send(ex, 200, contentType(f), Files.readAllBytes(f.toPath()));
            }
            return;
        }
        if (cmd == null) {
            send(ex, 404, "text/html", "<html>Page Not found</html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String par = last(query, "par");
        String str = last(query, "str");
        sendXml(ex, nvtCommand(cmd, par, str, ex.getRequestHeaders().getFirst("Host")));
    }

    private String nvtCommand(String cmd, String par, String str, String host) throws IOException {
        String[] options = NVT_OPTIONS.get(cmd);
        if (options != null) {
            if (par == null) {
                return nvtReply(cmd, 0, "<Value>" + settings.get(cmd) + "</Value>");
            }
            int index = parseInt(par, -1);
            if (index < 0 || index >= options.length) {
                return nvtReply(cmd, -21, "");
            }
            settings.put(cmd, String.valueOf(index));
            return nvtReply(cmd, 0, "");
        }
        String host0 = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
        switch (cmd) {
            case "3029": // Wi-Fi name and key, the detect query
                return XML_HEAD + "<LIST><SSID>" + esc(params.get("ssid")) + "</SSID><PASSPHRASE>"
                        + esc(params.get("passphrase")) + "</PASSPHRASE></LIST>";
            case "9090":
                return nvtString(cmd, "SI1@STANDIN");
            case "9091":
                return nvtString(cmd, "02:00:00:00:00:01");
            case "3012":
                return nvtString(cmd, firmware != null ? firmware : "SI1_V1.0.0");
            case "3026": // where the firmware is uploaded to
                return nvtString(cmd, "http://" + host0 + "/FWSTANDIN.bin");
            case "3013": // install the uploaded firmware
                return nvtReply(cmd, installFirmware() ? 0 : -1, "");
            case "3002": {
                StringBuilder sb = new StringBuilder(XML_HEAD + "<LIST>");
                for (String c : NVT_OPTIONS.keySet()) {
                    sb.append("<Cmd>").append(c).append("</Cmd>");
                }
                for (String c : NVT_COMMANDS) {
                    sb.append("<Cmd>").append(c).append("</Cmd>");
                }
                return sb.append("</LIST>").toString();
            }
            case "3023": // logon
            case "3035": // another client's session is dropped
            case "3036":
            case "9104": // logout
                return nvtReply(cmd, 0, "");
            case "3016": // heartbeat
                return nvtReply(cmd, 0, "");
            case "3017": // free space of the card
                return nvtReply(cmd, 0, "<Value>" + (CARD_CAPACITY - usedBytes()) + "</Value>");
            case "3024": // card inserted
                return nvtReply(cmd, 0, "<Value>1</Value>");
            case "3019": // battery state
                return nvtReply(cmd, 0, "<Value>0</Value>");
            case "8005":
                if (par != null) { // a parking sensor level on some models
                    params.put(cmd, par);
                    return nvtReply(cmd, 0, "");
                }
                return nvtReply(cmd, 0, "<Value>100</Value>"); // battery level
            case "8006": // GPS module plugged
                return nvtReply(cmd, 0, "<Value>0</Value>");
            case "9095": // number of cameras
                return nvtReply(cmd, 0, "<Value>" + NVT_OPTIONS.get("3028").length + "</Value>");
            case "6017": // parking voltage, in tenths of a volt
                if (par == null) {
                    return nvtReply(cmd, 0, "<Value>" + params.get(cmd) + "</Value>");
                }
                params.put(cmd, par);
                return nvtReply(cmd, 0, "");
            case "2016": // record state
                return nvtReply(cmd, 0, "<Value>" + (recording ? 1 : 0) + "</Value>");
            case "2001":
                if ("1".equals(par)) {
                    startRecording();
                } else if ("0".equals(par)) {
                    stopRecording();
                } else {
                    return nvtReply(cmd, -21, "");
                }
                return nvtReply(cmd, 0, "");
            case "1001":
            case "2017": { // photo
                File photo = takePhoto();
                return nvtReply(cmd, 0, "<File><NAME>" + photo.getName() + "</NAME><FPATH>" + nvtPath(photo)
                        + "</FPATH><SIZE>" + photo.length() + "</SIZE><TIME>" + nvtTime(photo) + "</TIME></File>"
                        + "<FREEPICNUM>" + ((CARD_CAPACITY - usedBytes()) / photo.length()) + "</FREEPICNUM>");
            }
            case "2019":
                if (par != null) { // preview on/off or preview bitrate
                    params.put(cmd, par);
                    return nvtReply(cmd, 0, "");
                }
                return XML_HEAD + "<LIST><MovieLiveViewLink>http://" + (host == null ? host0 : host) + LIVE + "</MovieLiveViewLink>"
                        + "<PhotoLiveViewLink>http://" + host0 + ":8192</PhotoLiveViewLink></LIST>";
            case "3014": { // current values of all settings, as Cmd/Status pairs
                StringBuilder sb = new StringBuilder(XML_HEAD + "<Function>");
                for (String c : NVT_OPTIONS.keySet()) {
                    sb.append("<Cmd>").append(c).append("</Cmd><Status>").append(settings.get(c)).append("</Status>");
                }
                sb.append("<Cmd>6017</Cmd><Status>").append(params.get("6017")).append("</Status>");
                return sb.append("</Function>").toString();
            }
            case "3031": { // options of all settings
                StringBuilder sb = new StringBuilder(XML_HEAD + "<LIST>");
                for (Map.Entry<String, String[]> e : NVT_OPTIONS.entrySet()) {
                    sb.append("<Item><Cmd>").append(e.getKey()).append("</Cmd><MenuList>");
                    for (int i = 0; i < e.getValue().length; i++) {
                        sb.append("<Option><Index>").append(i).append("</Index><Id>").append(esc(e.getValue()[i]))
                                .append("</Id></Option>");
                    }
                    sb.append("</MenuList></Item>");
                }
                return sb.append("</LIST>").toString();
            }
            case "3030": { // record resolutions
                StringBuilder sb = new StringBuilder(XML_HEAD + "<LIST>");
                for (int i = 0; i < NVT_RESOLUTIONS.length; i++) {
                    sb.append("<Item><Name>").append(NVT_RESOLUTIONS[i]).append("</Name><Size>")
                            .append(NVT_RESOLUTION_SIZES[i]).append("</Size><FrameRate>30</FrameRate><Index>")
                            .append(i).append("</Index><Type>1</Type></Item>");
                }
                return sb.append("</LIST>").toString();
            }
            case "3015": { // file list
                StringBuilder sb = new StringBuilder(XML_HEAD + "<LIST>");
                for (File f : listFiles(null)) {
                    sb.append("<ALLFile><File><NAME>").append(esc(f.getName())).append("</NAME><FPATH>")
                            .append(esc(nvtPath(f))).append("</FPATH><SIZE>").append(f.length())
                            .append("</SIZE><TIMECODE>").append(f.lastModified() / 1000).append("</TIMECODE><TIME>")
                            .append(nvtTime(f)).append("</TIME><ATTR>32</ATTR></File></ALLFile>");
                }
                return sb.append("</LIST>").toString();
            }
            case "4003": { // delete a file by its full path
                File f = str == null ? null : cardFile(str.replaceFirst("^[A-Za-z]:", "").replace('\\', '/'));
                if (f == null || !f.isFile()) {
                    return nvtReply(cmd, -1, "");
                }
                return nvtReply(cmd, f.delete() ? 0 : -6, "");
            }
            case "3010": // format the card
                formatCard();
                return nvtReply(cmd, 0, "");
            case "3011": // factory reset
                resetSettings();
                return nvtReply(cmd, 0, "");
            case "3003":
                if (str == null || str.isEmpty()) {
                    return nvtReply(cmd, -21, "");
                }
                params.put("ssid", str);
                return nvtReply(cmd, 0, "");
            case "3004":
                if (str == null || str.isEmpty()) {
                    return nvtReply(cmd, -21, "");
                }
                params.put("passphrase", str);
                return nvtReply(cmd, 0, "");
            case "3005": // date
            case "3006": // time
            case "3008": // language
            case "9146": // time zone
            case "3001": // work mode
            case "2015": // live stream on/off
            case "2013": // record bitrate
            case "8019": // storage chosen
                params.put(cmd, par != null ? par : str);
                return nvtReply(cmd, 0, "");
            case "3018": // Wi-Fi restart
            case "3021": // save settings
            case "8018": // storage list
                return nvtReply(cmd, 0, "");
            default:
                return nvtReply(cmd, -256, "");
        }
    }

    private static String nvtReply(String cmd, int status, String body) {
        return XML_HEAD + "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>" + body + "</Function>";
    }

    private static String nvtString(String cmd, String value) {
        return nvtReply(cmd, 0, "<String>" + esc(value) + "</String>");
    }

    private String nvtPath(File f) {
        return "A:" + relPath(f).replace('/', '\\');
    }

    private static String nvtTime(File f) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(f.lastModified()));
    }

    // ------------------------------------------------------------------ MStar

    private void handleMstar(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if (path.startsWith("/thumb/")) {
            File f = cardFile("/SD/" + path.substring("/thumb/".length()));
            if (f == null || !f.isFile()) {
                send(ex, 404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "image/jpeg", jpeg(160, 90, f.getName().hashCode()));
            }
            return;
        }
        if ("/cgi-bin/FWupload.cgi".equals(path) && "POST".equals(ex.getRequestMethod())) { // the firmware
            send(ex, 200, "text/plain", (keepUpload(ex) ? "0\nOK\n" : "1\nFail\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("/cammenu.xml".equals(path)) { // the menu file: only where the live picture is
            String host = ex.getRequestHeaders().getFirst("Host");
            sendXml(ex, XML_HEAD + "<camera><livePath>http://" + host + LIVE + "</livePath></camera>");
            return;
        }
        if (!"/cgi-bin/Config.cgi".equals(path)) {
            File f = cardFile(path);
            if (f == null || !f.isFile()) {
                send(ex, 404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(f), Files.readAllBytes(f.toPath()));
            }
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
            File f = name == null ? null : cardFile(name.replace('$', '/'));
            reply = f != null && f.isFile() && f.delete() ? "0\nOK\n" : "1\nFail\n";
        } else {
            reply = "1\nFail\n";
        }
        send(ex, 200, reply.startsWith("<") ? "text/xml" : "text/plain", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String mstarGet(List<String[]> query) {
        settings.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
        settings.put("Camera.Menu.SDInfo", "READY");
        settings.put("Camera.Menu.CardInfo.CardStatus", "NORMAL");
        settings.put("Camera.Menu.CardInfo.total", String.format(Locale.US, "%.2fG", gib(CARD_CAPACITY)));
        settings.put("Camera.Menu.CardInfo.remain", String.format(Locale.US, "%.2fG", gib(CARD_CAPACITY - usedBytes())));
        if (firmware != null) {
            settings.put("Camera.Menu.FWVersion", firmware);
        }
        StringBuilder sb = new StringBuilder();
        for (String[] p : query) {
            if (!"property".equals(p[0])) {
                continue;
            }
            String prop = p[1].toLowerCase(Locale.US);
            boolean all = prop.endsWith(".*");
            String prefix = all ? prop.substring(0, prop.length() - 1) : prop;
            for (Map.Entry<String, String> e : settings.entrySet()) {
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
                    startRecording();
                } else if ("recordoff".equalsIgnoreCase(value)) {
                    stopRecording();
                } else if ("record".equalsIgnoreCase(value)) { // toggles
                    if (recording) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                } else if ("capture".equalsIgnoreCase(value)) {
                    takePhoto();
                } else {
                    return false;
                }
                return true;
            case "sd0":
                if (!value.toLowerCase(Locale.US).startsWith("format")) {
                    return false;
                }
                formatCard();
                return true;
            case "factoryreset":
                resetSettings();
                return true;
            case "uimode": // SD_UPDATE installs the uploaded firmware
                if ("SD_UPDATE".equalsIgnoreCase(value)) {
                    return installFirmware();
                }
                params.put(name, value);
                return true;
            case "setting": // the camera's settings screen or playback entered or left
            case "playback":
                if (!"enter".equalsIgnoreCase(value) && !"exit".equalsIgnoreCase(value)) {
                    return false;
                }
                params.put(name, value);
                return true;
            case "net": // Wi-Fi restart
            case "timesettings":
            case "streamstatus":
            case "heartbeat":
            case "userdisconnect":
                params.put(name, value);
                return true;
            default:
                String key = findKey(property);
                if (key == null) {
                    key = property.contains(".") ? property : "Camera.Menu." + property;
                }
                settings.put(key, value);
                return true;
        }
    }

    /** The held key a property names: an alias, the same name in any case, or a key ending in ".name". */
    private String findKey(String property) {
        for (int i = 0; i < MSTAR_ALIASES.length; i += 2) {
            if (MSTAR_ALIASES[i].equalsIgnoreCase(property)) {
                return MSTAR_ALIASES[i + 1];
            }
        }
        String lower = property.toLowerCase(Locale.US);
        for (String key : settings.keySet()) {
            if (key.equalsIgnoreCase(property) || key.toLowerCase(Locale.US).endsWith("." + lower)) {
                return key;
            }
        }
        return null;
    }

    private String mstarDir(String action, String property, int count, int from) {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<DCIM>");
        int amount = 0;
        if ("dir".equals(action)) { // one camera: rear, mid and outside lists are empty
            // "Video" is the video folder's name in some command tables.
            List<File> files = listFiles("DCIM".equalsIgnoreCase(property) ? null
                    : "Video".equalsIgnoreCase(property) ? "Normal" : property);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = Math.max(from, 0); i < files.size() && amount < count; i++, amount++) {
                File f = files.get(i);
                String name = f.getName();
                sb.append("<file><name>").append(esc(relPath(f))).append("</name><format>")
                        .append(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))
                        .append("</format><size>").append(f.length()).append("</size><attr>RW</attr><time>")
                        .append(fmt.format(new Date(f.lastModified()))).append("</time></file>");
            }
        }
        return sb.append("<amount>").append(amount).append("</amount></DCIM>").toString();
    }

    // ------------------------------------------------------------------ firmware update

    /** Keeps the file of a multipart/form-data upload on the card; false when the body holds none. */
    private boolean keepUpload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = b < 0 ? null : "--" + type.substring(b + "boundary=".length()).trim();
        int head = boundary == null ? -1 : body.indexOf(boundary);
        int start = head < 0 ? -1 : body.indexOf("\r\n\r\n", head);
        int end = start < 0 ? -1 : body.lastIndexOf("\r\n" + boundary);
        Matcher name = Pattern.compile("filename=\"([^\"/\\\\]+)\"")
                .matcher(start < 0 ? "" : body.substring(head, start));
        if (end < start + 4 || !name.find()) {
            return false;
        }
        upload = new File(card, name.group(1));
        Files.write(upload.toPath(), body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        return true;
    }

    /** Installs the kept upload; the stand-in's firmware names the version it installs on its first line. */
    private boolean installFirmware() throws IOException {
        if (upload == null || !upload.isFile()) {
            return false;
        }
        firmware = new String(Files.readAllBytes(upload.toPath()), StandardCharsets.UTF_8).split("\n", 2)[0].trim();
        upload.delete();
        upload = null;
        return true;
    }

    // ------------------------------------------------------------------ the card

    private void startRecording() {
        if (!recording) {
            recording = true;
            recordStarted = System.currentTimeMillis();
        }
    }

    /** Ends the recording; the clip it made is written to the card. */
    private void stopRecording() throws IOException {
        if (!recording) {
            return;
        }
        recording = false;
        long seconds = Math.max(1, (System.currentTimeMillis() - recordStarted) / 1000);
        byte[] clip = new byte[(int) Math.min(seconds, 60) * 16 * 1024];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 31 + seconds);
        }
        movieHeader(clip, seconds);
        File f = newFile(recordStarted, true);
        Files.write(f.toPath(), clip);
        f.setLastModified(recordStarted);
    }

    private File takePhoto() throws IOException {
        File f = newFile(System.currentTimeMillis(), false);
        Files.write(f.toPath(), jpeg(640, 360, f.getName().hashCode()));
        return f;
    }

    private File newFile(long time, boolean video) {
        Date date = new Date(time);
        fileNo++;
        File f;
        if (NVT.equals(family)) {
            f = new File(card, "CARDV/" + (video ? "MOVIE/" : "PHOTO/")
                    + new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(date)
                    + String.format(Locale.US, "_%03d", fileNo % 1000) + (video ? ".MP4" : ".JPG"));
        } else {
            f = new File(card, "SD/" + (video ? "Normal/FILE" : "Photo/IMG")
                    + new SimpleDateFormat("yyMMdd-HHmmss", Locale.US).format(date)
                    + String.format(Locale.US, "%03dF", fileNo % 1000) + (video ? ".MP4" : ".JPG"));
        }
        f.getParentFile().mkdirs();
        return f;
    }

    private void formatCard() {
        recording = false;
        for (File f : listFiles(null)) {
            f.delete();
        }
    }

    /** Files of one folder (null: all folders), newest first. */
    private List<File> listFiles(String folder) {
        List<File> files = new ArrayList<>();
        String[] dirs = NVT.equals(family) ? NVT_DIRS : MSTAR_DIRS;
        for (String dir : dirs) {
            if (folder != null && !folder.equalsIgnoreCase(dir)) {
                continue;
            }
            File[] in = new File(card, (NVT.equals(family) ? "CARDV/" : "SD/") + dir).listFiles(File::isFile);
            if (in != null) {
                files.addAll(Arrays.asList(in));
            }
        }
        files.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(b.lastModified(), a.lastModified())
                : b.getName().compareTo(a.getName()));
        return files;
    }

    private long usedBytes() {
        long used = 0;
        for (File f : listFiles(null)) {
            used += f.length();
        }
        return used;
    }

    /** The card file a URL path names, or null when it lies outside the card. */
    private File cardFile(String path) {
        try {
            File f = new File(card, path).getCanonicalFile();
            return f.getPath().startsWith(card.getCanonicalPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String relPath(File f) {
        try {
            return f.getCanonicalPath().substring(card.getCanonicalPath().length()).replace(File.separatorChar, '/');
        } catch (IOException e) {
            return "/" + f.getName();
        }
    }

    // ------------------------------------------------------------------ live picture

    /** Sends frames until the client leaves or the camera stops; each shows the lens and the time. */
    private void streamLive(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (getPort() != -1) {
                String lens;
                synchronized (this) {
                    lens = NVT.equals(family) ? settings.get("3028") : settings.get("Camera.Preview.Source.1.Camid");
                }
                byte[] frame = jpeg(320, 180, (int) (System.currentTimeMillis() / 100) ^ lens.hashCode());
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] jpeg(int w, int h, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = (x * 73856093) ^ (y * 19349663) ^ seed;
                img.setRGB(x, y, ((v ^ (v >>> 13)) * 0x5bd1e995) & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Starts a clip with an MP4 movie header ('moov' holding 'mvhd', time scale 1000) that tells its
     * length, so a phone reading the clip's metadata gets it; the recorded data follows.
     */
    public static void movieHeader(byte[] clip, long seconds) {
        Arrays.fill(clip, 0, 116, (byte) 0);
        java.nio.ByteBuffer.wrap(clip).putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII))
                .putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) seconds * 1000);
    }

    private static String contentType(File f) {
        String n = f.getName().toLowerCase(Locale.US);
        return n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static double gib(long bytes) {
        return bytes / (1024.0 * 1024 * 1024);
    }

    private static void sendXml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * name=value pairs in order, decoded; a piece like "/?custom=1" keeps what follows '?'. The NVT client
     * form-encodes its values ('+' is a space); the MStar client sends them as they are.
     */
    private static List<String[]> parseQuery(String raw, boolean plusIsSpace) throws IOException {
        List<String[]> pairs = new ArrayList<>();
        if (raw == null) {
            return pairs;
        }
        for (String piece : raw.split("&")) {
            piece = piece.substring(piece.lastIndexOf('?') + 1);
            int eq = piece.indexOf('=');
            String name = eq < 0 ? piece : piece.substring(0, eq);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            pairs.add(new String[]{name, URLDecoder.decode(plusIsSpace ? value : value.replace("+", "%2B"), "UTF-8")});
        }
        return pairs;
    }

    private static String last(List<String[]> pairs, String name) {
        String value = null;
        for (String[] p : pairs) {
            if (p[0].equals(name)) {
                value = p[1];
            }
        }
        return value;
    }

    /** "3023#3035" or "3023" gives "3023"; no digits gives null. */
    private static String leadingDigits(String s) {
        if (s == null) {
            return null;
        }
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? null : s.substring(0, i);
    }

    private static int parseInt(String s, int dft) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dft;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** java -cp target/classes standin.StandInCamera nvt|mstar [port] [card folder] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.StandInCamera nvt|mstar [port] [card folder]");
            System.exit(2);
        }
        StandInCamera camera = new StandInCamera(args[0], args.length > 2 ? new File(args[2]) : null);
        int port = camera.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in " + args[0] + " camera on http://127.0.0.1:" + port + "/, card " + camera.getCard());
        Thread.currentThread().join();
    }
}
