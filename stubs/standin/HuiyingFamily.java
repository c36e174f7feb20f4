// Part of the stand-in camera (not the device): the Huiying family (devType 9), HTTP commands /?cmd=NNN with
// JSON replies and a settings menu in XML (cmd 303); a command it refuses answers 400, one it does not know
// 404. Its card (folders, file list form, thumbnails) is shared with the attr family (AttrFamily).
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HuiyingFamily extends CameraFamily {

    /** The card's folders; a file's list type (0 video, 1 event, 3 photo, 4 parking) is its folder's. */
    static final String[] DIRS = {"DCIM/Video", "DCIM/Event", "DCIM/Photo", "DCIM/Parking"};
    static final int[] DIR_TYPES = {0, 1, 3, 4};

    /** Settings: the param the commands name -> the menu id that names it, then its options. */
    private static final Map<String, String[]> MENU = new LinkedHashMap<>();

    static {
        MENU.put("video_resolution", new String[]{"VideoRes", "1080P", "720P"});
        MENU.put("looping_video", new String[]{"LoopingVideo", "1min", "2min", "3min", "5min"});
        MENU.put("upsidedown", new String[]{"UpsideDown", "off", "on"});
        MENU.put("emr_gsensor_sensitivity", new String[]{"GSensor", "off", "low", "middle", "high"});
        MENU.put("audio_onoff", new String[]{"RecordWithAudio", "off", "on"});
        MENU.put("park_gsensor_sensitivity", new String[]{"ParkingMonitor", "off", "low", "middle", "high"});
        MENU.put("low_power_protect", new String[]{"BatProtect", "low", "middle", "high"});
        MENU.put("picture_resolution", new String[]{"ImageRes", "8M", "5M", "2M"});
        MENU.put("flicker_frequency", new String[]{"Flicker", "50hz", "60hz"});
        MENU.put("speaker_volume", new String[]{"VoiceSwitch", "off", "low", "middle", "high"});
    }

    private static final String[] DEFAULTS = {"video_resolution", "1080P", "looping_video", "3min",
            "upsidedown", "off", "emr_gsensor_sensitivity", "middle", "audio_onoff", "on",
            "park_gsensor_sensitivity", "off", "low_power_protect", "middle", "picture_resolution", "8M",
            "flicker_frequency", "50hz", "speaker_volume", "middle"};

    HuiyingFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return DIRS;
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return datedFile((video ? DIRS[0] : DIRS[2]) + "/", "yyyyMMdd_HHmmss", date, no,
                video ? ".MP4" : ".JPG");
    }

    @Override
    void reset() {
        camera.putSettings(DEFAULTS);
        camera.params.put("ssid", "STANDIN_HY");
        camera.params.put("passphrase", "12345678");
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        String cmd = last(query, "cmd");
        if (!"/".equals(path)) {
            serveCard(ex, path);
        } else if ("303".equals(cmd)) {
            sendXml(ex, menu(ex.getRequestHeaders().getFirst("Host")));
        } else {
            reply(ex, cmd == null ? null : command(cmd, query));
        }
    }

    private Object command(String cmd, List<String[]> query) throws IOException {
        String param = last(query, "param");
        String value = last(query, "value");
        switch (cmd) {
            case "305": // who the camera is
                return json("softver", camera.firmware != null ? camera.firmware : "SI9_V1.0.0", "model", "SI9",
                        "brand", "STANDIN", "uuid", "SI9000001");
            case "103": // the app's heartbeat: the recording state
                return json("value", camera.recording ? 1 : 0);
            case "302": { // a parameter's value
                Object v = "rec".equals(param) ? (Object) (camera.recording ? 1 : 0)
                        : "network_ap".equals(param) ? camera.params.get("ssid") + ":" + camera.params.get("passphrase")
                        : param == null ? null : camera.settings.get(param);
                return v == null ? null : json("value", v);
            }
            case "301": // a parameter's new value
                if ("network_ap".equals(param)) { // "ssid:password"
                    String[] ap = value == null ? new String[0] : value.split(":");
                    if (ap.length != 2 || ap[0].isEmpty() || ap[1].length() < 8) {
                        return "";
                    }
                    camera.params.put("ssid", ap[0]);
                    camera.params.put("passphrase", ap[1]);
                    return json("value", value);
                }
                String[] menu = param == null ? null : MENU.get(param);
                if (menu == null) {
                    return null;
                }
                if (!Arrays.asList(menu).subList(1, menu.length).contains(value)) {
                    return "";
                }
                camera.settings.put(param, value);
                return json("value", value);
            case "10": // recording on (1) or off (0)
                if ("1".equals(value)) {
                    camera.startRecording();
                } else if ("0".equals(value)) {
                    camera.stopRecording();
                }
                return String.valueOf(camera.recording ? 1 : 0).equals(value) ? json("value", value) : "";
            case "105": // a photo
                return camera.cardIn ? json("path", camera.relPath(camera.takePhoto())) : "";
            case "106":
                return cardInfo(camera);
            case "201": { // the files of one list type
                int type = parseInt(last(query, "type"), -1);
                for (int i = 0; i < DIRS.length; i++) {
                    if (DIR_TYPES[i] == type) {
                        return fileList(camera, DIRS[i].substring(DIRS[i].indexOf('/') + 1));
                    }
                }
                return "";
            }
            case "202":
                return deleteFile(camera, last(query, "file"));
            case "306": // the clock, yyyyMMddHHmmss
                return setClock(camera, param);
            case "308": // format the card
                if (!camera.cardIn) {
                    return "";
                }
                camera.formatCard();
                return cardInfo(camera);
            case "309": // factory reset
                camera.resetSettings();
                return new LinkedHashMap<>(camera.settings);
            default:
                return null;
        }
    }

    /** The settings menu: each setting's menu id and options, and where the live picture is. */
    private static String menu(String host) {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<menus><livePath>http://" + esc(host) + LIVE + "</livePath>");
        for (String[] m : MENU.values()) {
            sb.append("<menu id=\"").append(m[0]).append("\">");
            for (int i = 1; i < m.length; i++) {
                sb.append("<item id=\"").append(m[i]).append("\">").append(m[i].toUpperCase(Locale.US)).append("</item>");
            }
            sb.append("</menu>");
        }
        return sb.append("</menus>").toString();
    }

    // ------------------------------------------------------------------ shared with the attr family

    /** A JSON reply (maps, lists, strings, numbers); null: the camera knows no such command (404); "": it refuses it (400). */
    static void reply(HttpExchange ex, Object reply) throws IOException {
        int code = reply == null ? 404 : "".equals(reply) ? 400 : 200;
        send(ex, code, "application/json",
                (code == 200 ? StandInServer.Json.write(reply) : "").getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> json(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** A card file, or a video's thumbnail at /thumb/<its path>. */
    void serveCard(HttpExchange ex, String path) throws IOException {
        boolean thumb = path.startsWith("/thumb/");
        camera.serveFile(ex, camera.cardFile(thumb ? path.substring("/thumb".length()) : path), thumb);
    }

    /** {"status": card state (0 ready, 2 out), "total": bytes, "free": bytes}. */
    static Map<String, Object> cardInfo(StandInCamera camera) {
        return camera.cardIn ? json("status", 0, "total", CARD_CAPACITY, "free", CARD_CAPACITY - camera.usedBytes())
                : json("status", 2);
    }

    /**
     * {"info": [{"path", "name", "size", "time" (epoch seconds), "type", and for videos "duration" and
     * "thumb"}]}: the files of one folder (null: all), newest first.
     */
    static Map<String, Object> fileList(StandInCamera camera, String folder) throws IOException {
        List<Object> info = new ArrayList<>();
        for (File f : camera.listFiles(folder)) {
            int type = DIR_TYPES[Arrays.asList(DIRS).indexOf("DCIM/" + f.getParentFile().getName())];
            Map<String, Object> item = json("path", camera.relPath(f), "name", f.getName(), "size", f.length(),
                    "time", f.lastModified() / 1000, "type", type);
            if (type != 3) {
                item.put("duration", clipSeconds(f));
                item.put("thumb", "/thumb" + camera.relPath(f));
            }
            info.add(item);
        }
        return json("info", info);
    }

    static Object deleteFile(StandInCamera camera, String path) {
        File f = path == null ? null : camera.cardFile(path);
        if (f == null || !f.isFile()) {
            return null;
        }
        return f.delete() ? json("path", path) : "";
    }

    static Object setClock(StandInCamera camera, String time) {
        try {
            camera.setClock(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(String.valueOf(time)).getTime());
            return json("value", time);
        } catch (ParseException e) {
            return "";
        }
    }

    /** A clip's length in seconds as its movie header tells it (StandInCamera.movieHeader); 0 when it has none. */
    private static long clipSeconds(File f) throws IOException {
        byte[] head = new byte[36];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(head);
        } catch (EOFException e) {
            return 0;
        }
        ByteBuffer b = ByteBuffer.wrap(head);
        boolean movie = "moovmvhd".equals(new String(head, 4, 4, StandardCharsets.US_ASCII)
                + new String(head, 12, 4, StandardCharsets.US_ASCII));
        return movie && b.getInt(28) > 0 ? b.getInt(32) / b.getInt(28) : 0;
    }
}
