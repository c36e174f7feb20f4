/*
 * Turns raw bytes from the device's push socket into parsed XML replies and hands each one to the
 * API handler registered for its message. Bytes are buffered until a closing Function tag arrives,
 * and each complete block is parsed with status 200. The command number decides which fields go
 * into a JSON payload and which value becomes the response code. NvtMailMsg maps that code to a
 * message, and the message's handler is looked up by API key and device API type.
 */
package app.nvt;

import android.annotation.SuppressLint;

import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.XmlResponse;

import app.api.ApiManager;
import app.bytes.Logger;
import app.socket.SocketDataCallback;
import app.transport.parser.apitype1.MenuXmlParser;

import org.json.JSONObject;

/**
 * NVT摄像头监听指令消息分发处理类
 */

public class NvtMailDataPhraser implements SocketDataCallback {
	public static final int HTTP_OK = 200;
	public Device device;
	public MenuXmlParser parser ;
	private static final String END_TAG = "</Function>";
	/**
	 * Holds the bytes received after the last complete reply; it persists across calls and has no
	 * locking, so a single reader thread must feed it.
	 */
	private final StringBuilder pending = new StringBuilder();
	public NvtMailDataPhraser(Device device){
		this.device = device;
		parser = new MenuXmlParser();
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onDataReceived(byte[] bs, int len) {
		// A reply may come in pieces, and one read may hold several: each whole <Function> reply
		// is parsed on its own.
		pending.append(new String(bs, 0, len));
		int end;
		while ((end = pending.indexOf(END_TAG)) >= 0) {
			String xmlString = pending.substring(0, end + END_TAG.length()).trim();
			// The consumed reply is removed so the loop can find the next tag, and any trailing
			// partial data stays for the next call.
			pending.delete(0, end + END_TAG.length());
			try {
				XmlResponse parsed = (XmlResponse) parser.parse(xmlString, HTTP_OK);
				parsed.device = device;
				long cmd = NvtUtils.getCmd(parsed);
				JSONObject object = null;
				// For commands 8002, 8003, 8004 and 8007, the command number itself becomes the
				// code and the payload carries the GPS string or status; all other commands use
				// the reply's status as the code and leave the payload null.
				if(cmd == 8002){ //GPS 信息
					parsed.code = (int)cmd;
					object = new JSONObject();
					object.put("gnrmc",NvtUtils.getElementText(parsed, "String"));
				}else if(cmd == 8003){
					parsed.code = (int)cmd;
					object = new JSONObject();
					object.put("status", NvtUtils.getStatusInt(parsed));
				}else if (cmd == 8004) {
					parsed.code = (int)cmd;
					object = new JSONObject();
					object.put("status", NvtUtils.getStatusInt(parsed));
				}else if ( cmd ==8007) {
					parsed.code = (int)cmd;
					object = new JSONObject();
					object.put("status", NvtUtils.getStatus(parsed));
				}else if( cmd == 3020){
					parsed.code = (int)NvtUtils.getStatusInt(parsed);
				}else {
					parsed.code = NvtUtils.getStatusInt(parsed);
				}
				// Codes with no matching message are dropped without logging.
				final NvtMailMsg mailMsg = NvtMailMsg.fromCode(parsed.code);
				if(mailMsg!= null){
					mailMsg.response = parsed;
					//Auto mail data to CMD listener
					ApiManager.getInstance().getApiHandler(mailMsg.apiKey, parsed.device.devApiType)
							.onMailReceived((Device) parsed.device, mailMsg, object);

				}
			} catch (Exception e) {
				// A failure in one reply is logged and the loop goes on with the remaining
				// buffered data.
				Logger.logException("NvtSocketMailDataPhraser", e);
			}
		}
	}
	
	/**
	 * Socket errors are not handled here; the socket handler reports the end of the connection
	 * through its own listener.
	 */
	@Override
	public void onError(int ercode) {

	}
}
