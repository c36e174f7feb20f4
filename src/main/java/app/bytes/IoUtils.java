package app.bytes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;

import java.io.Closeable;

/**
 * Closing and releasing in finally blocks: a null argument is skipped and nothing is thrown.
 */
public class IoUtils {

    private static final String TAG = "IoUtils";

    /**
     * Closes the stream, reader or socket; a failure is logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.warn(TAG, "close failed: " + e);
        }
    }

    /**
     * Closes without a word about failures.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            close(cursor);
        }
    }

    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            close(db);
        }
    }

    /**
     * Releases the retriever; a failure is logged.
     */
    public static void release(MediaMetadataRetriever retriever) {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Exception e) {
            Logger.warn(TAG, "release failed: " + e);
        }
    }

    public static void releaseQuietly(MediaMetadataRetriever retriever) {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Exception ignore) {
        }
    }
}
