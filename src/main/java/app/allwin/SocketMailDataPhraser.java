/*
 * Turns raw socket messages from the camera into dispatched events. Each received chunk is decoded
 * as text and parsed as a JSON response with a fixed 200 status. Its event number is mapped to a
 * mail message type and passed to the handler ApiManager returns for that type and the device's
 * API type. Chunks without JSON or with an unknown event are dropped, and any exception is logged
 * rather than passed to the caller.
 */
package app.allwin;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiJsonResponse;

import app.bytes.Logger;

import app.transport.parser.apitype6.ApiType6ResponseParser;
import app.socket.SocketDataCallback;
import app.api.ApiManager;

import org.json.JSONObject;

public class SocketMailDataPhraser implements SocketDataCallback {
	public static final int HTTP_OK = 200;
	public ApiType6ResponseParser parser;
	public Device device;

	public SocketMailDataPhraser(Device device) {
		super();
		this.device = device;
		parser = new ApiType6ResponseParser();
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onDataReceived(byte[] data, int len) {
		try {
			// Only the first len bytes are decoded, using the platform default charset.
			String json = new String(data, 0, len);
			Log.v("NvtSocketMailDataPhraser", "------------mail---------------\n" + json);
			// A fixed HTTP_OK status is passed because this data arrives over a socket rather than
			// as an HTTP reply.
			ApiJsonResponse jsonResp = (ApiJsonResponse) parser.parse(json, HTTP_OK);
			jsonResp.device = device;
			JSONObject m = jsonResp.json;
			if (m == null) {
				return;
			}
			AllWinMailMsg t = AllWinMailMsg.fromEvent(m.getInt("event"));
			if (t != null) {
				ApiManager.getInstance().getHandler(t.type, jsonResp.device.devApiType).handleMail((Device) jsonResp.device, t, m);
			}
		} catch (Exception e) {
			Logger.error("NvtSocketMailDataPhraser", e);
		}
	}

	@Override
	public void onError(int err) {
	}

}
