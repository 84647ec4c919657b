/*
 * Loads the bundled bold font through the Calligraphy typeface loader and applies it, with bold
 * style, to the given TextView.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class MXTypefaceUtils {

    public static void applyBoldFont(Context context, TextView textView) {
        Typeface face = TypefaceUtils.load(context.getAssets(), "fonts/ProximaNova-Bold.otf");
        textView.setTypeface(face, Typeface.BOLD);
    }
}
