/*
 * Tints surface colors toward the theme's overlay color by an amount that grows with elevation.
 * The enabled flag, overlay color, surface color and density are read once from the context at
 * construction. applyOverlay blends only when the helper is enabled and the color, ignoring alpha,
 * equals colorSurface. The original alpha is put back after blending.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * A helper class that conditionally provides the elevation overlay color to use for surface colors
 * in the given context.
 */
public class ElevationOverlayHelper {

	public final int surfaceColor;
	public final boolean enabled;
	public final int overlayColor;
	public final float density;

	public ElevationOverlayHelper(@NonNull Context context) {
		enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
		overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
		surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
		density = context.getResources().getDisplayMetrics().density;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@ColorInt
	public int applyOverlay(@ColorInt int color, float elevationDps) {
		return !enabled || !isSurfaceColor(color)
			? color
			: blendOverlay(color, elevationDps);
	}

	public final boolean isSurfaceColor(@ColorInt int color) {
		// Alpha is forced to 255 before comparing, so a translucent surface color still matches.
		return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
	}

	@ColorInt
	public int blendOverlay(@ColorInt int color, float elevationDps) {
		float overlayAlphaFraction = calculateOverlayAlpha(elevationDps);
		int backgroundAlpha = Color.alpha(color);
		int opaqueColor = ColorUtils.setAlphaComponent(color, 255);
		int overlaidOpaqueColor = MaterialColors.layer(opaqueColor, overlayColor, overlayAlphaFraction);
		return ColorUtils.setAlphaComponent(overlaidOpaqueColor, backgroundAlpha);
	}

	public float calculateOverlayAlpha(float elevationDps) {
		// Zero or negative elevation or density gives no overlay.
		if (density <= 0 || elevationDps <= 0) {
			return 0;
		}

		// Opacity is 4.5 times ln(1 + elevation / density) plus 2 percent. For example, 4 dp at
		// density 2 gives 2, and 4.5 × 1.0986 + 2 ≈ 6.94%, or 0.069. The result is capped at 1.
		float pxElevation = elevationDps / density;
		//noinspection CheckStyle
		float opacityPercentage = (4.5f * (float) Math.log1p(pxElevation)) + 2;
		opacityPercentage /= 100f;

		return Math.min(opacityPercentage, 1f);
	}

}
