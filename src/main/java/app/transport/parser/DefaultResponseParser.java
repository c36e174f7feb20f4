package app.transport.parser;

import com.dalterex.libs.transport.model.ApiResponse;

/**
 * Keeps the reply text as it is; success is a 200 status.
 */
public class DefaultResponseParser extends HttpCallback {

    @Override
    public ApiResponse parse(String body, int httpCode) {
        ApiResponse response = new ApiResponse(httpCode == HTTP_OK ? 0 : httpCode);
        response.body = body;
        return response;
    }
}
