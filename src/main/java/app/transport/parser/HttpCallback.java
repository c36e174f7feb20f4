package app.transport.parser;

import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a device's HTTP reply into an ApiResponse. Each device family has its own reply format and
 * so its own subclass. A reply whose HTTP status is not 200 gets that status as its code.
 */
public abstract class HttpCallback {
    public static final int HTTP_OK = 200;

    /**
     * Code of a 200 reply that is not in the expected format.
     */
    public static final int PARSE_ERROR = -1;

    /**
     * Parses body, the text of a reply with HTTP status httpCode.
     */
    public abstract ApiResponse parse(String body, int httpCode);

    /**
     * Reads the reply (UTF-8; null for none) and parses it.
     */
    public ApiResponse parse(InputStream in, int httpCode) throws IOException {
        String body = "";
        if (in != null) {
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        return parse(body, httpCode);
    }

    /**
     * The "key=value" lines of a CGI text reply. Keys are lowercased when lowerKeys is set; other
     * lines are skipped.
     */
    protected static Map<String, String> parseKeyValues(String body, boolean lowerKeys) {
        Map<String, String> values = new HashMap<>();
        if (body == null) {
            return values;
        }
        for (String line : body.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            if (lowerKeys) {
                key = key.toLowerCase();
            }
            values.put(key, line.substring(eq + 1).trim());
        }
        return values;
    }

    /**
     * A JSON reply. With objectRequired, a 200 reply that is not a JSON object gets PARSE_ERROR;
     * without it, such a reply succeeds with json null.
     */
    protected static ApiJsonResponse parseJson(String body, int httpCode, boolean objectRequired) {
        ApiJsonResponse response = new ApiJsonResponse();
        response.body = body;
        if (httpCode != HTTP_OK) {
            response.code = httpCode;
            return response;
        }
        try {
            Object value = new JSONTokener(body).nextValue();
            if (value instanceof JSONObject) {
                response.json = (JSONObject) value;
            }
        } catch (JSONException ignored) {
        }
        if (response.json == null && objectRequired) {
            response.code = PARSE_ERROR;
        }
        return response;
    }
}
