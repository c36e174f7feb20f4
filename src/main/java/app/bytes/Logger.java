package app.bytes;

import android.util.Log;

/**
 * 日志输出，基于 android.util.Log
 * Messages below the level set by setLevel (an android.util.Log priority) are dropped.
 */
public class Logger {

    /**
     * Folder for log files, set by setLogPath; the crash handler saves the logcat dump there.
     */
    public static String FolderPath;

    private static volatile int level = Log.VERBOSE;

    /**
     * @param logLevel android.util.Log priority, e.g. Log.VERBOSE (2) or Log.INFO (4)
     */
    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void setLogPath(String path) {
        FolderPath = path;
    }

    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(Log.INFO, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void print(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void exception(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void logException(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void fatal(String tag, String msg) {
        println(Log.ASSERT, tag, msg, null);
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        if (priority < level) {
            return;
        }
        // Log.println refuses a null message; a throwable is written as its stack trace (which
        // Log leaves empty for UnknownHostException, so its toString stands in then).
        String text = msg == null ? "" : msg;
        if (tr != null) {
            String trace = Log.getStackTraceString(tr);
            if (trace.isEmpty()) {
                trace = tr.toString();
            }
            text = text.isEmpty() ? trace : text + '\n' + trace;
        }
        Log.println(priority, tag, text);
    }
}
