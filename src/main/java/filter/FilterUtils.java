package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the camera's Wi-Fi password field.
 */
public class FilterUtils {

    /**
     * At most maxLength characters, and only ASCII letters and digits (others are dropped as
     * they are typed or pasted).
     */
    public static InputFilter[] createFilters(int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength), new AlphanumericFilter()};
    }

    public static class AlphanumericFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
                if (!ok && kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                } else if (ok && kept != null) {
                    kept.append(c);
                }
            }
            // null keeps the input as it is
            return kept;
        }
    }
}
