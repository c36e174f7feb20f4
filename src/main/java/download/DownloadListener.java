package download;

import app.error.CodedException;

/**
 * Progress of one file download.
 */
public interface DownloadListener {

    void onStart(long fileSize);

    /**
     * @param file the partial file
     */
    void onDownError(CodedException e, String file);

    /**
     * @param percent 0..1
     */
    void onDownloadPercent(float percent);

    void onDownloadSize(long downedSize);

    void onFinish(String file);

    void onStopped(String reason, String file);

    /**
     * Polled by the downloader: true stops the download.
     */
    boolean isInterrupt();
}
