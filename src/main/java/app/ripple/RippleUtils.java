package app.ripple;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.ColorUtils;

/**
 * Utils class for Material Design ripples.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RippleUtils {

    /**
     * These arrays are public and mutable, and the lists built below hold references to them, so
     * writing into one changes what those lists match.
     */
    public static final int[] pressedState = new int[]{android.R.attr.state_pressed};
    public static final int[] hoveredFocusedState =
            new int[]{android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] focusedState = new int[]{android.R.attr.state_focused};
    public static final int[] hoveredState = new int[]{android.R.attr.state_hovered};
    public static final int[] selectedPressedState =
            new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] selectedHoveredFocusedState = new int[]{
            android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused
    };
    public static final int[] selectedFocusedState =
            new int[]{android.R.attr.state_selected, android.R.attr.state_focused};
    public static final int[] selectedHoveredState =
            new int[]{android.R.attr.state_selected, android.R.attr.state_hovered};
    public static final int[] selectedState = new int[]{android.R.attr.state_selected};
    public static final int[] enabledPressedState =
            new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};

    /**
     * ColorStateList returns the colour of the first entry whose states are all present, so each
     * more specific set must come before its subsets.
     */
    @NonNull
    public static ColorStateList createRippleColorStateList(@Nullable ColorStateList
                                                                    rippleColor) {
        // Only two entries are built here: any selected state gets the selected-pressed colour,
        // and everything else gets the pressed colour.
        if (USE_FRAMEWORK_RIPPLE) {
            int[][] framework_states = new int[2][];
            int[] framework_colors = new int[2];
            int i = 0;

            framework_states[i] = selectedState;
            framework_colors[i] = colorForState(rippleColor, selectedPressedState);
            i++;

            // Default enabled state.
            framework_states[i] = StateSet.NOTHING;
            framework_colors[i] = colorForState(rippleColor, pressedState);

            return new ColorStateList(framework_states, framework_colors);
        }

        // A transparent color needs to be added in places that users don't want ripple color.
        // A transparent color state needs to be added in states that are after the one we want
        // to have no ripple color on. The default color for the ColorStateList should also be
        // transparent.
        int[][] states = new int[10][];
        int[] colors = new int[10];
        int i = 0;

        states[i] = selectedPressedState;
        // If ripple color is null, the compat ripple will just animate in the selected color.
        // We don't want that, so we need to set the color to transparent in this case.
        colors[i] = colorForState(rippleColor, selectedPressedState);
        i++;

        states[i] = selectedHoveredFocusedState;
        colors[i] = colorForState(rippleColor, selectedHoveredFocusedState);
        i++;

        states[i] = selectedFocusedState;
        colors[i] = colorForState(rippleColor, selectedFocusedState);
        i++;

        states[i] = selectedHoveredState;
        colors[i] = colorForState(rippleColor, selectedHoveredState);
        i++;

        // So that no ripple is never added for selected. If a ripple should be added, one of the
        // above selected states should be added instead.
        states[i] = selectedState;
        colors[i] = Color.TRANSPARENT;
        i++;

        states[i] = pressedState;
        colors[i] = colorForState(rippleColor, pressedState);
        i++;

        states[i] = hoveredFocusedState;
        colors[i] = colorForState(rippleColor, hoveredFocusedState);
        i++;

        states[i] = focusedState;
        colors[i] = colorForState(rippleColor, focusedState);
        i++;

        states[i] = hoveredState;
        colors[i] = colorForState(rippleColor, hoveredState);
        i++;

        // To prevent ripples from being added for other states, e.g. disabled. If a ripple should
        // be added, a state above here should be added.
        states[i] = StateSet.NOTHING;
        colors[i] = Color.TRANSPARENT;

        return new ColorStateList(states, colors);
    }

    /**
     * Doubles the alpha and caps it at 255: alpha 51 becomes 102, and alpha 144 becomes 255. Fully
     * transparent stays transparent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @ColorInt
    public static int doubleAlpha(@ColorInt int color) {
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    @ColorInt
    public static int colorForState(@Nullable ColorStateList rippleColor,
                                     int[] stateSet) {
        int color;

        // If this is a framework ripple color, this value should be used as the default color in
        // the ColorStateList that's passed into RippleDrawable. Otherwise we need to set the
        // defaultColor of the ColorStateList to be transparent as we don't want a ripple when a
        // state, e.g. disabled, doesn't exist in the ColorStateList.
        if (rippleColor != null) {
            // A state set the list does not match falls back to the list's own default colour.
            color = rippleColor.getColorForState(stateSet, rippleColor.getDefaultColor());
        } else {
            // This will make it so that transparent color is used when no ripple color is
            // specified.
            color = Color.TRANSPARENT;
        }

        if (USE_FRAMEWORK_RIPPLE) {
            // Framework ripples get the color with its opacity doubled.
            color = doubleAlpha(color);
        }

        return color;
    }

    @NonNull
    public static ColorStateList sanitizeRippleColor(@Nullable ColorStateList rippleColor) {
        if (rippleColor != null) {
            // The warning fires only on API 27 and below, when the default colour is fully
            // transparent but the enabled-pressed colour is not. The list is returned unchanged
            // either way.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                    && Color.alpha(rippleColor.getDefaultColor()) == 0
                    && Color.alpha(rippleColor.getColorForState(enabledPressedState, 0)) != 0) {
                Log.w(
                        TAG,
                        "Use a non-transparent color for the default color as it will be used to finish"
                                + " ripple animations.");
            }
            return rippleColor;
        }

        // A null input becomes a single transparent colour, so callers never receive null.
        return ColorStateList.valueOf(Color.TRANSPARENT);
    }

    /**
     * True only when state_enabled is present with at least one of focused, pressed or hovered. An
     * empty array gives false, and order does not matter.
     */
    public static boolean isEnabledInteractive(@NonNull int[] stateSet) {
        // return true if (state_enabled && (state_focused || state_pressed || state_hovered))
        boolean isEnabled = false;
        boolean hasInteraction = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                isEnabled = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                hasInteraction = true;
            }
        }
        return isEnabled && hasInteraction;
    }

    /**
     * Being a constant true, this selects the two-entry branch in createRippleColorStateList and
     * the alpha doubling in colorForState.
     */
    public static final boolean USE_FRAMEWORK_RIPPLE = true;
    @VisibleForTesting
    public static final String TAG = RippleUtils.class.getSimpleName();
}
