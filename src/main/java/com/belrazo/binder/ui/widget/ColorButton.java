package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A pen colour swatch of the annotation panel: a dot of the filled colour whose size shows the
 * stroke size, ringed while selected. As an Observer it takes each stroke size it is sent.
 */
public class ColorButton extends View implements Observer {
    private int filledColor = Color.BLACK;
    private int strokeSize = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object size) {
        setStrokeSize((Integer) size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float r = Math.max(2f, Math.min(max - 3, max * (0.3f + strokeSize / 30f)));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(filledColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max - 1, paint);
        }
    }
}
