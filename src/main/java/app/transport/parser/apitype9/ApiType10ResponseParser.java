package app.transport.parser.apitype9;

import com.dalterex.libs.transport.model.ApiJsonResponse;

import app.transport.parser.HttpCallback;

/**
 * Device-attribute replies (/app/...): a JSON object; anything else is a parse error.
 */
public class ApiType10ResponseParser extends HttpCallback {

    @Override
    public ApiJsonResponse parse(String body, int httpCode) {
        return parseJson(body, httpCode, true);
    }
}
