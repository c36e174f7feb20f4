package w5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call from a page script to the app: a JSON object naming the action and carrying its
 * parameters, e.g. {"action":"ACTIVATE_THIRD_APP","params":{"package":"..."}}.
 */
public class JsRequest {
    public final String action;
    public final JSONObject params;

    public JsRequest(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        this.action = obj.optString("action", "");
        JSONObject p = obj.optJSONObject("params");
        this.params = p == null ? new JSONObject() : p;
    }

    public boolean isAction(String name) {
        return name.equals(action);
    }

    public String getParam(String key) {
        return params.optString(key, "");
    }

    /**
     * The reply handed back to the page script: {"code":code} plus "data" when given.
     */
    public static String reply(int code, JSONObject data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            if (data != null) {
                ret.put("data", data);
            }
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
        return ret.toString();
    }
}
