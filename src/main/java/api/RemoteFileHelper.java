/*
 * Builds a server reply from an HTTP code and body, then turns the body's "data" value into a list
 * of objects of the asked class. An array gives one object for each element that is a JSON object;
 * other elements are skipped. A single object gives a one-entry list. With a blank body, or when
 * "data" is missing or of another kind, data stays null. read fills each new object from the JSON
 * keys that match its public, writable fields.
 */
package api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A reply of the app's server: the HTTP code and the entries of the JSON body's "data" (an array,
 * or a single object), each read into a new object of the asked class by its public fields.
 */
public class RemoteFileHelper {

    public int code;

    public String body;

    /**
     * The entries read, or null when the body held no data.
     */
    public Object data;

    public static <T> RemoteFileHelper parse(int code, String body, Class<T> clazz) throws Exception {
        RemoteFileHelper response = new RemoteFileHelper();
        response.code = code;
        response.body = body;
        // A blank body is not parsed at all, so code and body are still set even though the reply
        // has no JSON.
        if (body == null || body.trim().isEmpty()) {
            return response;
        }
        // A body that is not a JSON object throws JSONException out of parse.
        JSONObject json = new JSONObject(body);
        Object data = json.opt("data");
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(read(item, clazz));
                }
            }
            response.data = list;
        } else if (data instanceof JSONObject) {
            List<T> list = new ArrayList<>();
            list.add(read((JSONObject) data, clazz));
            response.data = list;
        }
        return response;
    }

    private static <T> T read(JSONObject item, Class<T> clazz) throws Exception {
        // clazz needs a no-argument constructor that can be called from here, or newInstance
        // throws.
        T obj = clazz.getDeclaredConstructor().newInstance();
        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field;
            try {
                // getField sees only public fields, including inherited ones; a key with no such
                // field is ignored.
                field = clazz.getField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            // Static or final fields are skipped, so a constant of the class is never overwritten.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(obj, item.optString(key));
            } else if (type == int.class || type == Integer.class) {
                field.set(obj, item.optInt(key));
            } else if (type == long.class || type == Long.class) {
                field.set(obj, item.optLong(key));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(obj, item.optBoolean(key));
            } else if (type == double.class || type == Double.class) {
                field.set(obj, item.optDouble(key));
            }
        }
        return obj;
    }
}
