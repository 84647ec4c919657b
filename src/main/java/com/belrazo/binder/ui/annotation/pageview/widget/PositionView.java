/*
 * Draws a round position marker: a blue filled circle with a white border and, when the number is
 * non-zero, that number centred in white. The circle's radius is half of 40 dp, and the view
 * always measures to the diameter plus one border width on each side. In translucent mode both
 * paints are drawn at about half opacity.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

/**
 * The view to represent the position comment
 */
public class PositionView extends View {
    private Paint fillPaint;
    private Paint outlinePaint;
    /**
     * Half of 40 dp converted to pixels, computed once in the constructor.
     */
    private int radius;
    private int borderWidth;
    private int number;

    public PositionView(Context context, int number) {
        this(context, number, true);
    }

    public PositionView(Context context, int number, boolean translucent) {
        super(context);

        this.number = number;

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.WHITE);
        if (translucent) {
            // 127 of 255 is roughly half opacity.
            outlinePaint.setAlpha(127);
        }
        outlinePaint.setStyle(Paint.Style.STROKE);

        borderWidth = GraphicsUtil.dip2px(context, 2.0f);
        outlinePaint.setStrokeWidth(borderWidth);
        // The same paint draws the number, so the digits are white and stroked at the border width
        // rather than filled.
        outlinePaint.setTextSize(GraphicsUtil.sp2px(context, 17.0f));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#2D9CF5"));
        fillPaint.setStyle(Paint.Style.FILL);
        if (translucent) {
            fillPaint.setAlpha(127);
        }

        fillPaint.setStrokeWidth(0);

        radius = GraphicsUtil.dip2px(context, 40.0f) / 2;
    }

    @Override
    public CharSequence getContentDescription() {
        // Gives the marker an accessibility label such as "Position3".
        return String.format("Position%d", number);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border stroke straddles the circle's edge, so moving the centre in by borderWidth
        // keeps the stroke inside the measured box.
        int cx = radius + borderWidth;
        int cy = radius + borderWidth;

        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, outlinePaint);

        if (number != 0) {
            float textWidth = outlinePaint.measureText(String.valueOf(number));
            // ascent is negative, so this sum is usually negative. Subtracting half of it lowers
            // the baseline to centre the glyphs: ascent -16 and descent 4 give -12, which puts the
            // baseline at cy + 6.
            float textHeight = outlinePaint.descent() + outlinePaint.ascent();
            canvas.drawText(String.valueOf(number), cx - (int)(textWidth / 2.0f),
                    (int)(cy - textHeight / 2.0f), outlinePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's size specs. For example, a radius of 50 px and a border of 5 px
        // always give a 110 px square.
        setMeasuredDimension(radius * 2 + borderWidth * 2, radius * 2 + borderWidth * 2);
    }
}
