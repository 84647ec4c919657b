/*
 * Draws its text twice: first as an outline in outlineColor at strokeWidth, then filled in
 * fontColor, so the glyphs get a coloured border. The setters only store values and do not redraw,
 * so a change shows at the next draw.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class OutlinedEditText extends EditText {
    /**
     * Null until setFontColor is called; onDraw then stores black here.
     */
    private Integer fontColor;
    /**
     * A null value or Integer.MIN_VALUE turns off the outline pass.
     */
    private Integer outlineColor;
    /**
     * Default of 5 px; zero or a negative value turns off the outline pass.
     */
    private float strokeWidth = 5.0f;

    public OutlinedEditText(Context context) {
        super(context);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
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

        // The black default is written back into the field, so it stays until setFontColor
        // replaces it.
        if (fontColor == null) {
            fontColor = Color.BLACK;
        }
        this.setTextColor(fontColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);

        super.onDraw(canvas);
    }

    public void setFontColor(Integer fontColor) {
        this.fontColor = fontColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
