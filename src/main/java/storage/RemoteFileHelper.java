package storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The storage roots of the app. Type 2 may write the shared storage (the write permission is
 * granted); any other type keeps the user folders in the app's own external files folder.
 * Paths are given without a trailing separator.
 */
public class RemoteFileHelper {

    public static final int TYPE_SHARED = 2;

    private final Context context;

    private String rootPath;
    private String userRootPath;
    private String oldUserRootPath;
    private String innerPath;
    private String appRootPath;
    private String sharePath;

    public RemoteFileHelper(Context context, int type, String dirName) {
        this.context = context;
        try {
            File appExternal = context.getExternalFilesDir(null);
            File shared = Environment.getExternalStorageDirectory();
            File root = (type == TYPE_SHARED && shared != null) ? shared : appExternal;
            if (root == null) {
                root = context.getFilesDir();
            }
            rootPath = root.getAbsolutePath();
            // Before Android R the user folder sits on the root; from R on the media folders
            // live under DCIM and the old folder is only read to move its files.
            oldUserRootPath = rootPath + File.separator + dirName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && type == TYPE_SHARED) {
                userRootPath = rootPath + File.separator + Environment.DIRECTORY_DCIM
                        + File.separator + dirName;
            } else {
                userRootPath = oldUserRootPath;
            }
            innerPath = context.getCacheDir().getAbsolutePath();
            appRootPath = context.getFilesDir().getAbsolutePath();
            File externalCache = context.getExternalCacheDir();
            sharePath = (externalCache != null ? externalCache.getAbsolutePath() : innerPath)
                    + File.separator + "share";
        } catch (Exception e) {
            rootPath = null;
        }
    }

    /**
     * True when every root could be worked out.
     */
    public boolean isOk() {
        return rootPath != null && userRootPath != null && innerPath != null
                && appRootPath != null && sharePath != null;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getUserRootPath() {
        return userRootPath;
    }

    /**
     * The user folder of earlier versions, directly on the root.
     */
    public String getOldUserRootPath() {
        return oldUserRootPath;
    }

    /**
     * The app's cache folder: temporary files that may be cleaned.
     */
    public String getInnerPath() {
        return innerPath;
    }

    /**
     * The app's private files folder: logs, thumbnails, skins, tracks.
     */
    public String getAppRootPath() {
        return appRootPath;
    }

    /**
     * Files handed to other apps through the file provider.
     */
    public String getSharePath() {
        return sharePath;
    }

    /**
     * Downloaded update packages: the app's own download folder, which the file provider may hand
     * out without permission, or before Android N the shared download folder.
     */
    public String getPath() {
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir.getAbsolutePath() : appRootPath + File.separator + "download";
    }
}
