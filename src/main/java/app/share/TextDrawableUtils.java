/*
 * Sets up to four compound drawables on a TextView from resource ids, treating id 0 as no
 * drawable. Two shortcuts handle a bottom-only drawable and clearing all sides.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class TextDrawableUtils {

    /**
     * setCompoundDrawables uses each drawable's own bounds, and these start empty. So each loaded
     * drawable is first sized at the origin to its minimum width and height. A side passed 0 is
     * set to null, which removes whatever that side showed before.
     */
    public static void setCompoundDrawables(Context context, TextView textView, int leftRes, int topRes, int rightRes, int bottomRes) {
        Drawable left = null;
        Drawable top = null;
        Drawable right = null;
        Drawable bottom = null;
        if (0 != leftRes) {
            left = ContextCompat.getDrawable(context, leftRes);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }
        if (0 != topRes) {
            top = ContextCompat.getDrawable(context, topRes);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        }
        if (0 != rightRes) {
            right = ContextCompat.getDrawable(context, rightRes);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        }
        if (0 != bottomRes) {
            bottom = ContextCompat.getDrawable(context, bottomRes);
            bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
        }
        textView.setCompoundDrawables(left, top, right, bottom);
    }

    public static void setBottomDrawable(Context context, @NonNull TextView textView, @DrawableRes int res) {
        // Passing 0 for the other sides removes any left, top or right drawable the view had.
        setCompoundDrawables(context, textView, 0, 0, 0, res);
    }

    /**
     * All zeros sets every side to null.
     */
    public static void clearCompoundDrawables(Context context, @NonNull TextView textView) {
        setCompoundDrawables(context, textView, 0, 0, 0, 0);
    }
}
