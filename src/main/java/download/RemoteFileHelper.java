package download;

import app.error.CodedException;

/**
 * Listener of one file download as the update dialog hears it: start with the size, the bytes so
 * far (returning true stops the download), the finished file, a stop with its reason, or an error.
 * The downloader takes a {@link DownloadListener}; {@link #toDownloadListener()} hands these calls on.
 */
public abstract class RemoteFileHelper {

    public abstract void onStart(long totalSize);

    public abstract void onError(Exception e);

    public abstract void onFinish(String filePath);

    public abstract void onFail(String errorMsg);

    public abstract boolean onDownloadSize(long downloadSize);

    public DownloadListener toDownloadListener() {
        return new DownloadListener() {
            boolean interrupt = false;

            @Override
            public void onStart(long fileSize) {
                RemoteFileHelper.this.onStart(fileSize);
            }

            @Override
            public void onDownError(CodedException e, String file) {
                RemoteFileHelper.this.onError(e);
            }

            @Override
            public void onDownloadPercent(float percent) {
            }

            @Override
            public void onDownloadSize(long downedSize) {
                interrupt = RemoteFileHelper.this.onDownloadSize(downedSize);
            }

            @Override
            public void onFinish(String file) {
                RemoteFileHelper.this.onFinish(file);
            }

            @Override
            public void onStopped(String reason, String file) {
                RemoteFileHelper.this.onFail(reason);
            }

            @Override
            public boolean isInterrupt() {
                return interrupt;
            }
        };
    }
}
