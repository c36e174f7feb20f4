package a2;

import android.content.Context;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.color.MaterialColors;

/** Theme colour helpers; Material's MaterialColors does the work. */
public final class a_2 {

    private a_2() {
    }

    /** The colour the theme gives {@code colorAttr}, or {@code defaultValue} when it gives none. */
    @ColorInt
    public static int a(@NonNull Context context, @AttrRes int colorAttr, @ColorInt int defaultValue) {
        return MaterialColors.getColor(context, colorAttr, defaultValue);
    }

    /** {@code overlayColor} at {@code overlayAlpha} of its own alpha, laid over {@code backgroundColor}. */
    @ColorInt
    public static int f(@ColorInt int backgroundColor, @ColorInt int overlayColor,
                        @FloatRange(from = 0.0, to = 1.0) float overlayAlpha) {
        return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }
}
