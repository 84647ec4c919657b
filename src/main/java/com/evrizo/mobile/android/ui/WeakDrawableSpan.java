/*
 * An ImageSpan that keeps its drawable behind a weak reference and places it so that its middle
 * lines up with the middle of the font's height instead of sitting on the baseline.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class WeakDrawableSpan extends ImageSpan {
    private WeakReference<Drawable> drawableRef;

    public WeakDrawableSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * getDrawable() is called again only when nothing is cached or the drawable has been
     * collected; otherwise getSize and draw reuse the same instance.
     */
    private Drawable getCachedDrawable() {
        Drawable d = null;

        if (drawableRef != null) {
            d = drawableRef.get();
        }

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();

        canvas.save();

        // Example: bottom 100, bounds bottom 40, intrinsic height 40, descent 10 and ascent -40
        // give 60 + (40 - 10 - 40) / 2 = 55. The drawable's middle then sits at 75, half of the 50
        // px font height above the line bottom.
        int transY = (bottom - b.getBounds().bottom) + ((b.getIntrinsicHeight() - paint.getFontMetricsInt().descent + paint.getFontMetricsInt().ascent) / 2);

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // Copying the paint's own metrics keeps the line height set by the font, so a tall
        // drawable does not make the line taller.
        if (fm != null) {
            fm.ascent = paint.getFontMetricsInt().ascent;
            fm.descent = paint.getFontMetricsInt().descent;
            fm.top = paint.getFontMetricsInt().top;
            fm.bottom = paint.getFontMetricsInt().bottom;
        }

        // The bounds' right edge is used as the width, which equals the width when the bounds
        // start at 0.
        return rect.right;
    }
}
