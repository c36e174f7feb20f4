/*
 * Dumps the current logcat buffer into a timestamped file in the given directory. It runs the
 * external logcat command and waits for it to finish.
 */
package app.util;

import java.io.File;
import java.text.SimpleDateFormat;

public class CrashLogUtils {

    /**
     * Falls back to "\n" when the line.separator property is absent.
     */
    public static final String LINE_SPLIT = System.getProperty("line.separator", "\n");

    /**
     * 保存当前的系统日志
     */
    public static void saveLogcat(String logDirPath) {
        // The 14-digit pattern yields one file name per second, such as crash_ followed by the
        // stamp and ".log".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = format.format(System.currentTimeMillis());
        String crashLogPath = logDirPath + "/crash_" + timeStamp + ".log";
        File logFile = new File(crashLogPath);
        // A file from an earlier call in the same second is removed, so the dump is not mixed with
        // it.
        if (logFile.exists()) {
            logFile.delete();
        }

        Process process = null;
        try {
            // "-d" dumps the buffer and exits instead of streaming, and waitFor blocks until the
            // file is written. Failures are only printed.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", crashLogPath});
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed even after an exception, so no child process is left
            // running.
            if (process != null)
                process.destroy();
        }

    }

}
