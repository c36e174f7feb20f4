package devicecmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiCaller;
import app.api.ApiManager;
import app.nvt.NvtDeviceHelper;

/**
 * The NVT command set the detector gives a device for the app mode (NvtDeviceHelper, as
 * SocCameraDetector.createApiSender calls it), looked up the way ApiCaller does.
 */
@RunWith(RobolectricTestRunner.class)
public class NvtCommandSetTest {

    private AppMode savedMode;

    @Before
    public void setUp() {
        savedMode = DalterexSDK.appMode;
        CameraService.supportCmdSet.clear();
    }

    @After
    public void tearDown() {
        DalterexSDK.appMode = savedMode;
        CameraService.supportCmdSet.clear();
    }

    private static String commandFor(Device device, AbsApi api) {
        return ApiManager.getInstance().getHandler(api.category, device.devApiType).buildCommand(api, device);
    }

    @Test
    public void feichangSetForAnM9PicksTheSupportedCommand() {
        DalterexSDK.appMode = AppMode.feichang;
        Device device = new Device();
        device.devType = 1;
        device.devApiType = 1;
        device.model = "M9";
        // what the camera listed in its answer to Basic_Device_GetSupportCmd
        CameraService.supportCmdSet.add("3041");

        device.cmdMap = NvtDeviceHelper.createForAppMode(device);

        assertTrue(device.cmdMap instanceof NvtCommandSet);
        assertEquals("custom=1&cmd=8052&par=", commandFor(device, AbsApi.Config_Voice_SpeakerLevel));
        // of the alternatives 6015#9968#3041#3040 the one the camera supports is sent
        assertEquals("custom=1&cmd=3041&par=", commandFor(device, AbsApi.Config_Parking_DurationLimit));
        // not in the set: the api's own NVT command
        assertEquals("custom=1&cmd=3012", commandFor(device, AbsApi.DEV_GET_VERSION));

        ApiResponse rsp = ApiCaller.send(device, AbsApi.DEV_GET_BATTERY_VALUE);
        assertEquals(ApiCaller.ERROR_NOT_SUPPORTED, rsp.code);
    }
}
