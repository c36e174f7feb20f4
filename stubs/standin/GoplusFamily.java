// Part of the stand-in camera (not the device): the GoPlus family (devType 7). Its command channel on
// 127.0.0.1:8081 answers what the project's replacement of the GeneralPlus library (tortenia.com.GPCamLib.CamWrapper)
// sends: JSON lines {"index","type","mode","cmd","data":"<hex>"}, type 1 a request, 2 done, 3 failed (the error code
// in the first two data bytes, little-endian). Its HTTP port is the camera's 8080: the stream at /?action=stream
// (JPEG frames, the shared live picture), the card's files and their thumbnails (?thumb).
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GoplusFamily extends CameraFamily {

    /** The command channel's port, fixed in the app (GoPlusManager.connect). */
    static final int COMMAND_PORT = 8081;

    private static final int ERR_INVALID = 0xFFFE;
    private static final int ERR_NO_STORAGE = 0xFFFB;

    /** Menu settings with a list of options: id -> option names; a value is its option's index (its ID in Menu.xml). */
    private static final Map<Integer, String[]> OPTIONS = new LinkedHashMap<>();
    private static final String[] OFF_ON = {"OFF", "ON"};

    static {
        OPTIONS.put(0x0000, new String[]{"1080P 30fps", "720P 30fps", "WVGA 30fps"}); // record resolution
        OPTIONS.put(0x0001, new String[]{"+2", "+1", "0", "-1", "-2"});               // exposure
        OPTIONS.put(0x0002, OFF_ON);                                                   // motion detection
        OPTIONS.put(0x0003, new String[]{"1 MIN", "3 MIN", "5 MIN"});                  // loop recording
        OPTIONS.put(0x0004, OFF_ON);                                                   // WDR
        OPTIONS.put(0x0005, OFF_ON);                                                   // microphone
        OPTIONS.put(0x0006, OFF_ON);                                                   // date stamp
        OPTIONS.put(0x0200, new String[]{"50Hz", "60Hz"});                             // light frequency
        OPTIONS.put(0x0202, new String[]{"OFF", "1 MIN", "3 MIN"});                    // auto power off
        OPTIONS.put(0x0204, OFF_ON);                                                   // key tone
    }

    /** Factory values: id, option index. */
    private static final int[] DEFAULTS = {0x0000, 0, 0x0001, 2, 0x0002, 0, 0x0003, 1, 0x0004, 1, 0x0005, 1,
            0x0006, 1, 0x0200, 0, 0x0202, 0, 0x0204, 1};

    private static final int MIC = 0x0005;
    private static final int FORMAT = 0x0207;
    private static final int RESET = 0x0208;
    private static final int VERSION = 0x0209;
    private static final int SSID = 0x0300;
    private static final int PASSWORD = 0x0301;
    private static final int PRODUCT = 0x9000;
    private static final int SP = 0x9001;
    private static final int MAC = 0x9002;
    private static final int PREVIEW = 0x9009;
    private static final String FIRMWARE = "SI7_V1.0.0";

    /** Menu.xml's categories and the settings in each. */
    private static final Object[][] CATEGORIES = {
            {"Record", new int[]{0x0000, 0x0001, 0x0002, 0x0003, 0x0004, MIC, 0x0006}},
            {"System", new int[]{0x0200, 0x0202, 0x0204, FORMAT, RESET, VERSION}},
            {"WiFi", new int[]{SSID, PASSWORD}},
            {"ProductInfo", new int[]{PRODUCT, SP, MAC, PREVIEW}}};

    /** Card files by name: type letters A (clip), J (photo), L (locked clip), S (emergency clip), and the number. */
    private static final Pattern NAME = Pattern.compile("(MOVI|PICT|LOCK|SOSO)(\\d{4})\\.(avi|jpg)", Pattern.CASE_INSENSITIVE);
    private static final List<String> PREFIXES = Arrays.asList("MOVI", "PICT", "LOCK", "SOSO");

    /** 0 record, 1 photo, 2 playback, 3 menu, 4 USB. */
    private int mode;
    /** The files as the last file count listed them; the playback commands name a file by its index here. */
    private final List<File> listed = new ArrayList<>();
    private ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    GoplusFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"DCIM"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return new File(camera.getCard(), "DCIM/" + String.format(Locale.US, video ? "MOVI%04d.avi" : "PICT%04d.jpg", no));
    }

    @Override
    void reset() {
        for (int i = 0; i < DEFAULTS.length; i += 2) {
            camera.settings.put(id(DEFAULTS[i]), String.valueOf(DEFAULTS[i + 1]));
        }
        camera.params.put("ssid", "STANDIN_GOPLUS");
        camera.params.put("passphrase", "12345678");
    }

    @Override
    boolean isLive(String path, List<String[]> query) {
        return "/".equals(path) && "stream".equals(last(query, "action"));
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        camera.serveFile(ex, camera.cardFile(path), last(query, "thumb") != null);
    }

    // ------------------------------------------------------------------ the command channel

    @Override
    void open() throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), COMMAND_PORT));
        server = s;
        daemon(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    clients.add(c);
                    daemon(() -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    @Override
    void close() {
        try {
            server.close();
            for (Socket c : clients) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-goplus");
        t.setDaemon(true);
        t.start();
    }

    /** Reads the client's lines (a hello, then requests) and answers each request on the same connection. */
    private void serve(Socket c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = c.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                Matcher data = Pattern.compile("\"data\"\\s*:\\s*\"([0-9a-fA-F]*)\"").matcher(line);
                if (field(line, "type") == 1 && data.find()) {
                    Request r = new Request(out, field(line, "index"), field(line, "mode"), field(line, "cmd"),
                            fromHex(data.group(1)));
                    synchronized (camera) {
                        command(r, c);
                    }
                }
            }
        } catch (IOException e) {
            // the client left
        } finally {
            clients.remove(c);
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void command(Request r, Socket c) throws IOException {
        byte[] d = r.data;
        switch (r.mode << 8 | r.cmd) {
            case 0x0000: // set mode
                mode = d.length > 0 ? d[0] & 0xFF : mode;
                r.ack(new byte[0]);
                break;
            case 0x0001: // status
                r.ack(status());
                break;
            case 0x0002: // the parameter file
                if ("Menu.xml".equals(new String(d, StandardCharsets.UTF_8))) {
                    r.ack(menu().getBytes(StandardCharsets.UTF_8));
                } else {
                    r.nak(ERR_INVALID);
                }
                break;
            case 0x0003: // abort a transfer (each is sent whole), restart the stream, check the name mapping
            case 0x0004:
            case 0x0007:
            case 0x0301: // pause, stop playback
            case 0x0306:
                r.ack(new byte[0]);
                break;
            case 0x0100: // record on / off
            case 0x0200: // photo
                if (!camera.cardIn) {
                    r.nak(ERR_NO_STORAGE);
                    return;
                }
                if (r.mode == 2) {
                    camera.takePhoto();
                } else if (camera.recording) {
                    camera.stopRecording();
                } else {
                    camera.startRecording();
                }
                r.ack(new byte[0]);
                break;
            case 0x0101: // microphone on / off
                camera.settings.put(id(MIC), d.length > 0 && d[0] != 0 ? "1" : "0");
                r.ack(new byte[0]);
                break;
            case 0x0302: // file count
                listed.clear();
                if (!camera.cardIn) {
                    r.nak(ERR_NO_STORAGE);
                    return;
                }
                for (File f : camera.listFiles(null)) {
                    if (NAME.matcher(f.getName()).matches()) {
                        listed.add(f);
                    }
                }
                r.ack(le(listed.size(), 2));
                break;
            case 0x0303: // file names, in batches
                for (int start = 0; start < listed.size(); start += 50) {
                    r.ack(names(start, Math.min(50, listed.size() - start)));
                }
                break;
            case 0x0300: // start playback, thumbnail, the file's data, delete
            case 0x0304:
            case 0x0305:
            case 0x0308:
                playback(r, c);
                break;
            case 0x0400: // a setting's value
                menuGet(r, d.length >= 4 ? ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getInt() : -1);
                break;
            case 0x0401: // set a setting: id, length, value
                menuSet(r, d);
                break;
            case 0xFF00: // vendor: "GPVENDOR", two zero bytes, year (2 bytes), month, day, hour, minute, second
                if (d.length < 17 || !"GPVENDOR".equals(new String(d, 0, 8, StandardCharsets.US_ASCII))) {
                    r.nak(ERR_INVALID);
                    return;
                }
                camera.setClock(LocalDateTime.of((d[10] & 0xFF) | (d[11] & 0xFF) << 8, d[12], d[13], d[14], d[15], d[16])
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                r.ack(new byte[0]);
                break;
            default:
                r.nak(ERR_INVALID);
                break;
        }
    }

    /** Mode; recording and microphone bits; battery (the top bit clear: the stream is HTTP); delete allowed; seconds recorded. */
    private byte[] status() {
        ByteBuffer b = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) mode).put((byte) ((camera.recording ? 1 : 0) | ("1".equals(camera.settings.get(id(MIC))) ? 2 : 0)));
        b.put((byte) 100).put((byte) 0x80).put((byte) 0);
        return b.putInt(camera.recording ? (int) ((camera.getClock() - camera.recordStarted) / 1000) : 0).array();
    }

    /** [start, 2][count, 1], then per file [letter][number, 2][size in KB, 4][year - 2000, month, day, h, m, s]. */
    private byte[] names(int start, int count) {
        ByteBuffer b = ByteBuffer.allocate(3 + 13 * count).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) start).put((byte) count);
        for (int i = start; i < start + count; i++) {
            File f = listed.get(i);
            Matcher m = NAME.matcher(f.getName());
            m.matches();
            LocalDateTime t = LocalDateTime.ofInstant(new Date(f.lastModified()).toInstant(), ZoneId.systemDefault());
            b.put((byte) "AJLS".charAt(PREFIXES.indexOf(m.group(1).toUpperCase(Locale.US)))).putShort((short) Integer.parseInt(m.group(2)))
                    .putInt((int) ((f.length() + 1023) / 1024)).put((byte) (t.getYear() - 2000))
                    .put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth()).put((byte) t.getHour())
                    .put((byte) t.getMinute()).put((byte) t.getSecond());
        }
        return b.array();
    }

    /** The playback commands that name a listed file by its index. */
    private void playback(Request r, Socket c) throws IOException {
        int index = r.data.length >= 2 ? (r.data[0] & 0xFF) | (r.data[1] & 0xFF) << 8 : -1;
        File f = index >= 0 && index < listed.size() ? listed.get(index) : null;
        if (f == null || !f.isFile()) { // not listed, or deleted since
            r.nak(ERR_INVALID);
            return;
        }
        if (r.cmd == 4) { // thumbnail: [index, 2][length, 2][its address]
            byte[] url = ("http://" + c.getLocalAddress().getHostAddress() + ":" + camera.getPort()
                    + camera.relPath(f) + "?thumb").getBytes(StandardCharsets.ISO_8859_1);
            r.ack(ByteBuffer.allocate(4 + url.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) index).putShort((short) url.length).put(url).array());
        } else if (r.cmd == 5) { // the file's data: [0][percent][bytes] while it goes, then [1]
            byte[] all = Files.readAllBytes(f.toPath());
            for (int at = 0; at < all.length; at += 32 * 1024) {
                byte[] chunk = Arrays.copyOfRange(all, at, Math.min(all.length, at + 32 * 1024));
                r.ack(ByteBuffer.allocate(2 + chunk.length).put((byte) 0)
                        .put((byte) ((at + chunk.length) * 100L / all.length)).put(chunk).array());
            }
            r.ack(new byte[]{1});
        } else if (r.cmd == 8) {
            if (!f.delete()) {
                r.nak(ERR_INVALID);
                return;
            }
            r.ack(le(index, 2));
        } else {
            r.ack(new byte[0]);
        }
    }

    private void menuGet(Request r, int id) throws IOException {
        String[] options = OPTIONS.get(id);
        String text = text(id);
        if (options != null) {
            r.ack(ByteBuffer.allocate(5).put(le(id, 4)).put((byte) Integer.parseInt(camera.settings.get(id(id)))).array());
        } else if (text != null) {
            byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
            r.ack(ByteBuffer.allocate(4 + t.length).put(le(id, 4)).put(t).array());
        } else {
            r.nak(ERR_INVALID);
        }
    }

    private void menuSet(Request r, byte[] d) throws IOException {
        int id = d.length >= 5 ? ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getInt() : -1;
        byte[] value = d.length >= 5 ? Arrays.copyOfRange(d, 5, Math.min(d.length, 5 + (d[4] & 0xFF))) : new byte[0];
        String[] options = OPTIONS.get(id);
        if (options != null && value.length == 1 && (value[0] & 0xFF) < options.length) {
            camera.settings.put(id(id), String.valueOf(value[0] & 0xFF));
        } else if ((id == SSID || id == PASSWORD) && value.length > 0) {
            camera.params.put(id == SSID ? "ssid" : "passphrase", new String(value, StandardCharsets.ISO_8859_1));
        } else if (id == FORMAT) {
            camera.formatCard();
        } else if (id == RESET) {
            camera.resetSettings();
        } else {
            r.nak(ERR_INVALID);
            return;
        }
        r.ack(le(id, 4));
    }

    /** A text setting's value, or null. */
    private String text(int id) {
        switch (id) {
            case VERSION:
                return FIRMWARE;
            case SSID:
                return camera.params.get("ssid");
            case PASSWORD:
                return camera.params.get("passphrase");
            case PRODUCT: // model@brand
                return "SI7@STANDIN";
            case SP:
                return "STANDIN";
            case MAC:
                return "02:00:00:00:00:07";
            case PREVIEW: // 0: the stream is not RTSP
                return "0";
            default:
                return null;
        }
    }

    /** The menu file: option settings (type 0) with their factory and current values, actions (1), texts (2). */
    private String menu() {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<Menu>");
        for (Object[] category : CATEGORIES) {
            sb.append("<Category><Name>").append(category[0]).append("</Name>");
            for (int id : (int[]) category[1]) {
                String[] options = OPTIONS.get(id);
                sb.append("<Setting><ID>").append(String.format("0x%08X", id)).append("</ID>");
                if (options != null) {
                    int factory = 0;
                    for (int i = 0; i < DEFAULTS.length; i += 2) {
                        factory = DEFAULTS[i] == id ? DEFAULTS[i + 1] : factory;
                    }
                    sb.append(String.format("<Type>0x00</Type><Default>0x%02X</Default><Current>0x%02X</Current>",
                            factory, Integer.parseInt(camera.settings.get(id(id)))));
                    for (int i = 0; i < options.length; i++) {
                        sb.append(String.format("<Value><ID>0x%02X</ID><Name>%s</Name></Value>", i, esc(options[i])));
                    }
                } else if (id == FORMAT || id == RESET) {
                    sb.append("<Type>0x01</Type>");
                } else {
                    String text = esc(text(id));
                    sb.append("<Type>0x02</Type><Default>").append(text).append("</Default><Current>").append(text)
                            .append("</Current>");
                    if (id == VERSION) { // the app reads the version from its first value
                        sb.append("<Value><ID>0x00</ID><Name>").append(text).append("</Name></Value>");
                    }
                }
                sb.append("</Setting>");
            }
            sb.append("</Category>");
        }
        return sb.append("</Menu>").toString();
    }

    /** The held setting's key: the id as Menu.xml writes it ("0x00000003"). */
    private static String id(int id) {
        return String.format("0x%08X", id);
    }

    private static byte[] le(int v, int bytes) {
        return Arrays.copyOf(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(), bytes);
    }

    private static int field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** One request on the command channel; its replies go back on the same connection. */
    private static final class Request {
        final OutputStream out;
        final int index;
        final int mode;
        final int cmd;
        final byte[] data;

        Request(OutputStream out, int index, int mode, int cmd, byte[] data) {
            this.out = out;
            this.index = index;
            this.mode = mode;
            this.cmd = cmd;
            this.data = data;
        }

        void ack(byte[] body) throws IOException {
            reply(2, body);
        }

        void nak(int code) throws IOException {
            reply(3, le(code, 2));
        }

        private void reply(int type, byte[] body) throws IOException {
            StringBuilder hex = new StringBuilder();
            for (byte b : body) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            out.write(("{\"index\":" + index + ",\"type\":" + type + ",\"mode\":" + mode + ",\"cmd\":" + cmd
                    + ",\"data\":\"" + hex + "\"}\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }
}
