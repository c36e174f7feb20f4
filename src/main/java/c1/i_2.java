package c1;

import com.google.android.gms.common.util.PlatformVersion;

/** Platform version checks; Play services' PlatformVersion does the work. */
public final class i_2 {

    private i_2() {
    }

    /** Android 4.4 (KitKat, API 19) or newer. */
    public static boolean c() {
        return PlatformVersion.isAtLeastKitKat();
    }

    /** Android 8.0 (O, API 26) or newer. */
    public static boolean g() {
        return PlatformVersion.isAtLeastO();
    }
}
