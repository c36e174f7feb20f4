package util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.dalterex.app.core.modules.album.model.VBaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bytes.Logger;

/**
 * Hands a deletion of album files to the system (Android R and later): asks the user through
 * MediaStore's delete request, whose answer arrives in the activity's onActivityResult under the
 * given request code.
 */
public class CmdManager {

    private static final String TAG = "CmdManager";

    /**
     * Returns true when the request was sent, false when it could not be (before R, or none of the
     * files is in the MediaStore), so the caller confirms and deletes by itself.
     */
    public static boolean sendCommand(Activity activity, int requestCode, List<VBaseFile> files) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || files == null || files.isEmpty()) {
            return false;
        }
        List<Uri> uris = new ArrayList<>();
        for (VBaseFile file : files) {
            Uri uri = findMediaUri(activity, file.getLocalUrl(), file.getMediaType());
            if (uri != null) {
                uris.add(uri);
            }
        }
        if (uris.isEmpty()) {
            return false;
        }
        try {
            PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
            activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /** The MediaStore entry of a file by its path (type 2 in the video table, else the image table). */
    private static Uri findMediaUri(Activity activity, String path, int type) {
        if (path == null) {
            return null;
        }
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
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
