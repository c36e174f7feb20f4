package app.transport.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import app.api.ApiCaller;
import app.transport.TransportLayer;

/**
 * A command sent the way the senders send it (ApiCaller) through the device's command transport
 * (Device.getTransportLayer, an HttpTransportLayer) to a stand-in camera on 127.0.0.1, and the
 * two failures the callers test for: an error status and a camera that does not answer. A
 * HiSilicon list query checks that a parameter list reaches the CGI with its separators.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportLayerTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread after send returns, hence
     * volatile; each request overwrites the previous values.
     */
    private volatile String requestUri;
    private volatile String rawQuery;
    private volatile String sessionHeader;
    /**
     * Status and body for the next reply; tests change them before sending, and the defaults give
     * an empty 200 reply.
     */
    private volatile int status = 200;
    private volatile String reply = "";

    @Before
    public void startCamera() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // The root context matches every path, so any command URI the transport builds lands here.
        server.createContext("/", exchange -> {
            requestUri = exchange.getRequestURI().toString();
            rawQuery = exchange.getRequestURI().getRawQuery();
            sessionHeader = exchange.getRequestHeaders().getFirst("sessionid");
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length must match the bytes written; for an empty reply it is 0, which the JDK
            // server treats as a chunked body of any length.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopCamera() {
        server.stop(0);
    }

    /**
     * A camera of the api type at 127.0.0.1: the host is the device's address, the port is set on
     * the transport's config the way Device.getTransportLayer re-applies a changed address.
     */
    private static Device deviceAt(int devApiType, int port) throws Exception {
        Device device = new Device();
        device.devType = devApiType;
        device.devApiType = devApiType;
        device.ipAddrStr = "127.0.0.1";
        // The session value is sent as the sessionid header, which the first test checks as "77".
        device.session = "77";
        TransportLayer transport = device.getTransportLayer(Device.CMD_TP);
        assertTrue(transport instanceof HttpTransportLayer);
        TransportConfig config = transport.getConfig();
        config.port = port;
        transport.applyConfig(config);
        return device;
    }

    @Test
    public void commandReachesTheCameraAndItsReplyTheDevice() throws Exception {
        reply = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                + "<Function>\n<Cmd>3012</Cmd>\n<Status>0</Status>\n<String>NVT_V2.4</String>\n</Function>\n";
        Device device = deviceAt(1, server.getAddress().getPort());

        ApiResponse rsp = ApiCaller.send(device, AbsApi.DEV_GET_VERSION);

        // An api type 1 version query becomes cmd 3012 with custom=1 in the query string, matching
        // the Cmd element of the reply.
        assertEquals("/?custom=1&cmd=3012", requestUri);
        assertEquals("77", sessionHeader);
        assertTrue(rsp.isSuccess());
        assertEquals("NVT_V2.4", device.version);
    }

    @Test
    public void errorStatusReachesTheCallerAsItsCode() throws Exception {
        status = 500;
        reply = "<html>Internal Server Error</html>";
        Device device = deviceAt(1, server.getAddress().getPort());
        // A preset version shows that a 500 reply leaves the device untouched.
        device.version = "old";

        ApiResponse rsp = ApiCaller.send(device, AbsApi.DEV_GET_VERSION);

        assertEquals(500, rsp.code);
        assertFalse(rsp.isSuccess());
        assertEquals("old", device.version);
    }

    @Test
    public void refusedConnectionIsNoReply() throws Exception {
        int closedPort;
        // Binding to port 0 and then closing the socket yields a port that was just free, so the
        // connection attempt is refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Device device = deviceAt(1, closedPort);

        ApiResponse rsp = ApiCaller.send(device, AbsApi.DEV_GET_VERSION);

        assertEquals(ApiCaller.ERROR_NO_REPLY, rsp.code);
        assertFalse(rsp.isSuccess());
    }

    @Test
    public void hisiliconListQueryKeepsItsSeparators() throws Exception {
        reply = "var count=\"1\";\r\n";
        Device device = deviceAt(3, server.getAddress().getPort());
        JSONObject args = new JSONObject();
        args.put("folder", "norm");
        args.put("start", "0");
        // end is an int while the others are strings; the query shows it written as 11 all the
        // same.
        args.put("end", 11);

        ApiResponse rsp = ApiCaller.sendWithArgs(device, AbsApi.Album_Playback_FileList, args);

        assertTrue(rsp.isSuccess());
        // Only the path before '?' is compared; the query is checked raw below, since getRawQuery
        // does not decode it.
        assertEquals("/cgi-bin/hisnet/getdirfilelist.cgi", requestUri.substring(0, requestUri.indexOf('?')));
        // the CGI splits its arguments on the raw '&' and '='
        assertEquals("&-dir=norm&-start=0&-end=11", rawQuery);
    }
}
