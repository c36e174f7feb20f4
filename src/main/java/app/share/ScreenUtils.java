/*
 * Converts between dp, sp and pixels using the density of the context's display metrics, and sets
 * window flags on an activity. Both init and applyScreenSettings only keep the screen on.
 * setStatusBarTransparent lets content draw under a clear status bar.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, unit conversion and window flags.
 */
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp to whole pixels, rounded: 10 dp at density 3 → 30.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * getDisplayMetrics(context).density);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float pxToDp(Context context, float px) {
        // Not rounded: 30 px at density 3 gives 10.0, and 31 px gives about 10.33.
        return px / getDisplayMetrics(context).density;
    }

    public static float pxToSp(Context context, float px) {
        // scaledDensity also includes the user's font size setting, so the result differs from
        // pxToDp when text is scaled.
        return px / getDisplayMetrics(context).scaledDensity;
    }

    /**
     * The screen stays on while the activity's window is shown.
     */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void init(Activity activity) {
        keepScreenOn(activity);
    }

    public static void applyScreenSettings(Activity activity) {
        keepScreenOn(activity);
    }

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with the translucent status flag cleared and system
        // bar backgrounds drawn by the window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The new flags are OR-ed into the current ones so that flags set elsewhere are kept.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
