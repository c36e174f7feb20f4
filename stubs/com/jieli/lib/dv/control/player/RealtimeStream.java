// A replacement for the JieLi SDK's live stream receiver, written from its callers.
package com.jieli.lib.dv.control.player;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import app.net.AddressUtil;

/**
 * Receives the camera's live stream. Stream type 0 connects to the device over TCP; any other type
 * listens for UDP datagrams on a local port. Every frame (one per datagram over UDP) is
 * <pre>
 * [1 byte type: 1 video, 2 audio][1 byte package type][4 bytes length, big-endian]
 * [8 bytes device timestamp in ms, big-endian][payload]
 * </pre>
 */
public class RealtimeStream {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int STATE_OPENED = 1;
    public static final int STATE_CLOSED = 0;
    public static final int ERROR_IO = -1;
    public static final int ERROR_TIMEOUT = -2;
    private static final int HEADER = 14;

    private final int streamType;
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean running = false;
    private volatile Socket tcpSocket;
    private volatile DatagramSocket udpSocket;
    private Thread receiver;
    private int soTimeout = 0;
    private int width;
    private int height;
    private int frameRate;
    private boolean deviceTimestamp = false;
    private boolean mute = false;

    public RealtimeStream(int streamType) {
        this.streamType = streamType;
    }

    public void registerStreamListener(OnRealTimeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Connects to the device's stream port (stream type 0).
     */
    public void create(final int remotePort, final String address) {
        running = true;
        start(() -> {
            Socket s = new Socket();
            try {
                s.connect(AddressUtil.route(address, remotePort), 5000);
                s.setSoTimeout(soTimeout);
                tcpSocket = s;
                stateChanged(STATE_OPENED);
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] header = new byte[HEADER];
                while (running) {
                    in.readFully(header);
                    ByteBuffer b = ByteBuffer.wrap(header);
                    int type = b.get() & 0xFF;
                    int packageType = b.get() & 0xFF;
                    int length = b.getInt();
                    long ts = b.getLong();
                    if (length < 0) {
                        throw new IOException("bad frame length " + length);
                    }
                    byte[] data = new byte[length];
                    in.readFully(data);
                    deliver(type, packageType, data, ts);
                }
            } catch (SocketTimeoutException e) {
                error(ERROR_TIMEOUT, "receive timeout");
            } catch (IOException e) {
                error(ERROR_IO, String.valueOf(e.getMessage()));
            } finally {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        });
    }

    /**
     * Listens on a local UDP port for the frames the device pushes.
     */
    public void create(final int port) {
        running = true;
        start(() -> {
            DatagramSocket s = null;
            try {
                s = new DatagramSocket(port);
                s.setSoTimeout(soTimeout);
                udpSocket = s;
                stateChanged(STATE_OPENED);
                byte[] buf = new byte[65536];
                while (running) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    if (p.getLength() < HEADER) {
                        continue;
                    }
                    ByteBuffer b = ByteBuffer.wrap(buf, p.getOffset(), p.getLength());
                    int type = b.get() & 0xFF;
                    int packageType = b.get() & 0xFF;
                    int length = Math.min(b.getInt(), p.getLength() - HEADER);
                    long ts = b.getLong();
                    byte[] data = new byte[Math.max(0, length)];
                    b.get(data);
                    deliver(type, packageType, data, ts);
                }
            } catch (SocketTimeoutException e) {
                error(ERROR_TIMEOUT, "receive timeout");
            } catch (IOException e) {
                error(ERROR_IO, String.valueOf(e.getMessage()));
            } finally {
                if (s != null) {
                    s.close();
                }
            }
        });
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSoTimeout(int timeout) {
        this.soTimeout = timeout;
        try {
            if (tcpSocket != null) tcpSocket.setSoTimeout(timeout);
            if (udpSocket != null) udpSocket.setSoTimeout(timeout);
        } catch (IOException ignored) {
        }
    }

    public void useDeviceTimestamp(boolean use) {
        this.deviceTimestamp = use;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void close() {
        boolean wasRunning = running;
        running = false;
        try {
            if (tcpSocket != null) tcpSocket.close();
        } catch (IOException ignored) {
        }
        if (udpSocket != null) udpSocket.close();
        tcpSocket = null;
        udpSocket = null;
        // A socket closed while its receiver is blocked frees the port only once that thread leaves.
        try {
            if (receiver != null && receiver != Thread.currentThread()) receiver.join(1000);
        } catch (InterruptedException ignored) {
        }
        if (wasRunning) {
            stateChanged(STATE_CLOSED);
        }
    }

    public void release() {
        close();
        listeners.clear();
    }

    private void start(Runnable r) {
        Thread t = receiver = new Thread(r, "jieli_rts_" + streamType);
        t.setDaemon(true);
        t.start();
    }

    private void deliver(int type, int packageType, byte[] data, long deviceTs) {
        long ts = deviceTimestamp ? deviceTs : System.currentTimeMillis();
        for (OnRealTimeListener l : listeners) {
            if (type == TYPE_VIDEO) {
                l.onVideo(type, packageType, data, ts, deviceTs);
            } else if (type == TYPE_AUDIO && !mute) {
                l.onAudio(type, packageType, data, ts, deviceTs);
            }
        }
    }

    private void error(int what, String msg) {
        if (running) {
            running = false;
            for (OnRealTimeListener l : listeners) {
                l.onError(what, msg);
            }
        }
    }

    private void stateChanged(int state) {
        for (OnRealTimeListener l : listeners) {
            l.onStateChanged(state);
        }
    }
}
