// Part of the stand-in camera (not the device): the Nello family (devType 5). Its command channel is binary
// frames on TCP 10080 (app/nello/NelloSocketManager, protocol/NelloCommand: 0xFF 0xF0, sequence number,
// status, command id, data length, data; a reply carries the id the app waits for); its HTTP side answers
// /ini.htm?cmd= (the file lists NelloUtils.createCmdMap names, the settings), serves the card's files
// and their thumbnails, and the live picture at /livesubstream.h264 (the shared stream of JPEG frames).
package standin;

import static standin.StandInCamera.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NelloFamily extends CameraFamily {

    /** The command port the app fixes (NelloSocketManager.SOCKET_PORT). */
    static final int COMMAND_PORT = 10080;

    private static final int DEVICE_INFO = 1;
    private static final int LOGOUT = 286331154;

    /** Setting commands (a 32-bit value) and the setting each sets. */
    private static final Map<Integer, String> SETTINGS = new HashMap<>();
    /** Command -> the reply the app waits for (NelloDevApiSender, NelloDeviceRouter). */
    private static final Map<Integer, Integer> REPLIES = new HashMap<>();
    /** listfile's types and the card folders they list; the delete commands' folders. */
    private static final Map<String, String> LISTS = new HashMap<>();
    private static final Map<Integer, String> DELETES = new HashMap<>();

    static {
        SETTINGS.put(28675, "speaker");
        SETTINGS.put(28677, "snapshot_video");
        SETTINGS.put(28679, "mic");
        SETTINGS.put(28681, "gsensor");
        SETTINGS.put(28929, "boot_sound");
        SETTINGS.put(28931, "poweroff_sound");
        SETTINGS.put(28933, "gps_sound");
        REPLIES.put(16385, 12292); // record stopped
        for (int cmd : new int[]{28677, 28679, 28681, 28929, 28931, 28933, 32775, 32783}) {
            REPLIES.put(cmd, cmd + 1);
        }
        LISTS.put("video", "MOVIE");
        LISTS.put("event", "EVENT");
        LISTS.put("photo", "PHOTO");
        DELETES.put(32769, "PHOTO");
        DELETES.put(32771, "MOVIE");
        DELETES.put(32773, "EVENT");
    }

    private static final String[] DEFAULTS = {"speaker", "12", "snapshot_video", "1", "mic", "1", "gsensor", "14",
            "boot_sound", "1", "poweroff_sound", "1", "gps_sound", "1"};

    private ServerSocket commands;
    private final List<Socket> clients = new ArrayList<>();

    NelloFamily(StandInCamera camera) {
        super(camera);
    }

    @Override
    String[] dirs() {
        return new String[]{"DCIM/MOVIE", "DCIM/EVENT", "DCIM/PHOTO"};
    }

    @Override
    File newFile(Date date, int no, boolean video) {
        return datedFile("DCIM/" + (video ? "MOVIE/" : "PHOTO/"), "yyyyMMdd_HHmmss", date, no,
                video ? ".MP4" : ".JPG");
    }

    @Override
    void reset() {
        camera.putSettings(DEFAULTS);
        camera.params.put("id", "020000000005");
        // The camera's clock runs from its default date until the app sets it.
        camera.setClock(new GregorianCalendar(2020, 0, 1).getTimeInMillis());
    }

    /** The live picture at the address the app opens (NelloDeviceRouter.queryPreviewUrl). */
    @Override
    boolean isLive(String path, List<String[]> query) {
        return "/livesubstream.h264".equals(path);
    }

    @Override
    void handle(HttpExchange ex, String path, List<String[]> query) throws IOException {
        if ("/ini.htm".equals(path)) {
            String raw = ex.getRequestURI().getRawQuery();
            String cmd = raw == null || !raw.startsWith("cmd=") ? "" : raw.substring(4).split("[?&]", 2)[0];
            String reply = iniCommand(cmd, query);
            send(ex, reply == null ? 404 : 200, "text/plain", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean thumb = path.endsWith(".THM");
        File f = thumb ? null : camera.cardFile(path);
        for (File c : thumb ? camera.listFiles(null) : new ArrayList<File>()) {
            f = thumbPath(c).equals(path) ? c : f;
        }
        camera.serveFile(ex, f, thumb);
    }

    /** The text of an /ini.htm command's reply, "key=value" lines; null for a command it has not. */
    private String iniCommand(String cmd, List<String[]> query) {
        StringBuilder sb = new StringBuilder();
        if ("listfile".equals(cmd) && LISTS.containsKey(last(query, "type"))) {
            int i = 0;
            for (File f : camera.listFiles(LISTS.get(last(query, "type")))) {
                sb.append("file").append(i++).append('=').append(camera.relPath(f)).append(',').append(f.length())
                        .append(',').append(f.lastModified() / 1000).append(',').append(thumbPath(f)).append('\n');
            }
            return sb.toString();
        }
        if ("getparamvalue".equals(cmd)) {
            String param = last(query, "param");
            for (Map.Entry<String, String> e : camera.settings.entrySet()) {
                if ("all".equals(param) || e.getKey().equals(param)) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
            }
            return sb.length() == 0 ? null : sb.toString();
        }
        return null;
    }

    private String thumbPath(File f) {
        String path = camera.relPath(f);
        return path.substring(0, path.lastIndexOf('.')) + ".THM";
    }

    // ------------------------------------------------------------------ the command socket

    @Override
    void open() throws IOException {
        commands = new ServerSocket(COMMAND_PORT, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!commands.isClosed()) {
                try {
                    Socket s = commands.accept();
                    synchronized (clients) {
                        clients.add(s);
                    }
                    Thread c = new Thread(() -> serve(s), "standin-nello");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException ignored) {
                    // closed
                }
            }
        }, "standin-nello-accept");
        t.setDaemon(true);
        t.start();
    }

    @Override
    void close() {
        try {
            commands.close();
        } catch (IOException ignored) {
            // closing
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing
                }
            }
        }
    }

    /** One client: the device frame first (the id in bytes 8..13), then each command in turn until logout. */
    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] info = new byte[14];
            synchronized (camera) {
                String id = camera.params.get("id");
                for (int i = 0; i < 6; i++) {
                    info[8 + i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
                }
            }
            out.write(frame(0, 0, DEVICE_INFO, info));
            byte[] head = new byte[12];
            while (true) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head);
                if ((h.getShort(0) & 0xffff) != 0xfff0) {
                    return;
                }
                byte[] data = new byte[h.getShort(10) & 0xffff];
                in.readFully(data);
                int cmd = h.getInt(6);
                if (cmd == LOGOUT) {
                    return;
                }
                int status;
                synchronized (camera) {
                    status = command(cmd, data);
                }
                if (REPLIES.containsKey(cmd)) {
                    out.write(frame(h.getShort(2), status, REPLIES.get(cmd), new byte[0]));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // the client left
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    /** Runs one command on the camera's state; its status, 0 for done. */
    private int command(int cmd, byte[] data) throws IOException {
        String setting = SETTINGS.get(cmd);
        if (setting != null && data.length == 4) {
            camera.settings.put(setting, String.valueOf(ByteBuffer.wrap(data).getInt()));
            return 0;
        }
        String folder = DELETES.get(cmd);
        if (folder != null) {
            File f = camera.cardFile("/DCIM/" + folder + "/" + new String(data, StandardCharsets.UTF_8));
            return camera.cardIn && f != null && f.isFile() && f.delete() ? 0 : 1;
        }
        switch (cmd) {
            case 24579: // date and time: year (16 bit), month (1-12), day, hour, minute, second
                if (data.length < 7) {
                    return 1;
                }
                camera.setClock(new GregorianCalendar(((data[0] & 0xff) << 8) | (data[1] & 0xff), data[2] - 1,
                        data[3], data[4], data[5], data[6]).getTimeInMillis());
                return 0;
            case 16386:
                camera.startRecording();
                return camera.recording ? 0 : 1;
            case 16385:
                camera.stopRecording();
                return 0;
            case 16387:
                if (!camera.cardIn) {
                    return 1;
                }
                camera.takePhoto();
                return 0;
            case 32775: // the card
                return camera.cardIn ? 0 : 1;
            case 32783: // format the card
                if (!camera.cardIn) {
                    return 1;
                }
                camera.formatCard();
                return 0;
            default:
                return 1;
        }
    }

    private static byte[] frame(int seq, int status, int id, byte[] data) {
        return ByteBuffer.allocate(12 + data.length).put((byte) 0xff).put((byte) 0xf0).putShort((short) seq)
                .putShort((short) status).putInt(id).putShort((short) data.length).put(data).array();
    }
}
