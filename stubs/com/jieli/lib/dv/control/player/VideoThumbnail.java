// A replacement for the JieLi SDK's video thumbnail receiver, written from its callers.
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import app.net.AddressUtil;

/**
 * Receives the thumbnail frames the camera sends after a MULTI_COVER_FIGURE command. It connects
 * to the device's thumbnail port; each frame is a JSON header line
 * {"path":"...","width":320,"height":180,"size":N} followed by N bytes of frame data. A line
 * {"end":1} or the end of the connection completes the transfer.
 */
public class VideoThumbnail {
    public interface OnFrameListener {
        void onFrame(byte[] data, PictureInfo info);
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

    private volatile OnFrameListener frameListener;
    private volatile OnCompletedListener completedListener;
    private volatile boolean receiving = false;
    private volatile Socket socket;

    public void create(final int port, final String address) {
        receiving = true;
        Thread t = new Thread(() -> receive(address, port), "jieli_thumb");
        t.setDaemon(true);
        t.start();
    }

    public boolean isReceiving() {
        return receiving;
    }

    public void setOnFrameListener(OnFrameListener listener) {
        this.frameListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        this.completedListener = listener;
    }

    public void close() {
        receiving = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void release() {
        close();
        frameListener = null;
        completedListener = null;
    }

    private void receive(String address, int port) {
        Socket s = new Socket();
        try {
            s.connect(AddressUtil.route(address, port), 5000);
            socket = s;
            DataInputStream in = new DataInputStream(s.getInputStream());
            String line;
            while (receiving && (line = readLine(in)) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject header = new JSONObject(line);
                if (header.optInt("end", 0) == 1) {
                    break;
                }
                int size = header.optInt("size", 0);
                byte[] data = new byte[Math.max(0, size)];
                in.readFully(data);
                PictureInfo info = new PictureInfo();
                info.setPath(header.optString("path"));
                info.setWidth(header.optInt("width"));
                info.setHeight(header.optInt("height"));
                OnFrameListener l = frameListener;
                if (l != null) {
                    l.onFrame(data, info);
                }
            }
        } catch (IOException | JSONException e) {
            // the transfer ended
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            boolean wasReceiving = receiving;
            receiving = false;
            OnCompletedListener l = completedListener;
            if (wasReceiving && l != null) {
                l.onCompleted();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            buf.write(c);
        }
        return buf.size() > 0 ? new String(buf.toByteArray(), StandardCharsets.UTF_8) : null;
    }
}
