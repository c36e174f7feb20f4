/*
 * Answers permission checks through ContextCompat, so callers get a boolean instead of comparing
 * result codes themselves.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds a runtime permission.
 */
public class PermissionManager {

    public static boolean isGranted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not held.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
