/*
 * Serves a player's requests over loopback by relaying them to one fixed upstream url. start binds
 * the socket and runs an accept thread, which hands each connection to its own thread running
 * serve. serve reads the request headers and keeps only Range, then rebuilds the upstream status
 * line and headers for the player. It then copies the body to the player and, for one request at a
 * time, to a temporary file that becomes the cache when complete. The running flag is shared by
 * every thread: stop clears it and closes the socket, which ends the accept loop and makes body
 * copies stop at their next chunk.
 */
package proxy;

import android.os.Bundle;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.libs.player.EventHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bytes.Logger;
import app.util.StringUtils;
import callbacks.PlayerCallbacks;
import app.net.AddressUtil;

/**
 * A local HTTP proxy for playing one network video: the player asks
 * http://127.0.0.1:port/&lt;url&gt;, the proxy fetches url (passing on Range) and streams it back.
 * With caching on, a request from the start that reads the whole body leaves it in
 * StorageMgr.TEMP_CACHE_FILE_PATH + StringUtils.getCacheName(url); then the cache listener and
 * the play url listener are told. A failed fetch is reported as event 4097.
 */
public class LocalProxyServer {
    private static final String TAG = "LocalProxyServer";
    private final String sourceUrl;
    private final PlayerCallbacks.CacheReadyListener cacheListener;
    private PlayerCallbacks.PlayUrlListener playUrlListener;
    private ServerSocket server;
    /**
     * Read by the accept thread and every client thread, hence volatile.
     */
    private volatile boolean running = false;
    private boolean cacheEnabled = true;
    /**
     * Stays 0 until a start succeeds; notifyFailed builds the player's url from it.
     */
    private int port;
    /** one request at a time writes the cache file */
    private final AtomicBoolean cacheWriting = new AtomicBoolean(false);

    public LocalProxyServer(String url, PlayerCallbacks.CacheReadyListener listener) {
        sourceUrl = url;
        cacheListener = listener;
    }

    public void setPlayUrlListener(PlayerCallbacks.PlayUrlListener listener) {
        playUrlListener = listener;
    }

    public int getPort() {
        return port;
    }

    /** Starts listening on a free local port; cache says whether the video is kept in a file. */
    public synchronized void start(boolean cache) {
        cacheEnabled = cache;
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Logger.error(TAG, e);
            return;
        }
        port = server.getLocalPort();
        running = true;
        // Captured in a local so the accept thread keeps its socket after stop sets the field to
        // null.
        final ServerSocket s = server;
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    // Closing the socket in stop makes accept throw, which breaks the loop. A
                    // separate thread per connection keeps one slow request from blocking the
                    // next.
                    final Socket client = s.accept();
                    new Thread(() -> serve(client), "proxy_client").start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "proxy_server");
        t.start();
    }

    public synchronized void stop() {
        // Cleared before closing, so copy loops see it while their sockets are being torn down; a
        // second stop does nothing because server is then null.
        running = false;
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    private void serve(Socket client) {
        HttpURLConnection conn = null;
        try {
            // ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // Reads header lines up to the blank line that ends them, matching Range
            // case-insensitively. The method and path of the request line are not looked at: every
            // request fetches sourceUrl.
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            conn = (HttpURLConnection) new URL(AddressUtil.route(sourceUrl)).openConnection();
            // 10 s to connect and 15 s between reads before the fetch fails as an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }
            int code = conn.getResponseCode();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " "
                    + (conn.getResponseMessage() == null ? "" : conn.getResponseMessage()) + "\r\n");
            // The null key holds the upstream status line, already rebuilt above.
            // Transfer-Encoding is dropped because HttpURLConnection hands over the decoded body.
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() == null || h.getKey().equalsIgnoreCase("Connection")
                        || h.getKey().equalsIgnoreCase("Transfer-Encoding")) {
                    continue;
                }
                for (String v : h.getValue()) {
                    head.append(h.getKey()).append(": ").append(v).append("\r\n");
                }
            }
            // With the connection closed after the body, a response without Content-Length still
            // ends cleanly for the player.
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            // An error status is passed on with headers only and no body, and is reported as a
            // failure.
            if (code >= 400) {
                out.flush();
                notifyFailed();
                return;
            }
            // Only a request from byte 0 may cache: no Range, or exactly "bytes=0-" with optional
            // trailing spaces. "bytes=0-999" or "bytes=100-" stream without caching.
            boolean fromStart = range == null || range.matches("bytes=0-\\s*");
            // If another request is already writing, compareAndSet fails and this one streams
            // without caching.
            boolean caching = cacheEnabled && fromStart && StorageMgr.TEMP_CACHE_FILE_PATH != null
                    && cacheWriting.compareAndSet(false, true);
            File cacheFile = caching ? new File(StorageMgr.TEMP_CACHE_FILE_PATH
                    + StringUtils.getCacheName(sourceUrl)) : null;
            // The body goes to a .part file first, so an incomplete download never sits under the
            // cache name.
            File partFile = caching ? new File(cacheFile.getAbsolutePath() + ".part") : null;
            FileOutputStream cacheOut;
            try {
                cacheOut = caching ? new FileOutputStream(partFile) : null;
            } catch (IOException e) {
                // Frees the writer flag when the file can't be opened; otherwise no later request
                // could cache.
                cacheWriting.set(false);
                throw e;
            }
            // -1 when the upstream gives no length.
            long length = conn.getContentLengthLong();
            long total = 0;
            boolean clientGone = false;
            try (InputStream body = conn.getInputStream()) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while (running && (n = body.read(buf)) != -1) {
                    if (cacheOut != null) {
                        cacheOut.write(buf, 0, n);
                    }
                    total += n;
                    // A failed write means the player stopped reading. With a cache file open the
                    // download continues so the file can be completed; otherwise the loop ends.
                    if (!clientGone) {
                        try {
                            out.write(buf, 0, n);
                        } catch (IOException e) {
                            // the player stopped reading; keep filling the cache
                            clientGone = true;
                            if (cacheOut == null) {
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read or file-write failure drops the partial file and frees the flag; cacheOut
                // is set to null so finally doesn't close it a second time.
                if (caching) {
                    cacheOut.close();
                    partFile.delete();
                    cacheWriting.set(false);
                    cacheOut = null;
                }
                throw e;
            } finally {
                if (cacheOut != null) {
                    cacheOut.close();
                }
            }
            if (caching) {
                cacheWriting.set(false);
                // Complete means still running, and either the byte count equals Content-Length or
                // the length was unknown. For example, length 1,000,000 with 999,000 read deletes
                // the part file. Listeners are told only after the rename succeeds.
                if (running && (length < 0 || total == length) && partFile.renameTo(cacheFile)) {
                    if (cacheListener != null) {
                        cacheListener.onCacheReady();
                    }
                    if (playUrlListener != null) {
                        playUrlListener.onPlayUrlReady(sourceUrl, cacheFile.getAbsolutePath(), true);
                    }
                } else {
                    partFile.delete();
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "proxy failed for " + sourceUrl + ": " + e.getMessage());
            // After stop, errors caused by the closing sockets are not reported as playback
            // failures.
            if (running) {
                notifyFailed();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void notifyFailed() {
        Bundle b = new Bundle();
        // the url the player was given, so its view knows the failure is its own
        b.putString("PARAM_KEY_1", "http://127.0.0.1:" + port + "/" + sourceUrl);
        // Event 4097 carries the proxy url under PARAM_KEY_1.
        EventHandler.getInstance().callback(4097, b);
    }
}
