// Part of the stand-in camera (not the device): the NVT family's HTTP commands (/?custom=1&cmd=NNNN, XML
// replies), and its mail socket (TCP 3333), over which it pushes its recording state when that changes.
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class NvtFamily extends CameraFamily {

    static final int MAIL_PORT = 3333;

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


    private ServerSocketChannel mail;
    private final List<SocketChannel> phones = new ArrayList<>();

    NvtFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"CARDV/MOVIE", "CARDV/PHOTO"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return datedFile("CARDV/" + (video ? "MOVIE/" : "PHOTO/"), "yyyy_MMdd_HHmmss", date, no,
                video ? ".MP4" : ".JPG");
    }

    @Override
    void reset() {
        camera.putSettings(NVT_DEFAULTS);
        camera.params.put("ssid", "STANDIN_NVT");
        camera.params.put("passphrase", "12345678");
        camera.params.put("6017", "120");
    }

    @Override
    String lensSetting() {
        return "3028";
    }

    /**
     * The mail socket the app opens after the connect (TCP 3333). A phone that connected waits in
     * its backlog until the camera next pushes, which takes it in first.
     */
    @Override
    void open() throws IOException {
        mail = ServerSocketChannel.open();
        mail.setOption(StandardSocketOptions.SO_REUSEADDR, true);
        mail.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), MAIL_PORT));
        mail.configureBlocking(false);
    }

    @Override
    void close() {
        try {
            mail.close();
            for (SocketChannel phone : phones) {
                phone.close();
            }
        } catch (IOException ignored) {
        }
        phones.clear();
    }

    /** Pushes the recording state (notify 3020: 1 started, 2 stopped) to the phones on the mail socket. */
    @Override
    void changed(String what) {
        byte[] push = nvtReply("3020", camera.recording ? 1 : 2, "").getBytes(StandardCharsets.UTF_8);
        try {
            for (SocketChannel phone = mail.accept(); phone != null; phone = mail.accept()) {
                phones.add(phone);
            }
        } catch (IOException ignored) {
        }
        for (Iterator<SocketChannel> it = phones.iterator(); it.hasNext(); ) {
            try {
                it.next().write(ByteBuffer.wrap(push));
            } catch (IOException e) {
                it.remove();
            }
        }
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) { // the firmware, to the upload address 3026 gives
            sendXml(ex, nvtReply("3027", camera.keepUpload(ex) ? 0 : -1, ""));
            return;
        }
        String cmd = leadingDigits(last(query, "cmd"));
        if (!"/".equals(path)) {
            File f = camera.cardFile(path);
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
                return nvtReply(cmd, 0, "<Value>" + camera.settings.get(cmd) + "</Value>");
            }
            int index = parseInt(par, -1);
            if (index < 0 || index >= options.length) {
                return nvtReply(cmd, -21, "");
            }
            camera.settings.put(cmd, String.valueOf(index));
            return nvtReply(cmd, 0, "");
        }
        String host0 = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
        switch (cmd) {
            case "3029": // Wi-Fi name and key, the detect query
                return XML_HEAD + "<LIST><SSID>" + esc(camera.params.get("ssid")) + "</SSID><PASSPHRASE>"
                        + esc(camera.params.get("passphrase")) + "</PASSPHRASE></LIST>";
            case "9090":
                return nvtString(cmd, "SI1@STANDIN");
            case "9091":
                return nvtString(cmd, "02:00:00:00:00:01");
            case "3012":
                return nvtString(cmd, camera.firmware != null ? camera.firmware : "SI1_V1.0.0");
            case "3026": // where the firmware is uploaded to
                return nvtString(cmd, "http://" + host0 + "/FWSTANDIN.bin");
            case "3013": // install the uploaded firmware
                return nvtReply(cmd, camera.installFirmware() ? 0 : -1, "");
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
                return nvtReply(cmd, 0, "<Value>" + (CARD_CAPACITY - camera.usedBytes()) + "</Value>");
            case "3024": // card inserted
                return nvtReply(cmd, 0, "<Value>" + (camera.cardIn ? 1 : 0) + "</Value>");
            case "3019": // battery state
                return nvtReply(cmd, 0, "<Value>0</Value>");
            case "8005":
                if (par != null) { // a parking sensor level on some models
                    camera.params.put(cmd, par);
                    return nvtReply(cmd, 0, "");
                }
                return nvtReply(cmd, 0, "<Value>100</Value>"); // battery level
            case "8006": // GPS module plugged
                return nvtReply(cmd, 0, "<Value>0</Value>");
            case "9095": // number of cameras
                return nvtReply(cmd, 0, "<Value>" + NVT_OPTIONS.get("3028").length + "</Value>");
            case "6017": // parking voltage, in tenths of a volt
                if (par == null) {
                    return nvtReply(cmd, 0, "<Value>" + camera.params.get(cmd) + "</Value>");
                }
                camera.params.put(cmd, par);
                return nvtReply(cmd, 0, "");
            case "2016": // record state
                return nvtReply(cmd, 0, "<Value>" + (camera.recording ? 1 : 0) + "</Value>");
            case "2001":
                if ("1".equals(par)) {
                    camera.startRecording();
                } else if ("0".equals(par)) {
                    camera.stopRecording();
                } else {
                    return nvtReply(cmd, -21, "");
                }
                return nvtReply(cmd, 0, "");
            case "1001":
            case "2017": { // photo
                File photo = camera.takePhoto();
                return nvtReply(cmd, 0, "<File><NAME>" + photo.getName() + "</NAME><FPATH>" + nvtPath(photo)
                        + "</FPATH><SIZE>" + photo.length() + "</SIZE><TIME>" + nvtTime(photo) + "</TIME></File>"
                        + "<FREEPICNUM>" + ((CARD_CAPACITY - camera.usedBytes()) / photo.length()) + "</FREEPICNUM>");
            }
            case "2019":
                if (par != null) { // preview on/off or preview bitrate
                    camera.params.put(cmd, par);
                    return nvtReply(cmd, 0, "");
                }
                return XML_HEAD + "<LIST><MovieLiveViewLink>http://" + (host == null ? host0 : host) + LIVE + "</MovieLiveViewLink>"
                        + "<PhotoLiveViewLink>http://" + host0 + ":8192</PhotoLiveViewLink></LIST>";
            case "3014": { // current values of all settings, as Cmd/Status pairs
                StringBuilder sb = new StringBuilder(XML_HEAD + "<Function>");
                for (String c : NVT_OPTIONS.keySet()) {
                    sb.append("<Cmd>").append(c).append("</Cmd><Status>").append(camera.settings.get(c)).append("</Status>");
                }
                sb.append("<Cmd>6017</Cmd><Status>").append(camera.params.get("6017")).append("</Status>");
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
                for (File f : camera.listFiles(null)) {
                    sb.append("<ALLFile><File><NAME>").append(esc(f.getName())).append("</NAME><FPATH>")
                            .append(esc(nvtPath(f))).append("</FPATH><SIZE>").append(f.length())
                            .append("</SIZE><TIMECODE>").append(f.lastModified() / 1000).append("</TIMECODE><TIME>")
                            .append(nvtTime(f)).append("</TIME><ATTR>32</ATTR></File></ALLFile>");
                }
                return sb.append("</LIST>").toString();
            }
            case "4003": { // delete a file by its full path
                File f = str == null ? null : camera.cardFile(str.replaceFirst("^[A-Za-z]:", "").replace('\\', '/'));
                if (f == null || !f.isFile()) {
                    return nvtReply(cmd, -1, "");
                }
                return nvtReply(cmd, f.delete() ? 0 : -6, "");
            }
            case "3010": // format the card
                camera.formatCard();
                return nvtReply(cmd, 0, "");
            case "3011": // factory reset
                camera.resetSettings();
                return nvtReply(cmd, 0, "");
            case "3003":
                if (str == null || str.isEmpty()) {
                    return nvtReply(cmd, -21, "");
                }
                camera.params.put("ssid", str);
                return nvtReply(cmd, 0, "");
            case "3004":
                if (str == null || str.isEmpty()) {
                    return nvtReply(cmd, -21, "");
                }
                camera.params.put("passphrase", str);
                return nvtReply(cmd, 0, "");
            case "3005": // date, then time: the camera's clock
                camera.params.put(cmd, str);
                return nvtReply(cmd, 0, "");
            case "3006":
                try {
                    camera.setClock(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .parse(camera.params.get("3005") + " " + str).getTime());
                    return nvtReply(cmd, 0, "");
                } catch (ParseException | NullPointerException e) {
                    return nvtReply(cmd, -21, "");
                }
            case "3008": // language
            case "9146": // time zone
            case "3001": // work mode
            case "2015": // live stream on/off
            case "2013": // record bitrate
            case "8019": // storage chosen
                camera.params.put(cmd, par != null ? par : str);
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
        return "A:" + camera.relPath(f).replace('/', '\\');
    }

    private static String nvtTime(File f) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(f.lastModified()));
    }
}
