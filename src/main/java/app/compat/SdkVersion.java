package app.compat;

import android.os.Build;

/**
 * Android version checks.
 */
public class SdkVersion {

    /**
     * From Android 4.2 (API 17), which brought Display.getRealSize.
     */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
