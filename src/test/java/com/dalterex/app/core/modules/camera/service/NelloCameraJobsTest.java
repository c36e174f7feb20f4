package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.nello.NelloDeviceRouter;
import app.nello.NelloSocketManager;
import app.net.AddressUtil;

/**
 * The Nello family's camera jobs (devType 5, a brand mode of its own) through CameraService,
 * against a small camera: its command socket (binary frames) and its HTTP side (/ini.htm?cmd=
 * lists, files). The album has no work-mode command, lists from the family's own commands and
 * downloads; the connect sets the camera's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class NelloCameraJobsTest {

    private static final String VIDEO = "/DCIM/MOVIE/20260101_100000.MP4";

    private HttpServer server;
    private ServerSocket commands;
    private final byte[] clip = new byte[40000];
    /** The clock frame the camera got. */
    private volatile byte[] clock;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 5);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            byte[] body = new byte[0];
            int code = 200;
            if (uri.equals("/ini.htm?cmd=listfile&type=video")) {
                body = ("file0=" + VIDEO + "," + clip.length + ",1767261600,/DCIM/MOVIE/20260101_100000.THM\n")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (uri.equals(VIDEO)) {
                body = clip;
            } else if (!uri.startsWith("/ini.htm")) {
                code = 404;
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        commands = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!commands.isClosed()) {
                try {
                    Socket s = commands.accept();
                    Thread c = new Thread(() -> serve(s));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        NelloSocketManager.getInstance().port = commands.getLocalPort();
        AddressUtil.deviceAddress = "127.0.0.1:" + server.getAddress().getPort();
        MyApplication app = SdkStart.start();
        // The family's cameras come with a brand mode of their own.
        DalterexSDK.appMode = AppMode.onreal;
        ScreenStart.wifiGatewayHere(app);
        service = DalterexSDK.getModule(CameraService.class);
    }

    /** One command connection: the device frame first, then an answer to each query. */
    private void serve(Socket s) {
        try (Socket socket = s; DataInputStream in = new DataInputStream(socket.getInputStream())) {
            OutputStream out = socket.getOutputStream();
            out.write(frame(1, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 5}));
            byte[] head = new byte[12];
            while (true) {
                in.readFully(head);
                long cmd = ((head[6] & 0xffL) << 24) | ((head[7] & 0xff) << 16) | ((head[8] & 0xff) << 8) | (head[9] & 0xff);
                byte[] data = new byte[((head[10] & 0xff) << 8) | (head[11] & 0xff)];
                in.readFully(data);
                if (cmd == 24579) {
                    clock = data;
                } else if (cmd == 32775) { // card query
                    out.write(frame(32776, new byte[0]));
                } else if (cmd == 286331154) { // logout
                    return;
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static byte[] frame(long cmd, byte[] data) {
        byte[] f = new byte[12 + data.length];
        f[0] = (byte) 0xff;
        f[1] = (byte) 0xf0;
        f[6] = (byte) (cmd >> 24);
        f[7] = (byte) (cmd >> 16);
        f[8] = (byte) (cmd >> 8);
        f[9] = (byte) cmd;
        f[10] = (byte) (data.length >> 8);
        f[11] = (byte) data.length;
        System.arraycopy(data, 0, f, 12, data.length);
        return f;
    }

    @After
    public void tearDown() throws IOException {
        if (service != null && service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        NelloSocketManager.getInstance().destroy();
        NelloSocketManager.getInstance().port = NelloSocketManager.SOCKET_PORT;
        commands.close();
        server.stop(0);
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        SdkStart.stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), SdkStart.crashes);
    }

    @Test
    public void listsAndDownloadsTheAlbum() throws Exception {
        // As ConnectCameraTask
        Device dev = service.deviceDiscover(null);
        assertNotNull("camera found", dev);
        assertEquals(5, dev.devType);
        SdkStart.connect(dev);
        assertTrue(service.deviceRouter instanceof NelloDeviceRouter);
        // The connect set the camera's clock: year, month (1-12), day ...
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, clock[2]);

        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertTrue(remote.refreshCameraFileListAndChangModeToPlayback(true));
        assertEquals(CameraService.CAMERA_PLAYBACK_MODE, service.curWorkMode);
        List<RemoteFile> videos = remote.getRecyclerVideoList();
        assertEquals(1, videos.size());
        RemoteFile video = videos.get(0);
        assertEquals(VIDEO, video.remoteUrl);
        assertEquals(clip.length, video.fileSize);
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(
                new ArrayList<>(Collections.singletonList(video)), true, true);
        SdkStart.waitFor("download finished", () -> video.downStatus == 4 || video.downStatus == 5);
        assertEquals(4, video.downStatus);
        assertArrayEquals(clip, Files.readAllBytes(new File(video.downloadPath).toPath()));
    }
}
