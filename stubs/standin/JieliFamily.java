// Part of the stand-in camera (not the device): the JieLi family (devType 4). Topic commands come as JSON lines
// on TCP 3333, as stubs/com/jieli/lib/dv/control/DeviceClient sends them ({"op":"GET"|"PUT","topic":..,
// "param":{..}}), and are answered, or pushed when the camera's state changes, as NOTIFY lines
// ({"op":"NOTIFY","topic":..,"errno":0,"param":{..}}, errno 1: refused or unknown). Over HTTP (JieLiDeviceRouter's
// port 8080) it gives the device description, the file list a *_MEDIA_FILES_LIST reply names and the card's files;
// a video's cover (MULTI_COVER_FIGURE) goes over TCP 2226 as VideoThumbnail reads it, and the live picture
// (OPEN_RT_STREAM) as JPEG frames in UDP datagrams to the phone's port 2224, as RealtimeStream reads them.
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JieliFamily extends CameraFamily {

    /** The ports the app's JieLi code fixes: commands, video covers, and the phone's live stream port. */
    static final int CMD_PORT = 3333;
    static final int THUMB_PORT = 2226;
    static final int STREAM_PORT = 2224;

    /** Where the device description is read (JieLiDeviceRouter.initDevceBaseInfo) and the file list is served. */
    private static final String DESC = "/mnt/spiflash/res/dev_desc.txt";
    private static final String LIST = "DCIM/files.json";

    /** Setting topics and their param names (the names JieliCmdHandlerHelper reads); held as "TOPIC.param". */
    private static final String[][] TOPICS = {
            {"AP_SSID_INFO", "ssid", "pwd"}, {"KEY_VOICE", "kvo"}, {"AUTO_SHUTDOWN", "aff"}, {"SCREEN_PRO", "pro"},
            {"TV_MODE", "tvm"}, {"VIDEO_LOOP", "cyc"}, {"DOUBLE_VIDEO", "two"}, {"VIDEO_WDR", "wdr"},
            {"VIDEO_EXP", "exp"}, {"MOVE_CHECK", "mot"}, {"VIDEO_MIC", "mic"}, {"VIDEO_DATE", "dat"},
            {"LIGHT_FRE", "fre"}, {"GRA_SEN", "gra"}, {"VIDEO_PAR_CAR", "par"}, {"VIDEO_INV", "gap"},
            {"PHOTO_RESO", "res"}, {"PHOTO_QUALITY", "qua"}, {"ANTI_TREMOR", "sok"}, {"PHOTO_DATE", "dat"},
            {"VIDEO_PARAM", "w", "h", "format", "rate", "fps"}, {"BOARD_VOICE", "bvo"}, {"EDOG_VOICE", "evo"},
            {"VIDEO_SYNC", "statesync"}, {"VIDEO_RDER", "rder"}};

    private static final String[] DEFAULTS = {"AP_SSID_INFO.ssid", "STANDIN_JIELI", "AP_SSID_INFO.pwd", "12345678",
            "KEY_VOICE.kvo", "1", "AUTO_SHUTDOWN.aff", "0", "SCREEN_PRO.pro", "0", "TV_MODE.tvm", "0",
            "VIDEO_LOOP.cyc", "1", "DOUBLE_VIDEO.two", "0", "VIDEO_WDR.wdr", "0", "VIDEO_EXP.exp", "7",
            "MOVE_CHECK.mot", "0", "VIDEO_MIC.mic", "1", "VIDEO_DATE.dat", "1", "LIGHT_FRE.fre", "0", "GRA_SEN.gra", "2",
            "VIDEO_PAR_CAR.par", "0", "VIDEO_INV.gap", "0", "PHOTO_RESO.res", "2", "PHOTO_QUALITY.qua", "2",
            "ANTI_TREMOR.sok", "0", "PHOTO_DATE.dat", "1", "VIDEO_PARAM.w", "1920", "VIDEO_PARAM.h", "1080",
            "VIDEO_PARAM.format", "1", "VIDEO_PARAM.rate", "8000", "VIDEO_PARAM.fps", "30", "BOARD_VOICE.bvo", "1",
            "EDOG_VOICE.evo", "0", "VIDEO_SYNC.statesync", "0", "VIDEO_RDER.rder", "0"};

    private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket cmdServer;
    private ServerSocket thumbServer;
    /** The client whose command is being answered: its own changes reach it in the reply, not as a push. */
    private Client answering;
    /** The video whose cover the next thumbnail connection gets, and the client that asked. */
    private File cover;
    private Client coverClient;
    /** The live stream's number; a new stream or CLOSE_RT_STREAM ends the one before. */
    private volatile int stream;

    JieliFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"DCIM/VIDEO", "DCIM/EVENT", "DCIM/PHOTO"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return datedFile("DCIM/" + (video ? "VIDEO/" : "PHOTO/"), "yyyyMMdd_HHmmss", date, no,
                video ? ".MP4" : ".JPG");
    }

    @Override
    void reset() {
        camera.putSettings(DEFAULTS);
    }

    // ------------------------------------------------------------------ HTTP: description, file list, files

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if (DESC.equals(path)) {
            sendJson(ex, "{\"uuid\":\"02:00:00:00:00:04\",\"product_type\":\"SI4\",\"firmware_version\":\""
                    + (camera.firmware != null ? camera.firmware : "SI4_V1.0.0")
                    + "\",\"rts_type\":\"1\",\"net_type\":\"0\",\"forward_support\":[\"0\",\"1\",\"2\"]}");
            return;
        }
        if (("/" + LIST).equals(path) && camera.cardIn) {
            SimpleDateFormat t = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            StringBuilder sb = new StringBuilder("{\"file_list\":[");
            for (File f : camera.listFiles(null)) {
                boolean video = f.getName().toUpperCase(Locale.US).endsWith(".MP4");
                sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"y\":\"")
                        .append(f.getParentFile().getName().equals("EVENT") ? 2 : 1).append("\",\"f\":\"")
                        .append(json(camera.relPath(f).substring(1))).append("\",\"e\":\"").append(f.lastModified() / 1000)
                        .append("\",\"t\":\"").append(t.format(new Date(f.lastModified()))).append("\",\"s\":\"")
                        .append(f.length()).append("\",\"d\":\"").append(video ? seconds(f) : 0).append("\"}");
            }
            sendJson(ex, sb.append("]}").toString());
            return;
        }
        camera.serveFile(ex, camera.cardFile(path), false);
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A clip's length in seconds, from the movie header StandInCamera writes at its start (0 without one). */
    private static long seconds(File clip) throws IOException {
        byte[] head = new byte[36];
        try (java.io.InputStream in = Files.newInputStream(clip.toPath())) {
            if (in.readNBytes(head, 0, head.length) < head.length || !"moov".equals(new String(head, 4, 4, StandardCharsets.US_ASCII))) {
                return 0;
            }
        }
        ByteBuffer b = ByteBuffer.wrap(head);
        return b.getInt(28) == 0 ? 0 : b.getInt(32) / b.getInt(28);
    }

    // ------------------------------------------------------------------ the command channel

    @Override
    void open() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        // The command and cover servers listen only on the loopback address, so only a phone app
        // on the same host can connect. The device serves these ports to phones on its Wi-Fi
        // network.
        cmdServer = new ServerSocket(CMD_PORT, 0, lo);
        thumbServer = new ServerSocket(THUMB_PORT, 0, lo);
        daemon("standin-jieli-cmd", () -> {
            while (!cmdServer.isClosed()) {
                Client c = new Client(cmdServer.accept());
                clients.add(c);
                daemon("standin-jieli-client", () -> c.read());
            }
        });
        daemon("standin-jieli-thumb", () -> {
            while (!thumbServer.isClosed()) {
                Socket s = thumbServer.accept();
                daemon("standin-jieli-cover", () -> {
                    try (s) {
                        sendCover(s);
                    }
                });
            }
        });
    }

    @Override
    void close() {
        stream++;
        closeQuietly(cmdServer);
        closeQuietly(thumbServer);
        for (Client c : clients) {
            closeQuietly(c.socket);
        }
        clients.clear();
    }

    @Override
    void changed(String what) {
        if ("card".equals(what)) {
            push("SD_STATUS", param("online", camera.cardIn ? "1" : "0"));
        }
        push("VIDEO_CTRL", param("status", camera.recording ? "1" : "0"));
    }

    private void push(String topic, Map<String, String> param) {
        for (Client c : clients) {
            if (c != answering) {
                c.send(topic, 0, param);
            }
        }
    }

    /** One command: the reply's params, or null for errno 1 (a topic the camera lacks, or a refused value). */
    private Map<String, String> command(Client from, String op, String topic, Map<String, String> in) throws IOException {
        boolean put = "PUT".equals(op);
        for (String[] t : TOPICS) {
            if (t[0].equals(topic)) {
                return setting(t, put ? in : null);
            }
        }
        switch (topic) {
            case "APP_ACCESS":
                camera.params.put(topic, in.get("ver"));
                return in;
            case "PRODUCT_INFO":
                return param("model", "SI4", "brand", "STANDIN");
            case "DATE_TIME":
                if (put) {
                    try {
                        camera.setClock(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(in.get("date")).getTime());
                    } catch (ParseException | NullPointerException e) {
                        return null;
                    }
                }
                return param("date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(camera.getClock())));
            case "VIDEO_CTRL":
                if ("1".equals(in.get("status"))) {
                    camera.startRecording();
                } else if ("0".equals(in.get("status"))) {
                    camera.stopRecording();
                }
                return put && camera.recording != "1".equals(in.get("status")) ? null
                        : param("status", camera.recording ? "1" : "0");
            case "PHOTO_CTRL":
                return camera.cardIn && camera.takePhoto() != null ? in : null;
            case "SD_STATUS":
                return param("online", camera.cardIn ? "1" : "0");
            case "TF_CAP":
                return camera.cardIn ? param("total", String.valueOf(CARD_CAPACITY >> 20),
                        "left", String.valueOf((CARD_CAPACITY - camera.usedBytes()) >> 20)) : null;
            case "FORMAT":
                if (camera.cardIn) {
                    camera.formatCard();
                }
                return param("frm", camera.cardIn ? "1" : "0");
            case "SYSTEM_DEFAULT":
                camera.resetSettings();
                return in;
            case "PULL_VIDEO_STATUS": // one lens: no rear stream
                return param("status", "0");
            case "FORWARD_MEDIA_FILES_LIST":
                return camera.cardIn ? param("path", LIST) : null;
            case "FILES_DELETE": {
                File f = cardFile(in.get("path_0"));
                return f != null && f.delete() ? in : null;
            }
            case "MULTI_COVER_FIGURE": {
                File f = cardFile(in.get("path_0"));
                if (f == null) {
                    return null;
                }
                cover = f;
                coverClient = from;
                return param("status", "0");
            }
            case "OPEN_RT_STREAM":
                startStream(from.socket.getInetAddress());
                return param("format", "0", "w", "160", "h", "90", "fps", "10");
            case "CLOSE_RT_STREAM":
                stream++;
                return in;
            default: // BEHIND_MEDIA_FILES_LIST, OPEN_PULL_RT_STREAM: no rear lens; LAPSE_REC, STA_SSID_INFO ...
                return null;
        }
    }

    /** A setting topic: GET (in null) gives its values; PUT takes those given, each non-empty. */
    private Map<String, String> setting(String[] topic, Map<String, String> in) {
        Map<String, String> given = new LinkedHashMap<>();
        for (int i = 1; in != null && i < topic.length; i++) {
            String v = in.get(topic[i]);
            if (v != null && v.isEmpty()) {
                return null;
            } else if (v != null) {
                given.put(topic[0] + "." + topic[i], v);
            }
        }
        if (in != null && given.isEmpty()) {
            return null;
        }
        camera.settings.putAll(given);
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 1; i < topic.length; i++) {
            out.put(topic[i], camera.settings.get(topic[0] + "." + topic[i]));
        }
        return out;
    }

    /** A card file as the app names it (its path on the card without the leading '/'), or null. */
    private File cardFile(String path) {
        File f = path == null || !camera.cardIn ? null : camera.cardFile(path);
        return f != null && f.isFile() ? f : null;
    }

    /** The cover asked for last: a JSON header line, the JPEG, the end line; once read, the camera says it is done. */
    private void sendCover(Socket s) throws IOException {
        File f;
        Client to;
        synchronized (camera) {
            f = cover;
            to = coverClient;
            cover = null;
        }
        OutputStream out = s.getOutputStream();
        if (f != null) {
            byte[] frame = jpeg(320, 180, f.getName().hashCode());
            out.write(("{\"path\":\"" + json(camera.relPath(f).substring(1)) + "\",\"width\":320,\"height\":180,\"size\":"
                    + frame.length + "}\n").getBytes(StandardCharsets.UTF_8));
            out.write(frame);
        }
        out.write("{\"end\":1}\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
        s.shutdownOutput();
        while (s.getInputStream().read() != -1) { // until the phone closes its receiver
        }
        if (to != null) {
            to.send("MULTI_COVER_FIGURE", 0, param("status", "1"));
        }
    }

    /** JPEG frames of the live picture, 10 a second, until CLOSE_RT_STREAM or the camera stops. */
    private void startStream(InetAddress phone) {
        int no = ++stream;
        daemon("standin-jieli-stream", () -> {
            try (DatagramSocket udp = new DatagramSocket()) {
                while (stream == no) {
                    byte[] frame = jpeg(160, 90, (int) (System.currentTimeMillis() / 100));
                    ByteBuffer b = ByteBuffer.allocate(14 + frame.length);
                    b.put((byte) 1).put((byte) 0).putInt(frame.length).putLong(camera.getClock()).put(frame);
                    udp.send(new DatagramPacket(b.array(), b.position(), new InetSocketAddress(phone, STREAM_PORT)));
                    Thread.sleep(100);
                }
            }
        });
    }

    /** One phone connected to the command port. */
    private class Client {
        final Socket socket;

        Client(Socket socket) {
            this.socket = socket;
        }

        void read() throws IOException {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    Map<String, String> param = new LinkedHashMap<>();
                    String op = null;
                    String topic = null;
                    Matcher m = PAIR.matcher(line);
                    while (m.find()) {
                        String name = unjson(m.group(1));
                        if ("op".equals(name) && op == null) {
                            op = unjson(m.group(2));
                        } else if ("topic".equals(name) && topic == null) {
                            topic = unjson(m.group(2));
                        } else {
                            param.put(name, unjson(m.group(2)));
                        }
                    }
                    if (topic == null) {
                        continue;
                    }
                    synchronized (camera) {
                        answering = this;
                        try {
                            Map<String, String> reply = command(this, op, topic, param);
                            send(topic, reply == null ? 1 : 0, reply == null ? param : reply);
                        } finally {
                            answering = null;
                        }
                    }
                }
            } finally {
                clients.remove(this);
                socket.close();
            }
        }

        synchronized void send(String topic, int errno, Map<String, String> param) {
            StringBuilder sb = new StringBuilder("{\"op\":\"NOTIFY\",\"topic\":\"").append(json(topic))
                    .append("\",\"errno\":").append(errno).append(",\"param\":{");
            for (Map.Entry<String, String> e : param.entrySet()) {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append('"').append(json(e.getKey()))
                        .append("\":\"").append(json(String.valueOf(e.getValue()))).append('"');
            }
            try {
                socket.getOutputStream().write(sb.append("}}\n").toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, String> param(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private interface Body {
        void run() throws Exception;
    }

    private static void daemon(String name, Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // the socket was closed
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unjson(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            if (e == 'u' && i + 4 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
            }
        }
        return sb.toString();
    }
}
