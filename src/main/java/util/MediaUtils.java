package util;

import android.media.MediaMetadataRetriever;

/**
 * Facts about local media files, read through Android's MediaMetadataRetriever.
 */
public class MediaUtils {

    /**
     * The length of a video or audio file in ms; 0 when it cannot be read.
     */
    public static long getDuration(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
