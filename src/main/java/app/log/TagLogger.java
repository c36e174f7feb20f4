/*
 * Wraps android.util.Log for one tag, adding an optional bracketed prefix and formatting arguments
 * with String.format in Locale.US. The constructor works out once the lowest level at which the
 * tag is loggable. debug checks that level before formatting, while error always logs.
 */
package app.log;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Locale;

import com.google.android.gms.common.internal.GmsLogger;

/**
 * 对日志输出的封装
 *  1。支持对日志输出加上前缀
 *  2。使用 String.format 方式格式化日志参数
 *
 */
public class TagLogger {
    public final String prefix;
    public final String tag;
    public final GmsLogger logger;
    public final int logLevel;

    /**
     * Prefix parts are joined inside brackets, so ("a", "b") gives "[a,b] ". The comma test looks
     * at the builder length, so an empty first part gets no comma after it.
     */
    public TagLogger(@NonNull String tag, @NonNull String... prefixStr) {
        String prefix;
        if (prefixStr.length == 0) {
            prefix = "";
        } else {
            StringBuilder sb = new StringBuilder().append('[');
            for (String str : prefixStr) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(str);
            }
            sb.append("] ");
            prefix = sb.toString();
        }
        this.prefix = prefix;
        this.tag = tag;
        this.logger = new GmsLogger(tag);

         //取log 等级
        int logLevel = Log.VERBOSE;
        // Walks up from VERBOSE to ASSERT. If no level is loggable, the loop stops one past ASSERT
        // and isLoggable returns false for every level.
        while (logLevel <= Log.ASSERT && !Log.isLoggable(tag, logLevel)) {
            logLevel++;
        }
        this.logLevel = logLevel;
    }


    public boolean isLoggable(int level) {
        return (logLevel <= level);
    }


    public void error(@NonNull String msg,
                             @NonNull Object... args) {
        Log.e(tag, format(msg, args));
    }

    //仅在 DEBUG 级别可输出时才格式化并输出
    public void debug(@NonNull String msg,
                        @NonNull Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, format(msg, args));
        }
    }


    @NonNull
    public String format(@NonNull String format, @NonNull Object... args) {
        String msg;
        // With no arguments the text is used as it is, so a literal '%' is not read as a format
        // specifier.
        if (args == null || args.length <= 0) {
            msg = format;
        } else {
            msg = String.format(Locale.US, format, args);
        }
        return prefix.concat(msg);
    }
}
