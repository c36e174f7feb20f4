package app.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import app.bytes.Logger;
import app.socket.SocketDataCallback;

/**
 * Listens on a UDP port for the datagrams a camera sends (MStar: port 49142, text lines
 * "KEY=VALUE") and hands each to the callback. While paused (playback) or logged out, datagrams
 * are read and dropped.
 */
public class UdpSocketHandler {
    public static final String TAG = "UdpSocketHandler";
    public static final int BUFFER_SIZE = 2048;

    private DatagramSocket socket;
    private volatile Thread thread;
    private volatile boolean closed = false;
    private volatile boolean paused = false;
    private volatile boolean loggedOn = true;

    /**
     * Binds the port on all addresses and starts the receive thread.
     */
    public void start(int port, SocketDataCallback callback) {
        closed = false;
        thread = new Thread(() -> receiveLoop(port, callback), "udp_socket_" + port);
        thread.start();
    }

    private void receiveLoop(int port, SocketDataCallback callback) {
        byte[] buf = new byte[BUFFER_SIZE];
        DatagramSocket s = null;
        try {
            s = new DatagramSocket(null);
            socket = s;
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(port));
            // A timeout lets the loop see close() even when nothing arrives.
            s.setSoTimeout(1000);
            Logger.info(TAG, "udp listen on " + port);
            while (!closed && thread == Thread.currentThread()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (paused || !loggedOn || packet.getLength() <= 0) {
                    continue;
                }
                callback.onDataReceived(packet.getData(), packet.getLength());
            }
        } catch (Exception e) {
            if (!closed && thread == Thread.currentThread()) {
                Logger.error(TAG, e);
                callback.onError(-1);
            }
        } finally {
            if (s != null) {
                s.close();
            }
            Logger.info(TAG, "udp listen stopped " + port);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void onLogon() {
        loggedOn = true;
    }

    public void onLogout() {
        loggedOn = false;
    }

    public void close() {
        closed = true;
        if (socket != null) {
            socket.close();
        }
        if (thread != null) {
            thread.interrupt();
        }
    }
}
