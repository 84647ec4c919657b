/*
 * Draws text as an outline pass followed by a fill pass, with colours, stroke width, size and
 * typeface all fixed in the constructor. A null or Integer.MIN_VALUE outline colour, or a width of
 * zero or less, skips the outline.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class OutlinedTextView extends TextView {
    private Integer fontColor;
    private Integer outlineColor;
    private float strokeWidth;

    public OutlinedTextView(Context context, Integer fontColor, float fontSize, Integer outlineColor, float strokeWidth, Typeface typeface) {
        super(context);

        // setTextSize takes sp, so the pixel size is divided by scaledDensity. For example, 30 px
        // at scaledDensity 2 gives 15 sp, which renders back as 30 px.
        this.setTextSize(fontSize / getResources().getDisplayMetrics().scaledDensity);
        this.fontColor = fontColor;
        this.outlineColor = outlineColor;
        this.strokeWidth = strokeWidth;

        this.setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint textPaint = getPaint();
        if (outlineColor != null &&
                outlineColor != Integer.MIN_VALUE &&
                strokeWidth > 0) {
            this.setTextColor(outlineColor);

            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);

            super.onDraw(canvas);
        }

        // A null font colour falls back to black and is kept in the field.
        if (fontColor == null) {
            fontColor = Color.BLACK;
        }
        this.setTextColor(fontColor);
        // The stroke width is reset because the paint is shared with the outline pass.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);

        super.onDraw(canvas);
    }

}
