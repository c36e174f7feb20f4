package app.transport.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import app.net.AddressUtil;

/**
 * One HTTP request over HttpURLConnection: set it up (timeouts, headers), optionally send a body,
 * then read the status code and the reply.
 */
public class HttpRequest {

    /**
     * Thrown when the url cannot be opened.
     */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(Throwable cause) {
            super(cause);
        }
    }

    public final HttpURLConnection connection;

    public HttpRequest(String url, String method) {
        try {
            connection = (HttpURLConnection) new URL(AddressUtil.route(url)).openConnection();
            connection.setRequestMethod(method);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * A GET request; it becomes a POST once a body is sent.
     */
    public static HttpRequest create(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public HttpRequest connectTimeout(int millis) {
        connection.setConnectTimeout(millis);
        return this;
    }

    public HttpRequest readTimeout(int millis) {
        connection.setReadTimeout(millis);
        return this;
    }

    public HttpRequest header(String name, String value) {
        connection.setRequestProperty(name, value);
        return this;
    }

    public HttpRequest setContentType(String contentType) {
        return header("Content-Type", contentType);
    }

    /**
     * Writes body (UTF-8) as the request body; null sends nothing.
     */
    public HttpRequest send(String body) throws IOException {
        if (body == null) {
            return this;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if ("GET".equals(connection.getRequestMethod())) {
            connection.setRequestMethod("POST");
        }
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
        return this;
    }

    /**
     * The HTTP status code; connects if not yet connected.
     */
    public int code() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * The reply body; for an error status the error body, or null when there is none.
     */
    public InputStream stream() throws IOException {
        if (code() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            return connection.getErrorStream();
        }
        return connection.getInputStream();
    }

    /**
     * The reply body read as UTF-8 text; "" when there is none.
     */
    public String body() throws IOException {
        InputStream in = stream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public void disconnect() {
        connection.disconnect();
    }
}
