/*
 * Builds cache file paths for snapshot images and holds a shared second-resolution timestamp
 * format.
 */
package app.util;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SnapshotPaths {

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    public static final SimpleDateFormat FILE_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

    public static String tempSnapshotPath(String url) {
        // The same url always maps to the same file, so a later snapshot for that url reuses the
        // path. A negative hashCode puts a minus sign in the name.
        return StorageMgr.TEMP_CACHE_FILE_PATH + "temp_snapshot_pic_" + url.hashCode() + ".jpg";
    }
}
