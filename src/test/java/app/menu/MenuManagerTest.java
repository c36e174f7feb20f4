package app.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.api.ApiCaller;
import app.api.ApiManager;
import app.camera.commands.CameraCommandTable;
import app.camera.mstar.DeviceModelDetector;

/**
 * The MStar command table the detector gives a device (DeviceModelDetector.resolveCommandSet, as
 * SocCameraDetector.createApiSender calls it), looked up the way ApiCaller does: through the api
 * handler ApiManager hands out for the api's category and the device's api type.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {

    private AppMode savedMode;
    private int savedMenuStatus;
    private String savedCachePath;
    private HttpServer server;

    @Before
    public void setUp() {
        savedMode = DalterexSDK.appMode;
        savedMenuStatus = DeviceModelDetector.mstarXmlMenuStatus;
        savedCachePath = StorageMgr.TEMP_CACHE_FILE_PATH;
    }

    @After
    public void tearDown() {
        DalterexSDK.appMode = savedMode;
        DeviceModelDetector.mstarXmlMenuStatus = savedMenuStatus;
        StorageMgr.TEMP_CACHE_FILE_PATH = savedCachePath;
        if (server != null) {
            server.stop(0);
        }
    }

    private static String commandFor(Device device, AbsApi api) {
        return ApiManager.getInstance().getHandler(api.category, device.devApiType).buildCommand(api, device);
    }

    @Test
    public void gomotoplusTableForAnM600() {
        DalterexSDK.appMode = AppMode.gomotoplus;
        // the camera answered Camera.Menu.menuXML=OFF: the built-in table is used
        DeviceModelDetector.mstarXmlMenuStatus = DeviceModelDetector.DISABLE_XML_MENU;
        Device device = new Device();
        device.devType = 2;
        device.devApiType = 2;
        device.model = "M600";
        device.brand = "DLX";

        device.cmdMap = DeviceModelDetector.resolveCommandSet(device);

        assertTrue(device.cmdMap instanceof CameraCommandTable);
        // the M600 series entry replaces the base one
        assertEquals("set&property=ScreenSaver&value=", commandFor(device, AbsApi.Config_Device_ScreenLight));
        assertEquals("get&property=Camera.Menu.BatteryLevel", commandFor(device, AbsApi.DEV_GET_BATTERY_STATUS));
        assertEquals("dir&property=Video&format=all", commandFor(device, AbsApi.Album_Video_FileList));
        // an api the table leaves out goes by the api's own MStar command
        assertEquals("set&property=UserDisconnect&value=", commandFor(device, AbsApi.Basic_User_Disconnect));
        // the M600 has no resolution setting
        assertEquals("", commandFor(device, AbsApi.Config_Video_RecordResolution));

        // an empty entry is a command the device lacks: nothing is sent
        ApiResponse rsp = ApiCaller.send(device, AbsApi.Config_PHONE_SYNC_DATE);
        assertEquals(ApiCaller.ERROR_NOT_SUPPORTED, rsp.code);
    }

    @Test
    public void menuFileFromTheCameraReplacesTheBuiltInSettings() throws Exception {
        String menu = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n"
                + "<livePath>rtsp://127.0.0.1/liveRTSP/av4</livePath>\n"
                + "<menu id=\"Camera.Menu.VideoRes\" title=\"video resolution\">\n"
                + "<item id=\"1440P30\">2560x1440 30fps</item>\n<item id=\"1080P30\">1920x1080 30fps</item>\n</menu>\n"
                + "<menu id=\"Camera.Menu.SoundRecord\" title=\"sound record\">\n"
                + "<item id=\"ON\">On</item>\n<item id=\"OFF\">Off</item>\n</menu>\n"
                + "<menu id=\"Camera.Menu.SWVer\" title=\"version\"/>\n"
                + "</camera>\n";
        byte[] body = menu.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/cammenu.xml", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        StorageMgr.TEMP_CACHE_FILE_PATH = new File(RuntimeEnvironment.getApplication().getCacheDir(), "menu") + "/";

        DalterexSDK.appMode = AppMode.gomotoplus;
        // the camera answered Camera.Menu.menuXML=ON: its menu file defines the settings
        DeviceModelDetector.mstarXmlMenuStatus = DeviceModelDetector.ENABLE_XML_MENU;
        Device device = new Device();
        device.devType = 2;
        device.devApiType = 2;
        device.model = "M600";
        // the menu url is http://<device address>/cammenu.xml
        device.ipAddrStr = "127.0.0.1:" + server.getAddress().getPort();

        device.cmdMap = DeviceModelDetector.resolveCommandSet(device);

        assertEquals("rtsp://127.0.0.1/liveRTSP/av4", device.streamLiveUrl);
        assertEquals("set&property=Camera.Menu.VideoRes&value=", commandFor(device, AbsApi.Config_Video_RecordResolution));
        CommandEntry resolution = device.cmdMap.getCommands().get(AbsApi.Config_Video_RecordResolution.name());
        assertArrayEquals(new String[]{"1440P30", "1080P30"}, resolution.options);
        assertArrayEquals(new String[]{"2560x1440 30fps", "1920x1080 30fps"}, resolution.labels);
        // an ON/OFF menu is put OFF first
        assertArrayEquals(new String[]{"OFF", "ON"}, device.cmdMap.getCommands().get(AbsApi.Config_Voice_Microphone.name()).options);
        assertEquals("get&property=Camera.Menu.SoundRecord", commandFor(device, AbsApi.Config_QUERY_Voice_Microphone));
        // the version query follows the file's version menu
        assertEquals("get&property=Camera.Menu.SWVer", commandFor(device, AbsApi.DEV_GET_VERSION));
        // a setting the file leaves out is not offered from the built-in table
        assertNull(device.cmdMap.getCommands().get(AbsApi.Config_Video_FileDuration.name()));
    }
}
