package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon with a red count badge at its top right; a count of 0 shows no badge.
 */
public class Indicator extends AppCompatImageView {
    private int number;
    private final Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        badge.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndicatorIcon(int resId) {
        setImageResource(resId);
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number > 0) {
            float r = Math.min(getWidth(), getHeight()) / 4f;
            float cx = getWidth() - r;
            canvas.drawCircle(cx, r, r, badge);
            text.setTextSize(r * 1.2f);
            canvas.drawText(number > 99 ? "99+" : String.valueOf(number), cx, r - (text.descent() + text.ascent()) / 2, text);
        }
    }
}
