/*
 * Keeps a TCP connection to the device's mail port open on a background thread, passes each chunk
 * it reads to a mail data parser, and tells the callback when the connection ends. start() sets up
 * a fresh socket and launches the listen thread. That thread connects with a 10 second timeout,
 * marks the device as supporting the mail socket, starts a heartbeat thread, then reads until
 * stop(), end of stream or an error. The volatile flags are shared between the caller of stop(),
 * the listen thread and the heartbeat thread.
 */
package app.allwin;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.detect.ShakeHandler;
import app.detect.ShakeHandler.ShakeCallback;
import app.socket.SocketDataCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import app.net.AddressUtil;

/**
 * 专门加了一个tcp连接监听设备邮箱(mail)事件
 */
public class AllwinMailSocket implements ShakeHandler {
    /**
     * Size of each read chunk; the socket send and receive buffers ask for eight times this, 16384
     * bytes.
     */
    public static final int SOCKET_BUFFER = 2048;

    /**
     * Set by stop() and cleared by start(); the read loop checks it once per pass, and it decides
     * the code passed to socketStopped.
     */
    public volatile boolean stopped = false;
    public volatile boolean started = false;
    /**
     * While true, the read loop blocks in wait() on this object instead of reading.
     */
    public volatile boolean paused = false;
    /**
     * True from the moment the listen thread runs until its finally block; the heartbeat loop runs
     * only while it holds.
     */
    public volatile boolean connected = false;

    public Device device;
    public Socket socket;
    public ShakeCallback listener;
    public Thread listenThread;
    public Thread heartbeatThread;

    public SocketDataCallback parser;


    @Override
    public void stop() {
        // The flag is set before the socket is closed, so the read failure that follows is
        // reported as a requested stop (code 0) rather than -1.
        stopped = true;
        if (listenThread != null) {
            // The interrupt wakes a paused thread from wait(); a blocked socket read ignores
            // interrupts, so closing the socket is what ends it.
            listenThread.interrupt();
        }
        IoUtils.close(socket);
    }

    @Override
    public boolean start(Device dev, ShakeCallback listener) {
        // Clears any earlier stop request before the listen thread is created.
        stopped = false;
        device = dev;
        parser = new SocketMailDataPhraser(device);
        this.listener = listener;

        socket = new Socket();
        try {
            socket.setSendBufferSize(SOCKET_BUFFER * 8);
            socket.setReceiveBufferSize(SOCKET_BUFFER * 8);
            socket.setSoTimeout(0);//永不超时
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            Logger.error("AllWinTcpSocketShakeHandler", e);
            return false;
        }


        listenThread = new Thread(new Runnable() {

            public InputStream inputStream;
            public OutputStream outputStream;

            @Override
            public void run() {
                connected = true;

                int readByte = 0;
                byte[] byteArr = new byte[SOCKET_BUFFER];

                try {

                    // Any value other than 1 is reset to 0 before connecting, so a connect that
                    // throws leaves the device marked as not supporting the mail socket.
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 0;
                    }

                    InetSocketAddress socketAddress = AddressUtil.route(device.ipAddrStr, device.mailSocketPort);
                    socket.connect(socketAddress, 10000);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();

                    // Only the first successful connect finds the flag unset, sets it to 1 and
                    // saves the device through the camera module; later connects skip the save.
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 1;
                        CameraService cameraModule = (CameraService) DalterexSDK.getModule("module_camera");
                        cameraModule.devDao.save(device);
                    }

                    Logger.warn("AllWinTcpSocketShakeHandler", "start allwin mail from:" + device.ipAddrStr);

                    startHeartbeat(outputStream);

                    while (true) {

                        if (stopped) {
                            Logger.warn("AllWinTcpSocketShakeHandler", "allwin mail thread is stoped");
                            break;
                        }

                        if (paused) {
                            // Resuming needs a notify on this AllwinMailSocket.
                            synchronized (AllwinMailSocket.this) {
                                AllwinMailSocket.this.wait();
                            }
                            continue;
                        }

                        // Blocks with no timeout; -1 means the peer closed the stream, while
                        // stop() closing the socket makes this throw into the catch below.
                        readByte = inputStream.read(byteArr, 0, SOCKET_BUFFER);
                        if (-1 == readByte) {
                            Logger.warn("AllWinTcpSocketShakeHandler", "pear socket closed exception.");
                            break;
                        }
                        // Only the first readByte bytes are valid, and the next read overwrites
                        // the same array.
                        parser.onDataReceived(byteArr, readByte);
                    }

                } catch (Exception ex) {
                    Logger.error("AllWinTcpSocketShakeHandler", ex);
                } finally {
                    // Clearing this lets the heartbeat loop exit after its current 25 second
                    // sleep.
                    connected = false;
                    IoUtils.closeQuietly(inputStream);
                    IoUtils.closeQuietly(outputStream);
                    if (null != socket) {
                        try {
                            socket.close();
                            socket = null;
                        } catch (IOException ioe) {
                            Logger.error("AllWinTcpSocketShakeHandler", ioe);
                        }
                    }

                    if (stopped) {
                        AllwinMailSocket.this.listener.socketStopped(0);
                    } else {
                        AllwinMailSocket.this.listener.socketStopped(-1);
                    }

                }
            }
        }, "mail_tcp_socket");

        listenThread.start();
        return true;
    }


    /**
     * Sends a fixed JSON command every 25000 ms while connected; write errors are ignored, so the
     * loop keeps running until the listen thread clears connected.
     */
    private void sendHeartbeats(OutputStream outputStream) {
        while (connected) {

            try {
                outputStream.write("{\"cmd_id\":\"4016\"}".getBytes());
                outputStream.flush();
                ThreadUtils.sleep(1000 * 25);
            } catch (IOException ioe) {
                // 忽略,连接断开后 connected 置为 false,循环结束
            }
        }

        Logger.warn("AllWinTcpSocketShakeHandler", "allwin socket hearbeat thread stopped");
    }

    public final void startHeartbeat(OutputStream outputStream) {
        heartbeatThread = new Thread(() -> sendHeartbeats(outputStream));
        heartbeatThread.start();
    }

}
