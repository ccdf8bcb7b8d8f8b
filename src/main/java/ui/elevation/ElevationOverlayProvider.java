package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {

    // The alpha, out of 255, at which the overlay color is drawn.
    private static final int overlayAlpha = (int) Math.round(255 * 0.02);

    // The color that a background, made fully opaque, is compared against to decide whether it
    // gets an overlay.
    private final int colorSurface;
    // The color layered over the background with an alpha derived from the elevation.
    private final int elevationOverlayColor;
    private final boolean enabled;
    private final int elevationOverlayAccentColor;
    // The pixel density of the screen.
    private final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlayProvider(
            boolean enabled,
            int elevationOverlayColor,
            int elevationOverlayAccentColor,
            int colorSurface,
            float displayDensity) {
        this.enabled = enabled;
        this.elevationOverlayColor = elevationOverlayColor;
        this.elevationOverlayAccentColor = elevationOverlayAccentColor;
        this.colorSurface = colorSurface;
        // Density turns pixel elevations into dp in calculateOverlayAlpha.
        this.displayDensity = displayDensity;
    }

    /** Returns whether elevation overlays have been enabled by the theme. */
    public boolean getEnabled() {
        return enabled;
    }

    /** Determines whether the color passed in is the surface color. */
    private boolean isSurfaceColor(int color) {
        // Only the stored colorSurface counts as a match, and the comparison is exact.
        return ColorUtils.setAlphaComponent(color, 255) == colorSurface;
    }

    /**
     * Calculates the overlay alpha for a surface at the given elevation.
     *
     * <p>The output value is clamped to at most 1. The value is <b> (4.5 * ln(z + 1) + 2) </b>%
     * translated to a decimal value, where z is the elevation divided by the screen density.
     *
     * @param elevation the elevation of the surface in question.
     */
    public float calculateOverlayAlpha(float elevation) {
        // If the screen density is 0 or the elevation is 0, return no alpha.
        if (displayDensity <= 0 || elevation <= 0) return 0;
        // Calculate the equivalent of <b> 4.5 * log<sup>e</sup>(z + 1) + 2 </b>, where z is the
        // elevation
        // of the surface in question.
        float elevationDip = elevation / displayDensity;
        // With zero or negative elevation, or a density of zero or less, the result is 0 rather
        // than the formula's floor of 0.02. Example: elevation 24 px at density 3 gives z = 8, ln
        // 9 ≈ 2.197, 2.197 * 4.5 + 2 ≈ 11.89, so 0.1189. The cap of 1 needs ln(z + 1) ≥ 21.78,
        // which takes an extreme elevation.
        float overlayAlpha = ((float) Math.log1p(elevationDip) * 4.5f + 2) / 100f;
        return Math.min(overlayAlpha, 1);
    }

    /**
     * Layers this provider's {@code elevationOverlayColor} over the opaque {@code backgroundColor} with an
     * alpha derived from the {@code elevation}, then the overlay color at a fixed alpha, and
     * returns the result with the background's original alpha.
     */
    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayAlphaFraction = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        int multipliedUpBackgroundColor = MaterialColors.layer(ColorUtils.setAlphaComponent(backgroundColor, 255), elevationOverlayColor, overlayAlphaFraction);

        // At zero elevation the fraction is 0 and this step is skipped, as it is when the overlay
        // color is fully transparent.
        if (overlayAlphaFraction > 0.0f && elevationOverlayAccentColor != Color.TRANSPARENT) {
            multipliedUpBackgroundColor =
                    MaterialColors.layer(
                            multipliedUpBackgroundColor, ColorUtils.setAlphaComponent(elevationOverlayAccentColor, overlayAlpha));
        }

        return ColorUtils.setAlphaComponent(multipliedUpBackgroundColor, backgroundAlpha);
    }

    /**
     * The color is returned unchanged when overlays are disabled or it is not the surface color.
     */
    public int overlayIfEnabled(int backgroundColor, float elevation) {
        if (enabled && isSurfaceColor(backgroundColor)) {
            return compositeOverlay(backgroundColor, elevation);
        }
        return backgroundColor;
    }

}
