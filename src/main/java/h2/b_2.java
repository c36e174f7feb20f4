package h2;

import android.content.Context;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

import com.google.android.material.resources.MaterialAttributes;

/** Theme attribute helpers; Material's MaterialAttributes does the work. */
public final class b_2 {

    private b_2() {
    }

    /** The boolean the theme gives {@code attributeResId}, or {@code defaultValue} when it gives none. */
    public static boolean b(@NonNull Context context, @AttrRes int attributeResId, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attributeResId, defaultValue);
    }
}
