/*
 * Turns a message pushed by the camera into a handler call. The bytes are parsed as one JSON
 * object and wrapped in an ApiJsonResponse with code 0 for the bound device. The message is then
 * routed by its "eventid" field, through HisiMailMsg, to the handler that ApiManager returns for
 * the event's API and the device's API type. Any exception in parsing or dispatch is swallowed, so
 * a message that cannot be handled is dropped without a report.
 */
package app.camera.device;

import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiJsonResponse;

import app.api.ApiManager;
import app.bytes.Logger;
import app.socket.SocketDataCallback;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HisiMailDataPhraser implements SocketDataCallback {

    public Device device;

    public HisiMailDataPhraser(Device dev) {
        device = dev;
    }
    @Override
    public void onDataReceived(byte[] data, int len) {
        // Only the first len bytes are decoded, using the platform default charset.
        String dataStr = new String(data, 0 , len);
        Logger.w("HisiSocketMailDataPhraser", dataStr + "\n------------mail---------------\n" + dataStr);

        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(dataStr).nextValue();
            if(jsonObject.equals(JSONObject.NULL)){
                return;
            }

            ApiJsonResponse response = new ApiJsonResponse();
            response.code = 0;
            response.json = jsonObject;
            response.device = this.device;

            HisiMailMsg event = HisiMailMsg.fromEventId(jsonObject.optString("eventid"));

            ApiManager.getInstance().getHandler(event.api, response.device.devApiType)
                    .handle((Device) response.device, event, jsonObject);
        } catch (Exception e) {
            // 忽略无法处理的消息
        }
    }

    @Override
    public void onError(int code) {

    }
}
