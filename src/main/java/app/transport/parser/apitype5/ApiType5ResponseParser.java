package app.transport.parser.apitype5;

import com.dalterex.libs.transport.model.ApiResponse;

import app.transport.parser.HttpCallback;

/**
 * Nello replies (/ini.htm?cmd=): ini text whose "key=value" lines go into values.
 */
public class ApiType5ResponseParser extends HttpCallback {

    @Override
    public ApiResponse parse(String body, int httpCode) {
        ApiResponse response = new ApiResponse(httpCode == HTTP_OK ? 0 : httpCode);
        response.body = body;
        if (httpCode == HTTP_OK) {
            response.values = parseKeyValues(body, false);
        }
        return response;
    }
}
