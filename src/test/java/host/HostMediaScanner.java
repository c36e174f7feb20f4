// Host side, not the app: the phone's media scanner, which indexes nothing under Robolectric.
package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * MediaScannerConnection.scanFile as a phone runs it: each existing photo or video gets one row in
 * the media store (Robolectric's FakeMediaProvider) whose _data is the file's path; a file indexed
 * before keeps its row. The provider lets apps name no path, as Android 10 does; the scanner is the
 * store's own part, so it sets _data after the insert. Registered in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            File file = new File(path);
            String name = file.getName();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            Uri uri = null;
            if (file.isFile() && mime != null && (mime.startsWith("video/") || mime.startsWith("image/"))) {
                Uri table = mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                try (Cursor known = resolver.query(table, new String[]{MediaStore.MediaColumns._ID},
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                    if (known != null && known.moveToFirst()) { // indexed before: its row stays
                        uri = ContentUris.withAppendedId(table, known.getLong(0));
                    }
                }
                if (uri == null) {
                    ContentValues row = new ContentValues();
                    row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                    row.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    uri = resolver.insert(table, row);
                    ContentValues data = new ContentValues();
                    data.put(MediaStore.MediaColumns.DATA, path);
                    resolver.update(uri, data, null, null);
                }
            }
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
