// Part of the stand-in camera (not the device): one camera family's protocol, answered from the state that
// StandInCamera keeps and shares between the families (settings, recording flag, clock, card).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

abstract class CameraFamily {

    final StandInCamera camera;

    CameraFamily(StandInCamera camera) {
        this.camera = camera;
    }

    /** The card's folders that hold the camera's files, relative to the card ("CARDV/MOVIE"). */
    abstract String[] dirs();

    /** The file a new clip or photo is written to (its folder is made by the caller). */
    abstract File newFile(Date date, int no, boolean video);

    /** A card file named as most families name theirs: folder, the date in pattern, "_NNN", extension. */
    File datedFile(String folder, String pattern, Date date, int no, String ext) {
        return new File(camera.getCard(), folder + new SimpleDateFormat(pattern, Locale.US).format(date)
                + String.format(Locale.US, "_%03d", no) + ext);
    }

    /** Settings (name, value pairs) and noted values at the start and at a factory reset. */
    abstract void reset();

    /** Answers one HTTP request; the camera is locked while it runs. */
    abstract void handle(HttpExchange ex, String path, List<String[]> query) throws IOException;

    /** Whether a request asks for the live picture at the family's own address (besides /live.mjpg). */
    boolean isLive(String path, List<String[]> query) {
        return false;
    }

    /** The held setting a name given to the camera stands for, or null. */
    String key(String property) {
        return camera.findKey(property);
    }

    /** The setting that names the lens the live picture shows. */
    String lensSetting() {
        return null;
    }

    /** Whether the camera has GPS: its clips carry where it was. */
    boolean gps() {
        return false;
    }

    /** Opens the family's sockets beside the HTTP server (command channel, mail socket). */
    void open() throws IOException {
    }

    void close() {
    }

    /** The camera's state changed ("record", "card"): a family that pushes events pushes one. */
    void changed(String what) {
    }
}
