package setup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.bytes.Logger;

/**
 * Toast messages for the whole app. init stores the application context at start-up; the
 * show methods may be called from any thread, the toast itself is shown on the main thread.
 */
public class AppSetup {

    private static Context appContext;
    private static Handler mainHandler;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static void show(final CharSequence text, final int duration) {
        if (appContext == null) {
            Logger.warn("AppSetup", "toast before init: " + text);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            mainHandler.post(() -> Toast.makeText(appContext, text, duration).show());
        }
    }

    private static void show(int resId, int duration) {
        if (appContext == null) {
            Logger.warn("AppSetup", "toast before init: " + resId);
            return;
        }
        show(appContext.getText(resId), duration);
    }

    public static void showToast(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    public static void showTip(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Errors stay on screen longer than plain messages.
     */
    public static void showError(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }
}
