// A plain stand-in for the GeneralPlus camera library's CamWrapper, written from its callers.
package tortenia.com.GPCamLib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import app.net.AddressUtil;

/**
 * A GoPlus camera's command channel: one TCP connection carrying commands and replies as JSON
 * lines, {"index":n,"type":t,"mode":m,"cmd":c,"data":"&lt;hex&gt;"}. The app sends type 1; the
 * camera answers type 2 (done) or type 3 (failed: the first two data bytes are an error code,
 * little-endian). Every reply goes to the message listener and, as a Bundle, to the view handler.
 * <p>
 * Modes and commands: 0 general (0 set mode, 1 get status, 2 get parameter file, 3 abort,
 * 4 restart streaming, 7 check file mapping); 1 record (0 record, 1 audio on/off); 2 capture
 * (0 capture); 3 playback (0 start, 1 pause, 2 file count, 3 file names, 4 thumbnail,
 * 5 raw data, 6 stop, 8 delete); 4 menu (0 get parameter, 1 set parameter); 0xFF vendor.
 * <p>
 * Kept here rather than passed on as they are: the file names of a name-list reply (read back
 * with GPCamGetFileName/Size/Time), the parameter file (saved in the download folder) and the
 * raw data of a file (saved there too; the final reply then carries the saved path).
 */
public class CamWrapper {
    /** The camera's address when no gateway is known. */
    public static final String COMMAND_URL = "192.168.25.1";

    public static final int GPTYPE_Request = 1;
    public static final int GPTYPE_Ack = 2;
    public static final int GPTYPE_Nak = 3;

    /** Connection states of GPCamGetStatus. */
    public static final int GPSOCK_STATUS_Idle = 0;
    public static final int GPSOCK_STATUS_Connecting = 1;
    public static final int GPSOCK_STATUS_Connected = 2;
    public static final int GPSOCK_STATUS_ConnectFailed = 3;
    public static final int GPSOCK_STATUS_LostConnection = 10;

    public static final int Error_SocketClosed = 0xFFC1;

    public interface GoPlusMsgListener {
        void statusCallBack(int i32CMDIndex, int i32Type, int i32Mode, int i32CMDID, int i32PayLoadSize, byte[] pbyData);
    }

    private static class FileEntry {
        String name;
        int sizeKb;
        byte[] time = new byte[6];
    }

    private static CamWrapper instance;
    private static boolean from6zhentan = false;

    private volatile GoPlusMsgListener listener;
    private volatile Handler viewHandler;
    private volatile int viewWhat = 0;
    private volatile int status = GPSOCK_STATUS_Idle;
    private volatile Socket socket;
    private volatile boolean closing = false;
    private final LinkedBlockingQueue<String> commandQueue = new LinkedBlockingQueue<>();
    private Thread senderThread;
    private int cmdIndex = 0;
    private String downloadPath = "";
    private String parameterFileName = "Menu.xml";
    private final Map<Character, String[]> fileNameMapping = new HashMap<>();
    private final Map<Integer, FileEntry> files = new HashMap<>();
    private int rawDataIndex = -1;
    private File rawDataFile;
    private boolean isNewFile = false;

    public static synchronized CamWrapper getComWrapperInstance() {
        if (instance == null) {
            instance = new CamWrapper();
        }
        return instance;
    }

    /**
     * Marks this app as the client; told to the camera when connecting.
     */
    public static void setFrom6zhentan() {
        from6zhentan = true;
    }

    public void setGoPlusMsgListener(GoPlusMsgListener listener) {
        this.listener = listener;
    }

    public void removeDevMsgListener() {
        this.listener = null;
    }

    public void SetViewHandler(Handler handler, int what) {
        this.viewHandler = handler;
        this.viewWhat = what;
    }

    public void SetGPCamSetDownloadPath(String path) {
        this.downloadPath = path == null ? "" : path;
    }

    public void setIsNewFile(boolean isNewFile) {
        this.isNewFile = isNewFile;
    }

    // ---- connection ----

    public synchronized void GPCamConnectToDevice(final String address, final int port) {
        disconnectSocket();
        closing = false;
        status = GPSOCK_STATUS_Connecting;
        Thread t = new Thread(() -> connectAndRead(address, port), "gp_cam_reader");
        t.setDaemon(true);
        t.start();
    }

    public int GPCamGetStatus() {
        return status;
    }

    public synchronized void GPCamDisconnect() {
        closing = true;
        disconnectSocket();
        commandQueue.clear();
        status = GPSOCK_STATUS_Idle;
    }

    public void GPCamClearCommandQueue() {
        commandQueue.clear();
    }

    // ---- general ----

    public void GPCamSendSetMode(int mode) {
        send(0, 0, new byte[]{(byte) mode});
    }

    public void GPCamSendGetStatus() {
        send(0, 1, new byte[0]);
    }

    public void SetGPCamSendGetParameterFile(String fileName) {
        parameterFileName = fileName;
        send(0, 2, fileName.getBytes(StandardCharsets.UTF_8));
    }

    public void GPCamAbort(int id) {
        send(0, 3, le16(id));
    }

    public void GPCamSendRestartStreaming() {
        send(0, 4, new byte[0]);
    }

    public void GPCamCheckFileMapping() {
        send(0, 7, new byte[0]);
    }

    public void GPCamSendVendorCmd(byte[] data, int length) {
        byte[] payload = new byte[Math.max(0, Math.min(length, data.length))];
        System.arraycopy(data, 0, payload, 0, payload.length);
        send(0xFF, 0, payload);
    }

    // ---- record, capture ----

    public void GPCamSendRecordCmd() {
        send(1, 0, new byte[0]);
    }

    public void GPCamSendAudioOnOff(boolean on) {
        send(1, 1, new byte[]{(byte) (on ? 1 : 0)});
    }

    public void GPCamSendCapturePicture() {
        send(2, 0, new byte[0]);
    }

    // ---- playback ----

    public void GPCamSendStartPlayback(int index) {
        send(3, 0, le16(index));
    }

    public void GPCamSendPausePlayback() {
        send(3, 1, new byte[0]);
    }

    /**
     * Asks for the file count; once it arrives the names are asked for.
     */
    public void GPCamSendGetFullFileList() {
        synchronized (files) {
            files.clear();
        }
        send(3, 2, new byte[0]);
    }

    public void GPCamSendGetFileThumbnail(int index) {
        send(3, 4, le16(index));
    }

    public void GPCamSendGetFileRawdata(int index) {
        rawDataIndex = index;
        rawDataFile = null;
        send(3, 5, le16(index));
    }

    public void GPCamSendStopPlayback() {
        send(3, 6, new byte[0]);
    }

    public void GPCamSendDeleteFile(int index) {
        send(3, 8, le16(index));
    }

    /**
     * Mapping of the type letters of the name list to name prefixes and extensions, e.g.
     * "A=MOVI,avi;J=PICT,jpg": an entry of type A and number 12 is "MOVI0012.avi".
     */
    public void GPCamSetFileNameMapping(String mapping) {
        synchronized (fileNameMapping) {
            fileNameMapping.clear();
            if (mapping == null) {
                return;
            }
            for (String item : mapping.split(";")) {
                String[] kv = item.split("=");
                if (kv.length == 2 && kv[0].length() == 1) {
                    String[] pe = kv[1].split(",");
                    if (pe.length == 2) {
                        fileNameMapping.put(kv[0].charAt(0), pe);
                    }
                }
            }
        }
    }

    public String GPCamGetFileName(int index) {
        synchronized (files) {
            FileEntry e = files.get(index);
            return e == null ? null : e.name;
        }
    }

    /** The size in KB, or 0. */
    public int GPCamGetFileSize(int index) {
        synchronized (files) {
            FileEntry e = files.get(index);
            return e == null ? 0 : e.sizeKb;
        }
    }

    /** Copies year (from 2000), month, day, hour, minute and second into the first six bytes. */
    public void GPCamGetFileTime(int index, byte[] time) {
        synchronized (files) {
            FileEntry e = files.get(index);
            if (e != null && time != null) {
                System.arraycopy(e.time, 0, time, 0, Math.min(6, time.length));
            }
        }
    }

    // ---- menu ----

    public void GPCamSendGetParameter(int settingId) {
        send(4, 0, le32(settingId));
    }

    public void GPCamSendSetParameter(int settingId, int length, byte[] data) {
        int len = Math.max(0, Math.min(length, data == null ? 0 : data.length));
        byte[] payload = new byte[5 + len];
        System.arraycopy(le32(settingId), 0, payload, 0, 4);
        payload[4] = (byte) len;
        if (len > 0) {
            System.arraycopy(data, 0, payload, 5, len);
        }
        send(4, 1, payload);
    }

    // ---- channel ----

    private void send(int mode, int cmd, byte[] data) {
        int index;
        synchronized (this) {
            index = ++cmdIndex;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("index", index);
            obj.put("type", GPTYPE_Request);
            obj.put("mode", mode);
            obj.put("cmd", cmd);
            obj.put("data", toHex(data));
            commandQueue.add(obj.toString());
        } catch (JSONException ignored) {
        }
    }

    private void connectAndRead(String address, int port) {
        Socket s = new Socket();
        try {
            s.connect(AddressUtil.route(address, port), 5000);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (!closing) {
                status = GPSOCK_STATUS_ConnectFailed;
            }
            return;
        }
        socket = s;
        final OutputStream out;
        try {
            out = s.getOutputStream();
            JSONObject hello = new JSONObject();
            hello.put("hello", from6zhentan ? "6zhentan" : "app");
            out.write((hello + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | JSONException e) {
            lost(s);
            return;
        }
        status = GPSOCK_STATUS_Connected;
        senderThread = new Thread(() -> {
            while (socket == s) {
                try {
                    String line = commandQueue.poll(100, TimeUnit.MILLISECONDS);
                    if (line != null) {
                        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (InterruptedException | IOException e) {
                    break;
                }
            }
        }, "gp_cam_sender");
        senderThread.setDaemon(true);
        senderThread.start();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    JSONObject obj = new JSONObject(line);
                    received(obj.optInt("index"), obj.optInt("type"), obj.optInt("mode"),
                            obj.optInt("cmd"), fromHex(obj.optString("data")));
                } catch (JSONException | NumberFormatException ignored) {
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
        lost(s);
    }

    private void lost(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
        if (socket == s) {
            socket = null;
        }
        if (!closing) {
            status = GPSOCK_STATUS_LostConnection;
            byte[] code = le16(Error_SocketClosed);
            deliver(0, GPTYPE_Nak, 0, 0, code);
        }
    }

    private void received(int index, int type, int mode, int cmd, byte[] data) {
        if (type == GPTYPE_Ack) {
            if (mode == 0 && cmd == 2) {
                saveFile(new File(downloadPath, parameterFileName), data, false);
            } else if (mode == 3 && cmd == 2) {
                if (data.length >= 2 && (((data[0] & 0xFF) | ((data[1] & 0xFF) << 8)) > 0)) {
                    send(3, 3, new byte[0]);
                }
            } else if (mode == 3 && cmd == 3) {
                readNames(data);
            } else if (mode == 3 && cmd == 5) {
                data = rawData(data);
            }
        }
        deliver(index, type, mode, cmd, data);
    }

    private void deliver(int index, int type, int mode, int cmd, byte[] data) {
        GoPlusMsgListener l = listener;
        if (l != null) {
            l.statusCallBack(index, type, mode, cmd, data.length, data);
        }
        Handler h = viewHandler;
        if (h != null) {
            Bundle b = new Bundle();
            b.putInt("CmdIndex", index);
            b.putInt("CmdType", type);
            b.putInt("CmdMode", mode);
            b.putInt("CmdID", cmd);
            b.putInt("DataSize", data.length);
            b.putByteArray("Data", data);
            Message msg = h.obtainMessage(viewWhat);
            msg.setData(b);
            h.sendMessage(msg);
        }
    }

    /**
     * A name-list batch: [start, 2 bytes][count, 1 byte], then per file [type letter, 1 byte]
     * [number, 2 bytes][size in KB, 4 bytes][year-2000, month, day, hour, minute, second].
     */
    private void readNames(byte[] data) {
        if (data.length < 3) {
            return;
        }
        int start = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
        int count = data[2] & 0xFF;
        int pos = 3;
        for (int i = 0; i < count && pos + 13 <= data.length; i++, pos += 13) {
            FileEntry e = new FileEntry();
            char letter = (char) (data[pos] & 0xFF);
            int number = (data[pos + 1] & 0xFF) | ((data[pos + 2] & 0xFF) << 8);
            e.sizeKb = (data[pos + 3] & 0xFF) | ((data[pos + 4] & 0xFF) << 8)
                    | ((data[pos + 5] & 0xFF) << 16) | ((data[pos + 6] & 0xFF) << 24);
            System.arraycopy(data, pos + 7, e.time, 0, 6);
            String[] pe;
            synchronized (fileNameMapping) {
                pe = fileNameMapping.get(letter);
            }
            e.name = pe == null ? null : String.format("%s%04d.%s", pe[0], number, pe[1]);
            synchronized (files) {
                files.put(start + i, e);
            }
        }
    }

    /**
     * Raw data replies: [0][percent][bytes of the file] while it arrives, [1] once done. The data
     * is written to the download folder; the final reply is given on as [1][0][0][path length,
     * 2 bytes][path].
     */
    private byte[] rawData(byte[] data) {
        if (data.length < 1) {
            return data;
        }
        if (rawDataFile == null) {
            String name = GPCamGetFileName(rawDataIndex);
            rawDataFile = new File(downloadPath, name == null ? "file_" + rawDataIndex : name);
            saveFile(rawDataFile, new byte[0], false);
        }
        if ((data[0] & 0xFF) == 0x01) {
            byte[] path = rawDataFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8);
            byte[] done = new byte[5 + path.length];
            done[0] = 1;
            done[3] = (byte) path.length;
            done[4] = (byte) (path.length >> 8);
            System.arraycopy(path, 0, done, 5, path.length);
            rawDataFile = null;
            return done;
        }
        if (data.length > 2) {
            byte[] chunk = new byte[data.length - 2];
            System.arraycopy(data, 2, chunk, 0, chunk.length);
            saveFile(rawDataFile, chunk, true);
        }
        return new byte[]{data[0], data.length > 1 ? data[1] : 0};
    }

    private static void saveFile(File file, byte[] data, boolean append) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        } catch (IOException ignored) {
        }
    }

    private void disconnectSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static String toHex(byte[] data) {
        StringBuilder b = new StringBuilder(data.length * 2);
        for (byte d : data) {
            b.append(String.format("%02x", d & 0xFF));
        }
        return b.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
