package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.huiying.DevType9Router;
import app.net.AddressUtil;

/**
 * The Huiying family's camera jobs (devType 9) through CameraService, against a small server that
 * answers its /?cmd=NNN commands with JSON from the settings and recording state it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class HuiyingCameraJobsTest {

    private HttpServer server;
    /** The camera's state: its parameters by name ("rec" is the recording flag). */
    private final Map<String, String> params = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        params.put("rec", "1");
        params.put("looping_video", "3min");
        params.put("network_ap", "STANDIN_HY:12345678");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query);
            Map<String, String> q = new java.util.HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            String cmd = q.getOrDefault("cmd", "");
            String body;
            switch (cmd) {
                case "302": // a parameter's value
                    body = "{\"value\":\"" + params.getOrDefault(q.get("param"), "") + "\"}";
                    break;
                case "301": // a parameter's new value
                    params.put(q.get("param"), q.get("value"));
                    body = "{}";
                    break;
                case "10": // recording on or off
                    params.put("rec", q.get("value"));
                    body = "{}";
                    break;
                case "305":
                    body = "{\"softver\":\"SI9_V1.0\",\"model\":\"SI9\",\"brand\":\"STANDIN\",\"uuid\":\"SI9000001\"}";
                    break;
                case "303": // the settings menu (none beyond the command table's)
                    body = "<?xml version=\"1.0\"?><menus/>";
                    break;
                case "106":
                    body = "{\"status\":0,\"total\":34359738368,\"free\":17179869184}";
                    break;
                default:
                    body = "{}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AddressUtil.deviceAddress = "127.0.0.1:" + server.getAddress().getPort();
        MyApplication app = SdkStart.start();
        // The phone's Wi-Fi gateway is the family's camera address, which the setting sends here.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x01c9a8c0; // 192.168.201.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        service = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() {
        if (service != null && service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        server.stop(0);
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        SdkStart.stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), SdkStart.crashes);
    }

    /** As ConnectCameraTask: discover the camera on the phone's Wi-Fi, then connect it. */
    private Device connect() {
        Device dev = service.deviceDiscover(null);
        assertNotNull("camera found", dev);
        assertEquals(9, dev.devType);
        SdkStart.connect(dev);
        assertTrue(service.deviceRouter instanceof DevType9Router);
        return dev;
    }

    @Test
    public void connectReadsTheRecordState() {
        // The camera is recording; the connect reads it (the preview shows the recording state).
        Device dev = connect();
        assertEquals("SI9_V1.0", dev.version);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void changesASettingWithItsValue() {
        Device dev = connect();
        // The settings screen's choice: the third loop duration.
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("5min", params.get("looping_video"));
        assertEquals(2, dev.params.recordFileDuration);
    }
}
