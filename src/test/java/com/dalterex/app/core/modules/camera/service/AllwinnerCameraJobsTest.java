package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.allwin.AllWinDeviceRouter;
import app.net.AddressUtil;

/**
 * The Allwinner family's camera jobs (devType 6) through CameraService, against a small server
 * that answers its :8082 /api/ commands and serves its file database and files, and a mail socket
 * server: an album without a work-mode command lists and downloads, and the mail socket is opened
 * after the connect.
 */
@RunWith(RobolectricTestRunner.class)
public class AllwinnerCameraJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String VIDEO = "/mnt/extsd/video/2026_0101_100000_001F.mp4";
    private static final String PHOTO = "/mnt/extsd/photo/2026_0101_100500_002F.jpg";

    private HttpServer server;
    private ServerSocket mail;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final StringBuffer mailReceived = new StringBuffer();
    private File card;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        card = tmp.newFolder("card");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            byte[] body;
            int code = 200;
            File file = new File(card, exchange.getRequestURI().getPath());
            if (uri.startsWith("/api/getdeviceinfo")) {
                body = json("{\"Version\":\"SI6_V1.0\",\"product\":\"SI6@STANDIN\",\"mac\":\"02:00:00:00:00:06\","
                        + "\"wifi_ssid\":\"STANDIN_AW\"}");
            } else if (uri.startsWith("/api/")) {
                body = json("{}");
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = new byte[0];
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The camera's mail socket: keeps what the app writes.
        mail = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread mailThread = new Thread(() -> {
            try (Socket s = mail.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[256];
                int n;
                while ((n = in.read(buf)) > 0) {
                    mailReceived.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
            }
        });
        mailThread.setDaemon(true);
        mailThread.start();
        AddressUtil.deviceAddress = "127.0.0.1:" + server.getAddress().getPort();
        MyApplication app = SdkStart.start();
        ScreenStart.wifiGatewayHere(app);
        service = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() throws IOException {
        if (service != null && service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        server.stop(0);
        mail.close();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        SdkStart.stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), SdkStart.crashes);
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A file on the card and its row in the camera's file database. */
    private byte[] onCard(SQLiteDatabase db, String path, String type, int size) throws IOException {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 3);
        }
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        db.execSQL("insert into MediaFile (file, time, type, size, info, Lock, LockTime, checkstate)"
                + " values (?, 0, ?, ?, '', 0, 0, 0)", new Object[]{path, type, size});
        return data;
    }

    /** As ConnectCameraTask: discover the camera on the phone's Wi-Fi, then connect it. */
    private Device connect() {
        Device dev = service.deviceDiscover(null);
        assertNotNull("camera found", dev);
        assertEquals(6, dev.devType);
        dev.mailSocketPort = mail.getLocalPort();
        SdkStart.connect(dev);
        assertTrue(service.deviceRouter instanceof AllWinDeviceRouter);
        return dev;
    }

    @Test
    public void listsAndDownloadsTheAlbumWithoutAWorkModeCommand() throws Exception {
        File dbFile = new File(card, "tmp/sqlite/sunxi.db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("create table MediaFile (file text, time integer, type text, size integer, info text,"
                + " Lock integer, LockTime integer, checkstate integer)");
        byte[] clip = onCard(db, VIDEO, "VIDEO_A", 30000);
        onCard(db, PHOTO, "PHOTO_A", 2000);
        db.close();
        connect();
        // The connect set the camera's clock: the date went with the command.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.matches("/api/setsystime\\?date=\\d{14}")));
        // CameraAlbumActivity: into playback mode, then the lists.
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        remote.refreshCameraFileListAndChangModeToPlayback(true);
        assertEquals(CameraService.CAMERA_PLAYBACK_MODE, service.curWorkMode);
        RemoteFile video = null;
        for (RemoteFile f : remote.getRecyclerVideoList()) {
            video = VIDEO.equals(f.remoteUrl) ? f : video;
        }
        assertNotNull(remote.getRecyclerVideoList().toString(), video);
        assertEquals(PHOTO, remote.getEventFileList().get(0).remoteUrl);
        // FileDownloadActivity
        RemoteFile download = video;
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(
                new ArrayList<>(Collections.singletonList(download)), true, true);
        SdkStart.waitFor("download finished", () -> download.downStatus == 4 || download.downStatus == 5);
        assertEquals(4, download.downStatus);
        assertArrayEquals(clip, Files.readAllBytes(new File(download.downloadPath).toPath()));
        // The camera's mail socket was opened after the connect: its heartbeat arrived.
        SdkStart.waitFor("mail heartbeat", () -> mailReceived.indexOf("\"cmd_id\":\"4016\"") >= 0);
    }
}
