/*
 * Sizes views: an audio bar width that grows with clip length, and text that shrinks to fit a
 * TextView's current width.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class ViewUtil {
    /**
     * @param length millisecond
     */
    public static int getPbAudioProgressWidth(long length) {
        int seconds = (int) (length) / 1000;
        // Up to 10 whole seconds gives 30dp; each further second adds one fiftieth of 120dp in
        // pixels, rounded down.
        if (seconds <= 10) {
            return UIDevice.dip2px(ApplicationDelegate.getContext(), 30);
        }
        return UIDevice.dip2px(ApplicationDelegate.getContext(), 30)
                + (UIDevice.dip2px(ApplicationDelegate.getContext(), 120) / 50) * (seconds - 10);
    }

    private ViewUtil() {}

    public static void resizeText(TextView textView, int maxTextSize, int minTextSize) {
        Paint paint = textView.getPaint();
        int targetWidth = textView.getWidth();
        // A width of 0, as before layout, leaves the text size unchanged.
        if (targetWidth == 0)
            return;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        float ratio = ((float) targetWidth) / paint.measureText(textView.getText()
                .toString());
        if (ratio <= 1.0f) {
            // Example: a max of 40 and a ratio of 0.5 give 20, which is raised to a min of 24.
            // Empty text gives an infinite ratio, so the max size stays.
            float minSize = Math.max(minTextSize, maxTextSize * ratio);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        }
    }
}
