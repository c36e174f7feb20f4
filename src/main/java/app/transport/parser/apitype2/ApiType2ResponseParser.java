package app.transport.parser.apitype2;

import com.dalterex.libs.transport.model.ApiErrorResponse;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;

import app.transport.parser.HttpCallback;
import app.transport.parser.apitype1.MenuXmlParser;

/**
 * MStar CGI replies (/cgi-bin/Config.cgi). A text reply starts with a status line and a message
 * line ("0" "OK", kept in message), followed by "Property=value" lines, whose keys are lowercased into values. A
 * non-zero status gives an ApiErrorResponse with that status as code. File lists come as XML and
 * are parsed as such.
 */
public class ApiType2ResponseParser extends HttpCallback {

    public MenuXmlParser xmlParser;

    @Override
    public ApiResponse parse(String body, int httpCode) {
        if (httpCode == HTTP_OK && body != null && body.trim().startsWith("<")) {
            if (xmlParser == null) {
                xmlParser = new MenuXmlParser();
            }
            return xmlParser.parse(body.trim(), httpCode);
        }
        if (httpCode != HTTP_OK) {
            ApiResponse response = new ApiResponse(httpCode);
            response.body = body;
            return response;
        }
        int status = 0;
        String message = null;
        String[] lines = body.trim().split("\r?\n");
        try {
            status = Integer.parseInt(lines[0].trim());
            if (lines.length > 1 && lines[1].indexOf('=') < 0) {
                message = lines[1].trim();
            }
        } catch (NumberFormatException ignored) {
            // no status line: the reply is the values alone
        }
        ApiResponse response = status == 0 ? new ApiJsonResponse() : new ApiErrorResponse(status);
        response.body = body;
        response.message = message;
        response.values = parseKeyValues(body, true);
        return response;
    }
}
