package common;

import android.util.Pair;

import java.util.regex.Pattern;

import app.util.StringUtils;

/**
 * 输入文本的检查与提示
 */
public class InputTextUtils {

    /**
     * Letters, digits, '_' and '-', at least one char: the text a camera's Wi-Fi name may hold.
     */
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9_-]+$");

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    /**
     * True for typed Wi-Fi name text made only of ASCII letters, digits, '_' and '-'; empty text is
     * not valid.
     */
    public static boolean isValid(String str) {
        return str != null && VALID_NAME.matcher(str).matches();
    }

    /**
     * A (minimum, maximum) length pair as "min-max", e.g. (8, 22) gives "8-22".
     */
    public static String formatRange(Pair range) {
        return range.first + "-" + range.second;
    }
}
