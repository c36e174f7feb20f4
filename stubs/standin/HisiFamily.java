// Part of the stand-in camera (not the device): the HiSilicon family (devType 3).
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

class HisiFamily extends CameraFamily {

    HisiFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"DCIM"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return new File(camera.getCard(), "DCIM/" + date.getTime() + "_" + no + (video ? ".MP4" : ".JPG"));
    }

    @Override
    void reset() {
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        send(ex, 404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }
}
