/*
 * Sends API commands over HTTP. applyConfig builds the base URL from protocol, host and an
 * optional port. request turns each ApiRequest into a GET or POST against that URL, picks timeouts
 * and session headers by command, and hands the status code and body text to a parser chosen and
 * cached per device API type. applyConfig must run before request or downloadFile, since both read
 * baseUrl and request also reads config.pathPrefix. Any failure inside request is logged and
 * yields a null response instead of an exception.
 */
package app.transport.http;

import android.util.SparseArray;

import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.HttpApiRequest;
import com.dalterex.libs.transport.model.TransportConfig;
import com.dalterex.libs.transport.model.TransportInfo;

import app.bytes.Logger;
import app.download.Downloader;
import download.DownloadListener;
import app.error.ClientException;
import app.error.CodedException;
import app.transport.TransportLayer;
import app.transport.constant.HttpMethod;
import app.transport.parser.DefaultResponseParser;
import app.transport.parser.HttpCallback;
import app.transport.parser.apitype1.MenuXmlParser;
import app.transport.parser.apitype2.ApiType2ResponseParser;
import app.transport.parser.apitype3.ApiType3ResponseParser;
import app.transport.parser.apitype5.ApiType5ResponseParser;
import app.transport.parser.apitype6.ApiType6ResponseParser;
import app.transport.parser.apitype9.ApiType10ResponseParser;
import app.transport.parser.apitype9.ApiType9ResponseParser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * http 方式传输层实现 
 */
public class HttpTransportLayer implements TransportLayer {

    /**
     * Commands whose responses are kept out of the verbose log, matched by exact string in
     * isIgnoredCommand.
     */
    public final ArrayList<String> ignoredCommands = new ArrayList<>();

    public String baseUrl = null;

    /**
     * Parsers keyed by device API type, filled lazily by apiHandlers(int) and reused for later
     * requests.
     */
    public SparseArray<HttpCallback> apiHandlers = new SparseArray<HttpCallback>(3);

    public TransportInfo config;

    /**
     * This command is addressed as "/?query_devinfo" right after the base URL instead of under
     * config.pathPrefix.
     */
    public final String devInfoCommand = "query_devinfo";

    /**
     * Compared with the command in isSessionRequest; its value equals the other literal tested
     * there, so both tests match the same command.
     */
    public final String sessionIdHeader = "API_RequestSessionID";

    public final String sessionParams = "custom=1&cmd=3023";

    public Downloader downloader;

    /**
     * When true, request URL-encodes req.params before it is used for both GET and POST.
     */
    public boolean encodeParams = true;

    public HttpTransportLayer() {
    }

    @Override
    public void applyConfig(TransportConfig config)
            throws ClientException {
        // Any config type other than TransportInfo is rejected before any field changes.
        if (!(config instanceof TransportInfo)) {
            throw new ClientException("config is not right.");
        }
        this.config = (TransportInfo) config;
        StringBuilder urls = new StringBuilder();
        urls.append(this.config.protocol).append("://").append(this.config.host);

        if (this.config.port > 0) {
            urls.append(":");
            urls.append(this.config.port);
        }
        baseUrl = urls.toString();
        Logger.info("HttpTransportLayer", "base url:" + baseUrl);
    }

    @Override
    public TransportConfig getConfig() {
        return config;
    }

    /**
     * 命令发送者－－－－　由　这里实现　http请求
     */
    @Override
    public ApiResponse request(ApiRequest req) {

        HttpRequest rfh = null;
        ApiResponse response = null;
        String cmd = req.cmd;
        try {
            String cmdUrl;
            // E.g. command "query_devinfo" gives baseUrl + "/?query_devinfo", and command "x" with
            // pathPrefix "/api/" gives baseUrl + "/api/x".
            if (devInfoCommand.equals(cmd)) {
                cmdUrl = new StringBuilder().append("/?").append(req.cmd)
                        .toString();
            } else {
                cmdUrl = new StringBuilder().append(config.pathPrefix)
                        .append(req.cmd).toString();
            }

            // 命令
            String url = buildUrl(cmdUrl);

            if (encodeParams) {
                // The encoded string is written back into the caller's request object, e.g.
                // "a=1&b=2" becomes "a%3D1%26b%3D2".
                req.params = URLEncoder.encode(req.params,"UTF-8");
            }

            // The cast requires an HttpApiRequest; any other type throws ClassCastException, which
            // the outer catch turns into a null result. For GET, params are appended to the URL
            // with no separator added.
            if (((HttpApiRequest) req).method == HttpMethod.HTTP_METHOD_GET) {
                String fullUrl = url + req.params;
                Logger.verbose("HttpTransportLayer", "[HTTP SEND]\n\t full url:"
                        + fullUrl);
                rfh = HttpRequest.get(fullUrl);
            } else {
                Logger.verbose("HttpTransportLayer", "[HTTP SEND]\n\t url:" + url
                        + "\n\t[params]:" + req.params);
                rfh = HttpRequest.post(url);
            }

            // Timeouts are 5 s connect and read for the short-timeout command, 10 s connect and
            // 100 s read for the long-poll command, and 10 s each for all other commands.
            if (isShortTimeout(cmd)) {
                rfh.connectTimeout(5000);
                rfh.readTimeout(5000);
            } else {
                if (isLongPollCommand(cmd)) {
                    rfh.connectTimeout(10000);
                    rfh.readTimeout(100000);
                } else {
                    // 连接超时时间 10秒，
                    rfh.connectTimeout(10000);
                    // 读取超时，10秒
                    rfh.readTimeout(10000);
                }
            }

            // 设置请求头
            boolean isSessionRequest = isSessionRequest(cmd);
            // The session request sends an empty session id and cookie. Every other command sends
            // req.device.session as both the sessionid header and the SessionID cookie.
            if (isSessionRequest) {
                rfh.header("sessionid", "");
                rfh.header("Cookie", "SessionID=");
            } else {
                rfh.header("sessionid", req.device.session);
                rfh.header("Cookie", "SessionID=" + req.device.session);
            }

            // Asks the server to close the connection after this response.
            rfh.header("connection", "close");

            // 发送请求体
            try {
                // The body is written only for POST. A failure while writing it is swallowed, and
                // the code still goes on to read the status and body.
                if (((HttpApiRequest) req).method == HttpMethod.HTTP_METHOD_POST) {
                    rfh.send(req.params);
                }
            } catch (Exception ignored) {
            }

            // 接收响应
            int httpResponseCode = rfh.code();
            // The parser for req.device.devApiType turns this text and the status into the
            // ApiResponse.
            String httpResultContent = rfh.body();

            // 解析响应内容
            response = apiHandlers(
                    req.device.devApiType).parse(
                    httpResultContent, httpResponseCode);

            // The response is logged only for commands not listed in ignoredCommands.
            if (!isIgnoredCommand(cmd)) {
                Logger.verbose("HttpTransportLayer",
                        "[HTTP RSP]\n\t errcode:"
                                + response.code
                                + "\n\t[content]"
                                + response.body
                                + "\n-----------------------------------------");
            }
        } catch (Exception e) {
            Logger.error("HttpTransportLayer", e);
        } finally {
            // Runs on success and on failure; rfh stays null if an exception occurs before the
            // request object is created.
            if (rfh != null) {
                rfh.disconnect();
            }
        }

        // Null when any step above threw.
        return response;
    }

    @Override
    public void downloadFile(String filePath, File dest, DownloadListener l,
            boolean bg) {
        String url = baseUrl + filePath;

        // Created on first download and reused afterwards.
        if (downloader == null) {
            downloader = new Downloader();
        }

        try {
            downloader.download(url, dest, l, bg);
        } catch (IOException e) {
            // The IOException is wrapped in a CodedException and reported together with dest's
            // canonical path. If resolving that path fails, the listener is not called and the
            // original exception is logged.
            if (l != null) {
                try {
                    l.onDownError(
                            new CodedException(e),
                            dest.getCanonicalPath());
                } catch (IOException e1) {
                    Logger.error("HttpTransportLayer", e);
                }
            }
        }
    }

    /**
     * On a cache miss, builds the parser for types 0, 1, 2, 3, 5, 6, 9 or 10. Any other type
     * leaves handler null, and that null is cached and returned, so request's parse call throws
     * and request returns null.
     */
    public final HttpCallback apiHandlers(int apiType) {
        HttpCallback handler = apiHandlers.get(apiType);
        if (handler == null) {

            switch (apiType) {
            case 0:
                handler = new DefaultResponseParser();
                break;
            case 1:
                handler = new MenuXmlParser();
                break;
            case 2:
                handler = new ApiType2ResponseParser();
                break;
            case 3:
                handler = new ApiType3ResponseParser();
                break;
            case 5:
                handler = new ApiType5ResponseParser();
                break;
            case 6:
                handler = new ApiType6ResponseParser();
                break;
            case 9:
                handler = new ApiType9ResponseParser();
                break;
            case 10:
                handler = new ApiType10ResponseParser();
                break;
            }

            apiHandlers.put(apiType, handler);
        }

        return handler;
    }

    /**
     * Plain concatenation with no separator, so cmd must carry its own leading "/" or "?".
     */
    public final String buildUrl(String cmd) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append(cmd);
        return sb.toString();
    }

    /**
     * 部分命令，执行的时候的超时时间短一些
     */
    public final boolean isShortTimeout(String cmd) {
        // Matches the whole command string exactly.
        return "custom=1&cmd=3016".equals(cmd);
    }

    /**
     * Linear scan with exact, case-sensitive matching.
     */
    public final boolean isIgnoredCommand(String cmd) {
        for (String dc : ignoredCommands) {
            if (dc.equals(cmd)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isSessionRequest(String cmd) {
        return "API_RequestSessionID".equals(cmd)
                || sessionIdHeader.equals(cmd);
    }

    /**
     * Only this exact command gets the 100-second read timeout.
     */
    public final boolean isLongPollCommand(String cmd) {
        return "custom=1&cmd=3013".equals(cmd);
    }
}
