/*
 * Feeds each api type's reply parser a literal body and an HTTP status, then reads the result the
 * way that type's readers do: through NvtUtils, a handler's onResponse with rsp.device set,
 * DeviceMsgHelper or DevType9Router. No network is involved, and each parser is constructed fresh
 * for every call. The failure cases check what each parser returns for truncated, non-JSON or
 * non-200 input, and that readers then leave the device's existing values alone.
 */
package app.transport.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiErrorResponse;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.album.filelist.DeviceMsgHelper;
import app.command.handler.BasicCommandHandler;
import app.handler.EventHandler2;
import app.huiying.DevType9Router;
import app.nvt.NvtUtils;
import app.transport.parser.apitype1.MenuXmlParser;
import app.transport.parser.apitype2.ApiType2ResponseParser;
import app.transport.parser.apitype3.ApiType3ResponseParser;
import app.transport.parser.apitype6.ApiType6ResponseParser;
import app.transport.parser.apitype9.ApiType10ResponseParser;
import app.transport.parser.apitype9.ApiType9ResponseParser;

/**
 * Each family's reply parser on a reply in the family's format, read back the way the family's
 * handlers read it, and the branch each parser takes for a reply that failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * HTTP status handed to parse alongside the body; the failed-status test passes 500 directly
     * instead.
     */
    private static final int OK = 200;

    @Test
    public void nvtXmlReplyReachesTheHandler() {
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                + "<Function>\n<Cmd>3012</Cmd>\n<Status>0</Status>\n<String>NVT_V1.0.3</String>\n</Function>\n";

        ApiResponse rsp = new MenuXmlParser().parse(reply, OK);

        assertTrue(rsp instanceof XmlResponse);
        assertTrue(rsp.isSuccess());
        XmlResponse xml = (XmlResponse) rsp;
        assertEquals(3012L, NvtUtils.getCmd(xml));
        assertEquals(0L, NvtUtils.getStatus(xml));

        Device device = new Device();
        // Handlers find the device to update through the response, so it is attached before
        // onResponse.
        rsp.device = device;
        new EventHandler2().onResponse(AbsApi.DEV_GET_VERSION, rsp);
        assertEquals("NVT_V1.0.3", device.version);
    }

    @Test
    public void nvtReplyThatIsNotXmlIsAParseError() {
        // Truncated XML: the parser still returns an XmlResponse, so the cast below holds, but
        // with PARSE_ERROR and no document.
        ApiResponse rsp = new MenuXmlParser().parse("<Function><Cmd>3012</Cmd><Status>", OK);

        assertEquals(HttpCallback.PARSE_ERROR, rsp.code);
        assertFalse(rsp.isSuccess());
        assertNull(((XmlResponse) rsp).document);
    }

    @Test
    public void mstarCgiTextGivesLowercasedValues() {
        // The first line is the status, 0 here, and the second is the message; only the key=value
        // lines after them land in values, hence a size of 3.
        String reply = "0\nOK\nCamera.Menu.FWVersion=MS_V2.1\nCamera.Menu.SDInfo=READY\n"
                + "Camera.Preview.Source.1.Camid=rear\n";

        ApiResponse rsp = new ApiType2ResponseParser().parse(reply, OK);

        assertTrue(rsp.isSuccess());
        assertEquals("OK", rsp.message);
        // the MStar handlers (DeviceMsgHelper) read the keys lowercased
        assertEquals("MS_V2.1", rsp.values.get("Camera.Menu.FWVersion".toLowerCase()));
        assertEquals("READY", rsp.values.get("Camera.Menu.SDInfo".toLowerCase()));
        assertEquals("rear", rsp.values.get("Camera.Preview.Source.1.Camid".toLowerCase()));
        assertEquals(3, rsp.values.size());

        // a dir listing comes as XML and is read as the album loader reads it
        ApiResponse list = new ApiType2ResponseParser().parse("\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<DCIM>\n<file>\n<name>/SD/Normal/F/FILE240101-120000F.MOV</name>\n<format>MOV</format>\n"
                + "<size>1048576</size>\n<attr>RW</attr>\n<time>2024-01-01 12:00:00</time>\n</file>\n"
                + "<amount>1</amount>\n</DCIM>\n", OK);
        assertTrue(list instanceof XmlResponse);
        // One file element and amount 1 agree, so the count is 1 whichever of them the helper
        // reads.
        assertEquals(1, DeviceMsgHelper.getFileCount(list));
    }

    @Test
    public void mstarNonZeroStatusIsAnErrorReply() {
        // A non-zero first line makes an error reply even with HTTP 200: the code is that number,
        // 709, and the message is the line after it.
        ApiResponse rsp = new ApiType2ResponseParser().parse("709\nInvalid property\n", OK);

        assertTrue(rsp instanceof ApiErrorResponse);
        assertEquals(709, rsp.code);
        assertFalse(rsp.isSuccess());
        assertEquals("Invalid property", rsp.message);
    }

    @Test
    public void hisiliconCgiVarsReachTheHandler() {
        // Each value is a var line ending in CRLF, with the value in quotes.
        String reply = "var sp=\"DLX\";\r\nvar product=\"H6@DLX\";\r\n"
                + "var softversion=\"HI_V3.0.1\";\r\nvar hardversion=\"HW2\";\r\n";

        ApiResponse rsp = new ApiType3ResponseParser().parse(reply, OK);

        assertTrue(rsp.isSuccess());
        Device device = new Device();
        rsp.device = device;
        new BasicCommandHandler().onResponse(AbsApi.Basic_Device_GetBaseinfo, rsp);
        assertEquals("DLX", device.sp);
        // product holds H6@DLX, and the handler keeps only the part before '@' as the model.
        assertEquals("H6", device.model);
        assertEquals("HI_V3.0.1", device.version);
        assertEquals("HW2", device.hardversion);
    }

    @Test
    public void hisiliconFailedStatusCarriesNoValues() {
        // A 500 status yields code 500 and no values map at all, not an empty one, and the handler
        // then changes nothing.
        ApiResponse rsp = new ApiType3ResponseParser().parse("<html>Internal Server Error</html>", 500);

        assertEquals(500, rsp.code);
        assertNull(rsp.values);

        Device device = new Device();
        device.version = "old";
        rsp.device = device;
        new BasicCommandHandler().onResponse(AbsApi.Basic_Device_GetBaseinfo, rsp);
        assertEquals("old", device.version);
    }

    @Test
    public void jsonRepliesReachTheirReaders() {
        ApiResponse baseInfo = new ApiType9ResponseParser().parse("{\"softver\":\"HY_V9.2\",\"model\":\"D9\"}", OK);
        Device device = new Device();
        // readStatus takes the device and the response directly; softver becomes the device
        // version.
        DevType9Router.readStatus(device, baseInfo);
        assertEquals("HY_V9.2", device.version);

        ApiResponse mail = new ApiType6ResponseParser().parse("{\"event\":3,\"value\":\"1\"}", OK);
        assertTrue(mail.isSuccess());
        // The parsed body is exposed as a JSONObject on ApiJsonResponse.json.
        assertEquals(3, ((ApiJsonResponse) mail).json.optInt("event"));

        // The type 10 parser sits in the apitype9 package but accepts only JSON, as the next test
        // shows.
        ApiResponse capability = new ApiType10ResponseParser().parse("{\"value\":\"1011\"}", OK);
        assertTrue(capability.isSuccess());
        assertEquals("1011", ((ApiJsonResponse) capability).json.optString("value"));
    }

    @Test
    public void nonJsonReplyFailsExceptForHuiying() {
        // A plain OK body fails for type 6 with PARSE_ERROR and a null json, even with status 200.
        ApiResponse allwin = new ApiType6ResponseParser().parse("OK", OK);
        assertEquals(HttpCallback.PARSE_ERROR, allwin.code);
        assertNull(((ApiJsonResponse) allwin).json);

        ApiResponse attr = new ApiType10ResponseParser().parse("<html></html>", OK);
        assertEquals(HttpCallback.PARSE_ERROR, attr.code);

        // Huiying keeps a 200 reply that is not JSON a success, with no object to read
        ApiResponse huiying = new ApiType9ResponseParser().parse("OK", OK);
        assertTrue(huiying.isSuccess());
        assertNull(((ApiJsonResponse) huiying).json);
        Device device = new Device();
        device.version = "old";
        DevType9Router.readStatus(device, huiying);
        assertEquals("old", device.version);
    }
}
