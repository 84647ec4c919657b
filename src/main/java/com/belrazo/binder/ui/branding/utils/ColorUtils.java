package com.belrazo.binder.ui.branding.utils;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Creates a darker version of this color.
     *
     * @param color
     *            The color to apply darker shade to
     *
     * @param factor
     *            The factor of the darkness application
     */
    public static int darker(int color, float factor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Each channel is scaled by (1 - factor), so factor 0.15 turns red 200 into 170; factor 0
        // leaves the color as is and factor 1 gives black.
        red *= (1-factor);
        green *= (1-factor);
        blue *= (1-factor);
        // Alpha is kept unchanged, and a factor above 1 would make channels negative, which the
        // max clamps to 0.
        return Color.argb(Color.alpha(color), Math.max(red, 0),
                Math.max(green, 0), Math.max(blue, 0));
    }

    /**
     * Creates a lighter version of this color.
     *
     * @param color
     *            The color to apply lighter shade to
     *
     * @param factor
     *            The factor of the lighter application
     */
    public static int lighter(int color, float factor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Each channel moves toward 255 by factor: red 100 with factor 0.5 gives (100*0.5/255 +
        // 0.5)*255 = 177.5, truncated to 177.
        float r = ((red * (1-factor) / 255 + factor) * 255);
        float g = ((green * (1-factor) / 255 + factor) * 255);
        float b = ((blue * (1-factor) / 255 + factor) * 255);
        // Alpha is kept; factor 1 gives white and factor 0 leaves the color as is.
        return Color.argb(Color.alpha(color), (int)r, (int)g, (int)b);
    }
}
