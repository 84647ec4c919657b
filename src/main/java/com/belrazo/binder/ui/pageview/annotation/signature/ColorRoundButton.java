/*
 * Draws a filled rounded square in filledColor, sized to the smaller of the view's width and
 * height and anchored at the top-left corner. setSelected stores the flag and requests a redraw.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View {
    private boolean selected;
    private int filledColor;
    private Paint paint = new Paint();
    private RectF rect = new RectF();

    public ColorRoundButton(Context context) {
        super(context);
    }

    public int getFilledColor() {
        return filledColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clamping to the shorter side keeps the shape square; an 80x50 view draws a 50x50 square
        // at the top-left and leaves the rest empty.
        int w = getWidth();
        int h = getHeight();
        if (w > h) {
            w = h;
        } else if (w < h) {
            h = w;
        }
        paint.setAntiAlias(true);
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);

        rect.set(0, 0, w, h);
        // The corner radius is 15 pixels on both axes, whatever the view size.
        canvas.drawRoundRect(rect, 15, 15, paint);
    }

    public void setFilledColor(int color) {
        // Does not invalidate, so a new color appears only on the next draw.
        filledColor = color;
    }

    @Override
    public void setSelected(boolean selected) {
        // Keeps its own field instead of calling View.setSelected, then invalidates so onDraw runs
        // again.
        this.selected = selected;
        invalidate();
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
