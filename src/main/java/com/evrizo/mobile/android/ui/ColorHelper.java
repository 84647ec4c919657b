package com.evrizo.mobile.android.ui;

import androidx.core.graphics.ColorUtils;

/**
 * Colour checks for views that pick a light or a dark variant of an icon by their background.
 */
public class ColorHelper {

    /** Whether a colour is dark, that is whether light content on it reads better than dark. */
    public static boolean isDark(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }
}
