// Part of the stand-in camera (not the device): the Allwinner family (devType 6). Its HTTP commands
// (/api/name?param=..., JSON replies), its file list as the SQLite database /tmp/sqlite/sunxi.db (table
// MediaFile) made from the card when the app fetches it, the thumbnails beside the files (name_ths.jpg),
// and its mail socket on TCP 9999, where it reads the app's heartbeat. It pushes no event there: the app
// names no event number's meaning.
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import org.sqlite.SQLiteDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AllwinFamily extends CameraFamily {

    /** The mail socket's port, fixed in the app (SocConstants.MAIL_SOCKET_PORT_ALLWIN). */
    static final int MAIL_PORT = 9999;
    static final String DATABASE = "/tmp/sqlite/sunxi.db";
    private static final String THUMB = "_ths.jpg";

    /** Settings: param -> option labels; the app sends and reads the option's index. */
    private static final Map<String, String[]> OPTIONS = new LinkedHashMap<>();
    private static final String[] ON_OFF = {"OFF", "ON"};

    static {
        OPTIONS.put("rec_resolution", new String[]{"1080P30", "720P30"});
        OPTIONS.put("rec_split_duration", new String[]{"1MIN", "3MIN", "5MIN"});
        OPTIONS.put("wdr", ON_OFF);
        OPTIONS.put("ev", new String[]{"-2", "-1", "0", "+1", "+2"});
        OPTIONS.put("osd", ON_OFF);
        OPTIONS.put("mic", ON_OFF);
        OPTIONS.put("speaker", new String[]{"0", "1", "2", "3"});
        OPTIONS.put("gsr_sensitivity", new String[]{"OFF", "LOW", "MED", "HIGH"});
        OPTIONS.put("light_fre", new String[]{"50HZ", "60HZ"});
    }

    private static final String[] DEFAULTS = {"rec_resolution", "0", "rec_split_duration", "1", "wdr", "1",
            "ev", "2", "osd", "1", "mic", "1", "speaker", "2", "gsr_sensitivity", "2", "light_fre", "0"};

    private static final Pattern CMD_ID = Pattern.compile("\"cmd_id\"\\s*:\\s*\"?(\\w+)");

    /** The reply to a command whose value the camera does not take (HTTP 400). */
    private static final String REFUSED = "{\"result\":-1}";

    private ServerSocket mail;
    private volatile Socket mailClient;

    AllwinFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"mnt/extsd/video", "mnt/extsd/photo"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return datedFile("mnt/extsd/" + (video ? "video/" : "photo/"), "yyyy_MMdd_HHmmss", date, no,
                video ? ".mp4" : ".jpg");
    }

    @Override
    void reset() {
        camera.putSettings(DEFAULTS);
        camera.params.put("wifi_ssid", "STANDIN_AW");
        camera.params.put("wifi_pwd", "12345678");
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if (path.startsWith("/api/")) {
            String reply = command(path.substring("/api/".length()).replaceAll("/+$", ""), query);
            int code = reply == null ? 404 : REFUSED.equals(reply) ? 400 : 200;
            send(ex, code, "application/json", (reply == null ? REFUSED : reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (DATABASE.equals(path)) {
            writeDatabase();
        }
        boolean thumb = path.endsWith(THUMB);
        File f = camera.cardFile(thumb ? path.substring(0, path.length() - THUMB.length()) : path);
        f = f != null && thumb ? thumbnailOf(f) : f;
        camera.serveFile(ex, f, thumb);
    }

    /** The JSON reply to one command: REFUSED for a value it does not take, null for no such command. */
    private String command(String name, List<String[]> query) throws IOException {
        String param = last(query, "param");
        String value = last(query, "value");
        switch (name) {
            case "getdeviceinfo": // the detect query
            case "getdeviceattr":
            case "getproductinfo":
                return "{\"Version\":" + json(camera.firmware != null ? camera.firmware : "SI6_V1.0.0")
                        + ",\"product\":\"SI6@STANDIN\",\"mac\":\"02:00:00:00:00:06\",\"wifi_ssid\":"
                        + json(camera.params.get("wifi_ssid")) + "}";
            case "enterrecorder": // logon
            case "exitrecorder":
            case "wifireboot":
                camera.params.put(name, "1");
                return ok("");
            case "setting": // the camera's settings or playback entered (true) or left; noted
            case "playback":
            case "settimezone":
                camera.params.put(name, param != null ? param : last(query, "timezone"));
                return ok("");
            case "setsystime": { // the date is noted as given
                String date = last(query, "date");
                try {
                    camera.setClock(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(String.valueOf(date)).getTime());
                } catch (ParseException e) {
                    return REFUSED;
                }
                camera.params.put(name, date);
                return ok("");
            }
            case "getsdinfo":
                return "{\"status\":" + (camera.cardIn ? 0 : 2) + ",\"total\":" + CARD_CAPACITY + ",\"free\":"
                        + (CARD_CAPACITY - camera.usedBytes()) + "}";
            case "getcamerainfo":
                return "{\"camnum\":1,\"curcamid\":0}";
            case "getparamvalue":
                if ("rec".equals(param)) {
                    return "{\"value\":" + (camera.recording ? 1 : 0) + "}";
                }
                if ("all".equals(param)) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> e : camera.settings.entrySet()) {
                        sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
                    }
                    return sb.length() == 0 ? "{}" : sb.append('}').toString();
                }
                return camera.settings.containsKey(param) ? "{\"value\":" + json(camera.settings.get(param)) + "}" : null;
            case "getparamitems": { // the options of every setting
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String[]> e : OPTIONS.entrySet()) {
                    sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(":[");
                    for (int i = 0; i < e.getValue().length; i++) {
                        sb.append(i == 0 ? "\"" : ",\"").append(e.getValue()[i]).append('"');
                    }
                    sb.append(']');
                }
                return sb.append('}').toString();
            }
            case "setparamvalue":
                return setParam(param, value);
            case "snapshot":
                return ok("\"file\":" + json(camera.relPath(camera.takePhoto())));
            case "deletefile": {
                File f = camera.cardFile(String.valueOf(last(query, "file")));
                return f != null && f.isFile() && f.delete() ? ok("") : REFUSED;
            }
            case "sdformat":
                camera.formatCard();
                return ok("");
            case "reset":
                camera.resetSettings();
                return ok("");
            case "setwifi": {
                String ssid = last(query, "wifissid");
                String pwd = last(query, "wifipwd");
                if (ssid != null && !ssid.isEmpty()) {
                    camera.params.put("wifi_ssid", ssid);
                } else if (pwd != null && !pwd.isEmpty()) {
                    camera.params.put("wifi_pwd", pwd);
                } else {
                    return REFUSED;
                }
                return ok("");
            }
            default:
                return null;
        }
    }

    private String setParam(String param, String value) throws IOException {
        if (param == null || value == null) {
            return REFUSED;
        }
        if ("rec".equals(param)) {
            if ("1".equals(value)) {
                camera.startRecording();
            } else if ("0".equals(value)) {
                camera.stopRecording();
            } else {
                return REFUSED;
            }
            return ok("");
        }
        String[] options = OPTIONS.get(param);
        int index = parseInt(value, -1);
        if (options != null && (index < 0 || index >= options.length)) {
            return REFUSED;
        }
        camera.settings.put(param, value);
        return ok("");
    }

    private static String ok(String more) {
        return "{\"result\":0" + (more.isEmpty() ? "" : "," + more) + "}";
    }

    /** A JSON number for a whole number, else a JSON string. */
    private static String json(String s) {
        return s != null && s.matches("-?\\d{1,9}") ? s
                : "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The card file whose name without its extension a thumbnail's path names. */
    private File thumbnailOf(File base) {
        for (File f : camera.listFiles(null)) {
            String rel = camera.relPath(f);
            if (rel.lastIndexOf('.') > 0 && rel.substring(0, rel.lastIndexOf('.')).equals(camera.relPath(base))) {
                return f;
            }
        }
        return null;
    }

    /** Writes the card's files into the camera's file database, one MediaFile row a file. */
    private void writeDatabase() throws IOException {
        File db = new File(camera.getCard(), DATABASE.substring(1));
        db.getParentFile().mkdirs();
        Files.deleteIfExists(db.toPath());
        SQLiteDataSource source = new SQLiteDataSource();
        source.setUrl("jdbc:sqlite:" + db.getPath());
        try (Connection c = source.getConnection(); Statement s = c.createStatement()) {
            s.executeUpdate("create table MediaFile (file text, time integer, type text, size integer, info text,"
                    + " Lock integer, LockTime integer, checkstate integer)");
            try (PreparedStatement insert = c.prepareStatement("insert into MediaFile"
                    + " (file, time, type, size, info, Lock, LockTime, checkstate) values (?, ?, ?, ?, '', 0, 0, 0)")) {
                for (File f : camera.listFiles(null)) {
                    insert.setString(1, camera.relPath(f));
                    insert.setLong(2, f.lastModified() / 1000);
                    insert.setString(3, (f.getParentFile().getName().equals("video") ? "VIDEO" : "PHOTO") + "_A");
                    insert.setLong(4, f.length());
                    insert.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    void open() throws IOException {
        mail = new ServerSocket(MAIL_PORT, 4, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptMail, "standin-allwin-mail");
        t.setDaemon(true);
        t.start();
    }

    @Override
    void close() {
        try {
            mail.close();
            if (mailClient != null) {
                mailClient.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Reads what the app writes on the mail socket; the heartbeat's cmd_id is noted ("cmd_id" = "4016"). */
    private void acceptMail() {
        ServerSocket server = mail;
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                mailClient = s;
                byte[] buf = new byte[2048];
                int n;
                while ((n = in.read(buf)) > 0 && !server.isClosed()) {
                    Matcher m = CMD_ID.matcher(new String(buf, 0, n, StandardCharsets.UTF_8));
                    while (m.find()) {
                        synchronized (camera) {
                            camera.params.put("cmd_id", m.group(1));
                        }
                    }
                }
            } catch (IOException ignored) {
                // the app closed the socket, or the camera stopped
            }
        }
    }
}
