package com.dalterex.app.ui.fw.crash;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The default handler of uncaught exceptions: it hands the stack trace of a crash to the
 * callback, then lets the callback close the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface Callback {
        /**
         * @param exception the thread name and the full stack trace of the crash
         */
        void onCrash(String exception);

        void onExit();
    }

    private static CrashHandler instance;

    private final Context context;
    private final Callback callback;

    private CrashHandler(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The first call makes the handler; later calls return it with its first callback.
     */
    public static synchronized CrashHandler getInstance(Context context, Callback callback) {
        if (instance == null) {
            instance = new CrashHandler(context, callback);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A screen rebuilt outside the start sequence is no crash: the app only closes, and the
        // next launch starts from the splash screen.
        if (!isBootException(ex)) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println("thread: " + thread.getName() + ", package: "
                    + (context == null ? null : context.getPackageName()));
            ex.printStackTrace(pw);
            pw.flush();
            try {
                callback.onCrash(sw.toString());
            } catch (Throwable ignore) {
            }
        }
        callback.onExit();
    }

    private static boolean isBootException(Throwable ex) {
        while (ex != null) {
            if (ex instanceof ApplicationBootException) {
                return true;
            }
            ex = ex.getCause();
        }
        return false;
    }
}
