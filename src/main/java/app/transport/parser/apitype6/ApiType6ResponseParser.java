package app.transport.parser.apitype6;

import com.dalterex.libs.transport.model.ApiJsonResponse;

import app.transport.parser.HttpCallback;

/**
 * Allwinner replies (:8082/api/...) and its mail socket messages: a JSON object; anything else is
 * a parse error.
 */
public class ApiType6ResponseParser extends HttpCallback {

    @Override
    public ApiJsonResponse parse(String body, int httpCode) {
        return parseJson(body, httpCode, true);
    }
}
