package app.transport.parser.apitype3;

import com.dalterex.libs.transport.model.ApiJsonResponse;

import app.transport.parser.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * HiSilicon CGI replies (/cgi-bin/hisnet/*.cgi): lines of the form var key="value"; which go into
 * values with the key as written.
 */
public class ApiType3ResponseParser extends HttpCallback {

    @Override
    public ApiJsonResponse parse(String body, int httpCode) {
        ApiJsonResponse response = new ApiJsonResponse();
        response.body = body;
        if (httpCode != HTTP_OK) {
            response.code = httpCode;
            return response;
        }
        Map<String, String> values = new HashMap<>();
        for (String line : body.split("\r?\n")) {
            String item = line.trim();
            if (item.startsWith("var ")) {
                item = item.substring(4).trim();
            }
            if (item.endsWith(";")) {
                item = item.substring(0, item.length() - 1);
            }
            int eq = item.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = item.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            values.put(item.substring(0, eq).trim(), value);
        }
        response.values = values;
        return response;
    }
}
