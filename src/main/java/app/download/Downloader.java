/*
 * Downloads an HTTP resource into a local file and reports progress through a DownloadListener.
 * download() opens the connection through openConnection2(), which registers a DownloadTask, and
 * then checks the declared length. It hands buffered streams to transferData(), which reads and
 * writes until end of stream and returns 0, 4097 on a short body, or 4100 when the listener asks
 * to stop. closeConnection() unregisters the task and disconnects, and download() calls it on each
 * exit once the task exists.
 */
package app.download;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.error.CodedException;
import download.DownloadListener;
import app.net.AddressUtil;

public class Downloader {
    public static final int HIGHT_MODE = 1;
    public static final int NORMAL_MODE = 2;

    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 30000;

    public static final long DEFAULT_HTTP_READ_SHLEEP_TIME = 10; /* time is ms */

    public final int connectTimeout = 30000;
    public final int readTimeout = 30000;
    /**
     * The default HIGHT_MODE gives download() 80 KB buffers rather than 8 KB.
     */
    public int bandwidthMode = HIGHT_MODE;
    /**
     * Number of progress steps a full download is divided into; the listener hears only when the
     * step changes. The constructor keeps it between 10 and 500.
     */
    public int     progressScale;
    public boolean throttled;
    /**
     * Milliseconds between progress and interrupt checks in transferData(); the same period also
     * paces throttling.
     */
    public int progressInterval = 100;

    public Downloader() {
        this(false, 100);
    }

    public Downloader(boolean throttled, int progressScale) {
        this.throttled = throttled;

        if (progressScale > 500) { // max = 500
            progressScale = 500;
        }

        if (progressScale < 10) { // min = 10
            progressScale = 10;
        }

        this.progressScale = progressScale;
    }

    /**
     * Unregisters first, then swallows any error from reading the status or disconnecting, so
     * closing never throws into the caller's error handling.
     */
    public final void closeConnection(DownloadTask currentTask) {
        currentTask.unregister();
        try {
            currentTask.connection.getResponseCode();
        } catch (Exception e) {
        }
        try {
            currentTask.connection.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * 传输文件的数据
     * @return 0 完成，4097 下载大小与contentLength不一致，4100 下载被中断
     */
    public final int transferData(DownloadTask currentTask, InputStream bis, OutputStream bos, int contentLength, int bufferSize, File dest, DownloadListener listener) throws IOException {
        byte[] bytes = new byte[bufferSize];
        int allCount = 0;
        int lastProgress = -1;
        int count = 0;
        currentTask.totalLength = contentLength;
        long lastNotifyTime = System.currentTimeMillis();
        while (true) {
            // When throttled, sleeps 10 ms once the notify interval has passed. The notify block
            // below then resets the timer, so roughly one pause happens per interval.
            if (throttled && System.currentTimeMillis() - lastNotifyTime >= progressInterval) {
                // sleep to throttle writing
                try {
                    Thread.sleep(DEFAULT_HTTP_READ_SHLEEP_TIME);
                } catch (Exception e) {
                }
            }
            // 读超时最多重试3次
            int retry = 3;
            // Each SocketTimeoutException uses up one of three attempts and resets count to 0 so
            // the read is tried again. The third timeout is rethrown to download().
            do {
                try {
                    count = bis.read(bytes, 0, bufferSize);
                } catch (SocketTimeoutException e) {
                    retry--;
                    Logger.warn("HttpDownloader", " try num:" + retry + ",err:" + e.getMessage());
                    if (retry <= 0) {
                        throw e;
                    }
                    count = 0;
                }
            } while (retry > 0 && count == 0);

            if (count == -1) {
                // A stream counts as complete only once contentLength bytes have been read: with
                // contentLength 1000, allCount 999 is a size mismatch.
                final boolean finished = allCount >= contentLength;

                if (finished) {
                    break;
                }
                Logger.info("HttpDownloader", "contentLength:" + contentLength + "allCount:" + allCount);
                return 4097;
            }

            allCount += count;
            bos.write(bytes, 0, count);
            /* notify progress */


            currentTask.bytesTransferred = allCount;

            // Interruption is polled only at these interval checks, so a stop request takes effect
            // at the next check and returns 4100.
            if (System.currentTimeMillis() - lastNotifyTime >= progressInterval) {
                lastNotifyTime = System.currentTimeMillis();

                if (listener != null) {
                    if (listener.isInterrupt()) {
                        return 4100;
                    }
                    // Scales bytes read to progressScale steps: with scale 100, contentLength 1000
                    // and allCount 250 this gives 25. The listener is called only when that number
                    // moves, and it receives the raw byte count, not the step.
                    final int progress = contentLength <= 0 ? 0
                            : allCount * progressScale / contentLength;
                    if (progress != lastProgress) {
                        listener.onDownloadSize(currentTask.bytesTransferred);
                        lastProgress = progress;
                    }
                }
                Log.v("HttpDownloader", "bufferSize:" + bufferSize + "contentLength:" + contentLength + "allCount:" + allCount
                        + " count:" + count + " " + dest.getName());
            }
        }
        return 0;
    }

    /**
     * 请求数据
     */
    public DownloadTask openConnection2(String url) throws IOException {
        HttpURLConnection conn = null;

        // 只编码允许字符集之外的字符
        String newUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~\'%");

        // Because '%' and the URL delimiters are in the allowed set, existing escapes and the URL
        // structure pass through encoding unchanged. The result is passed through
        // AddressUtil.route before the connection is opened.
        URL urlObj = new URL(AddressUtil.route(newUrl));
        conn = (HttpURLConnection) urlObj.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // An empty Accept-Encoding asks for an uncompressed body, so the bytes read can be
        // compared with Content-Length.
        conn.setRequestProperty("Accept-Encoding", "");

        // The task keeps the caller's unencoded url and is registered before any data is
        // requested.
        return new DownloadTask(url, conn).register();
    }

    /**
     * 下载文件，返回下载结果码
     */
    public int download(String url, File dest, DownloadListener listener, boolean isDouble) throws IOException {
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        int contentLength = 0;
        int statusCode;
        int bufferSize = 8 * 1024;

        // Buffer size is 8 KB normally, 80 KB in HIGHT_MODE, and doubled when isDouble, so at most
        // 160 KB. It sizes the read array and both buffered streams.
        if (bandwidthMode == HIGHT_MODE) {
            bufferSize = 80 * 1024;
        }

        if (isDouble) {
            bufferSize = 2 * bufferSize;
        }

        Logger.info("HttpDownloader", "download bandwidthMode:" + (bandwidthMode == HIGHT_MODE ? "HIGHT_MODE" : "NORMAL_MODE"));
        FileUtils.mkdirs(dest.getParent());

        DownloadTask currentTask = openConnection2(url);
        HttpURLConnection conn = currentTask.connection;
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            closeConnection(currentTask);
            throw e;
        }
        contentLength = conn.getContentLength();
        Logger.info("HttpDownloader", url + "::content Length--:" + contentLength);
        // A missing or zero length is reported to the listener as code 4098 and also thrown,
        // because transferData() cannot judge completeness without it.
        if (contentLength <= 0) {
            closeConnection(currentTask);
            if (listener != null) {
                CodedException exception = new CodedException("the content Length is null.", 4098);
                listener.onDownError(exception, dest.getCanonicalPath());
            }
            throw new IOException("the content Length is null" + contentLength);
        }

        try {
            bis = new BufferedInputStream(is, bufferSize);

            if (listener != null) {
                listener.onStart(contentLength);
            }

            bos = new BufferedOutputStream(new FileOutputStream(dest), bufferSize);

            // The streams close right after the transfer so the file is flushed before the
            // listener hears the result; the finally block covers the paths that throw.
            statusCode = transferData(currentTask, bis, bos, contentLength, bufferSize, dest, listener);
            IoUtils.close(bos);
            IoUtils.close(bis);
            if (listener != null) {
                // These branches run only with a listener: 4100 reports a stop and returns
                // normally, any other nonzero code reports an error and throws, and 0 reports
                // completion. Without a listener the code is simply returned.
                if (statusCode == 4100) {
                    Logger.error("HttpDownloader", "stop download: " + dest.getCanonicalPath());
                    listener.onStopped(url, dest.getCanonicalPath());
                } else if (statusCode != 0) {
                    Logger.error("HttpDownloader", "error download: " + dest.getCanonicalPath() + ",err:" + statusCode);
                    CodedException exception = new CodedException("the download size is not equal contentLength:" + contentLength, statusCode);
                    listener.onDownError(exception, dest.getCanonicalPath());
                    throw new IOException("the download size is not equal contentLength:" + contentLength);
                }
                else {
                    Logger.info("HttpDownloader", "finish download: " + dest.getCanonicalPath());
                    listener.onFinish(dest.getCanonicalPath());
                }
            }
        } finally {
            closeConnection(currentTask);
            IoUtils.close(bos);
            IoUtils.close(bis);
        }

        return statusCode;
    }
}
