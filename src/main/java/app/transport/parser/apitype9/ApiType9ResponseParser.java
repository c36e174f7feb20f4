package app.transport.parser.apitype9;

import com.dalterex.libs.transport.model.ApiJsonResponse;

import app.transport.parser.HttpCallback;

/**
 * Huiying replies (/?cmd=NNN): JSON. A 200 reply that is not a JSON object still succeeds, with
 * json null.
 */
public class ApiType9ResponseParser extends HttpCallback {

    @Override
    public ApiJsonResponse parse(String body, int httpCode) {
        return parseJson(body, httpCode, false);
    }
}
