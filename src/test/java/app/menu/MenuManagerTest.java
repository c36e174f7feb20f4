package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Before
    public void setUp() {
        savedMode = DalterexSDK.appMode;
        savedMenuStatus = DeviceModelDetector.mstarXmlMenuStatus;
    }

    @After
    public void tearDown() {
        DalterexSDK.appMode = savedMode;
        DeviceModelDetector.mstarXmlMenuStatus = savedMenuStatus;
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
}
