package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.net.AddressUtil;

/**
 * Helpers for remote paths and the files fetched from them.
 */
public class UrlUtils {

    private static final String TAG = "UrlUtils";
    private static final long GB = 1024L * 1024 * 1024;

    public static String getFileName(String url) {
        return FileUtils.getFileName(url);
    }

    /**
     * The path without the extension of its last part; folders are kept.
     */
    public static String removeExtension(String path) {
        return FileUtils.removeExtension(path);
    }

    public static String stripExtension(String path) {
        return FileUtils.removeExtension(path);
    }

    public static boolean isVideo(String path) {
        return FileUtils.isVideoFile(path);
    }

    public static boolean exists(String path) {
        return FileUtils.exists(path);
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }

    /**
     * Renames a file; an existing file at the new path is replaced.
     */
    public static boolean renameFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            return false;
        }
        if (to.exists()) {
            to.delete();
        }
        return from.renameTo(to);
    }

    public static String formatSize(long size) {
        return StringUtils.formatFileSize(size);
    }

    /**
     * The nominal size of a card from the bytes it reports: the next power of two in GiB, e.g.
     * 29.7 GiB → 32 GiB. Values of 0 or below are returned as they are.
     */
    public static long roundCapacity(long bytes) {
        if (bytes <= 0) {
            return bytes;
        }
        long cap = GB;
        while (cap < bytes) {
            cap <<= 1;
        }
        return cap;
    }

    public static long normalizeCapacity(long bytes) {
        return roundCapacity(bytes);
    }

    /**
     * Fetches src into destPath: over HTTP for an http(s) address, otherwise src is taken as a
     * local file and copied. The download goes to a temporary file that is renamed once complete,
     * so a failed or broken fetch never leaves a partial file at destPath.
     */
    public static boolean download(String src, String destPath) {
        if (src == null || destPath == null) {
            return false;
        }
        if (!StringUtils.isNetworkUrl(src)) {
            return FileUtils.copyFile(src, destPath);
        }
        FileUtils.prepareFile(destPath);
        File tmp = new File(destPath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            conn = (HttpURLConnection) new URL(AddressUtil.route(src)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.flush();
                ok = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        ok = ok && tmp.renameTo(new File(destPath));
        tmp.delete();
        if (!ok) {
            FileUtils.deleteFile(destPath);
        }
        return ok;
    }

    /**
     * From Android R on, asks the user through the system dialog to delete a media file the app
     * may not delete itself (type 1 image, 2 video); the answer comes to the activity's
     * onActivityResult under requestCode. False when no request could be made, so the caller
     * deletes after its own confirmation.
     */
    public static boolean requestDeleteAccess(Activity activity, int requestCode, String path, int type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || path == null) {
            return false;
        }
        try {
            Uri uri = findMediaUri(activity, path, type);
            if (uri == null) {
                return false;
            }
            PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(),
                    Collections.singletonList(uri));
            activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /**
     * The MediaStore entry of a file by its path (type 2 in the video table, else the image
     * table); null when the file is not indexed.
     */
    private static Uri findMediaUri(Activity activity, String path, int type) {
        Uri table = type == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = activity.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{new File(path).getAbsolutePath()}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
            return null;
        } finally {
            IoUtils.closeCursor(cursor);
        }
    }
}
