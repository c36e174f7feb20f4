// Part of the stand-in camera (not the device): the attr family (devType 10), HTTP commands /app/<name>?...
// with JSON replies; a setting's value is the index of its option. It keeps the Huiying family's card (its
// folders, file list form and thumbnails); a command it refuses answers 400, one it does not know 404.
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AttrFamily extends HuiyingFamily {

    /** Settings: param -> its options; the camera holds the chosen option's index. */
    private static final Map<String, String[]> OPTIONS = new LinkedHashMap<>();
    private static final String[] ON_OFF = {"off", "on"};
    private static final String[] LEVELS = {"off", "low", "middle", "high"};

    static {
        OPTIONS.put("rec_resolution", new String[]{"1080P", "720P"});
        OPTIONS.put("rec_split_duration", new String[]{"1min", "3min", "5min"});
        OPTIONS.put("mic", ON_OFF);
        OPTIONS.put("osd", ON_OFF);
        OPTIONS.put("wdr", ON_OFF);
        OPTIONS.put("key_tone", ON_OFF);
        OPTIONS.put("ev", new String[]{"-2", "-1", "0", "+1", "+2"});
        OPTIONS.put("speaker", LEVELS);
        OPTIONS.put("gsr_sensitivity", LEVELS);
        OPTIONS.put("park_gsr_sensitivity", LEVELS);
        OPTIONS.put("light_fre", new String[]{"50Hz", "60Hz"});
        OPTIONS.put("low_power_protect", new String[]{"low", "middle", "high"});
    }

    private static final String[] DEFAULTS = {"rec_resolution", "0", "rec_split_duration", "1", "mic", "1", "osd", "1",
            "wdr", "0", "key_tone", "1", "ev", "2", "speaker", "2", "gsr_sensitivity", "2", "park_gsr_sensitivity", "0",
            "light_fre", "0", "low_power_protect", "1"};

    /**
     * What the camera can do, one digit a flag (as the capability command gives it): GPS 0, landscape only 0,
     * parking album 1, video lock 0, locked videos deletable 0, screen snap 0, playback type 0, photo 1,
     * Wi-Fi change 1, file copy 0, download type 0.
     */
    private static final String CAPABILITY = "00100001100";

    AttrFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    void reset() {
        camera.putSettings(DEFAULTS);
        camera.params.put("ssid", "STANDIN_ATTR");
        camera.params.put("passphrase", "12345678");
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if (path.startsWith("/app/")) {
            reply(ex, command(path.substring("/app/".length()), query, ex.getRequestHeaders().getFirst("Host")));
        } else {
            serveCard(ex, path);
        }
    }

    private Object command(String name, List<String[]> query, String host) throws IOException {
        String param = last(query, "param");
        String value = last(query, "value");
        switch (name) {
            case "getdeviceattr": // who the camera is
                return json("uuid", "SI10000001", "softver", camera.firmware != null ? camera.firmware : "SI10_V1.0.0",
                        "ssid", camera.params.get("ssid"), "bssid", "02:00:00:00:00:0a", "model", "SI10",
                        "brand", "STANDIN");
            case "capability":
                return json("value", CAPABILITY);
            case "setsystime":
                return setClock(camera, last(query, "date"));
            case "getsdinfo":
                return cardInfo(camera);
            case "getmediainfo": // the live picture
                return json("rtsp", "http://" + host + LIVE);
            case "getparamvalue":
                if ("rec".equals(param)) {
                    return json("value", camera.recording ? 1 : 0);
                }
                if ("all".equals(param)) {
                    return new LinkedHashMap<>(camera.settings);
                }
                return camera.settings.containsKey(param) ? json("value", camera.settings.get(param)) : null;
            case "getparamitems": { // each setting's options
                Map<String, Object> items = new LinkedHashMap<>();
                for (Map.Entry<String, String[]> e : OPTIONS.entrySet()) {
                    items.put(e.getKey(), Arrays.asList(e.getValue()));
                }
                return "all".equals(param) ? items : OPTIONS.containsKey(param) ? json(param, items.get(param)) : null;
            }
            case "setparamvalue":
                return setValue(param, value);
            case "snapshot":
                return camera.cardIn ? json("path", camera.relPath(camera.takePhoto())) : "";
            case "getfilelist":
                return fileList(camera, null);
            case "deletefile":
                return deleteFile(camera, last(query, "file"));
            case "sdformat":
                if (!camera.cardIn) {
                    return "";
                }
                camera.formatCard();
                return cardInfo(camera);
            case "reset":
                camera.resetSettings();
                return new LinkedHashMap<>(camera.settings);
            case "setwifi": {
                String ssid = last(query, "wifissid");
                String pwd = last(query, "wifipwd");
                if (ssid != null ? ssid.isEmpty() : pwd == null || pwd.length() < 8) {
                    return "";
                }
                camera.params.put(ssid != null ? "ssid" : "passphrase", ssid != null ? ssid : pwd);
                return json("ssid", camera.params.get("ssid"));
            }
            case "wifireboot":
                return json("ssid", camera.params.get("ssid"));
            case "setting": // the app's settings screen or album entered or left
            case "playback":
                camera.params.put(name, param);
                return json("value", param);
            default:
                return null;
        }
    }

    private Object setValue(String param, String value) throws IOException {
        if ("rec".equals(param)) {
            if ("1".equals(value)) {
                camera.startRecording();
            } else if ("0".equals(value)) {
                camera.stopRecording();
            }
            return String.valueOf(camera.recording ? 1 : 0).equals(value) ? json("value", camera.recording ? 1 : 0) : "";
        }
        String[] options = param == null ? null : OPTIONS.get(param);
        if (options == null) {
            return null;
        }
        int index = parseInt(value, -1);
        if (index < 0 || index >= options.length) {
            return "";
        }
        camera.settings.put(param, String.valueOf(index));
        return json("value", index);
    }
}
