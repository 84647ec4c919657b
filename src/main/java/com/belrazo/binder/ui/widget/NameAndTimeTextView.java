/*
 * Custom view that draws a name followed by a time on one line with a single Paint, measuring both
 * strings into reused bounds rectangles. measureTexts refreshes those bounds and the reported
 * content width, and is called from onMeasure, onDraw and setValues. When name, time, margin and
 * gap together exceed the available width, capped by maxWidth, onDraw shortens the name with a
 * trailing "..." and places the time near the right edge; otherwise both are drawn side by side.
 * Colors, sizes and limits come from styled attributes read once in the constructor.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

/**
 * A two-part view: it displays a name on the left and a time next to it. If the name is too long
 * it will be elided so that the time is always fully visible.
 */
public class NameAndTimeTextView extends View {
    private String name;
    private String time;
    private boolean nameBold = false;
    private boolean timeBold = false;

    private int nameColor;
    private int timeColor;
    private int textSize;
    private int margin;
    private int maxWidth;
    private int gap;
    /**
     * Last measured width of name, time, margin and gap, limited to maxWidth; getRealWidth returns
     * it.
     */
    private int contentWidth;

    private Paint paint;
    /**
     * Filled by paint.getTextBounds relative to the baseline, so top is negative and bottom is the
     * descent below it; onDraw also reuses nameBounds while testing truncated names.
     */
    private Rect nameBounds;
    private Rect timeBounds;

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = context.getTheme();
        TypedArray viewAttrs = theme.obtainStyledAttributes(attrs, R.styleable.NameAndTimeTextView,
                defStyleAttr, 0);
        // Only attributes present in the set are visited, so the fallbacks given to getColor and
        // getDimensionPixelSize never apply to absent ones; an absent color stays 0, which is
        // fully transparent, and an absent text size stays 0.
        int attrCount = viewAttrs.getIndexCount();
        for (int i = 0; i < attrCount; ++i) {
            int index = viewAttrs.getIndex(i);
            if (index == R.styleable.NameAndTimeTextView_nameText) {
                name = viewAttrs.getString(index);
            } else if (index == R.styleable.NameAndTimeTextView_nameTextColor) {
                nameColor = viewAttrs.getColor(index, Color.BLACK);
            } else if (index == R.styleable.NameAndTimeTextView_timeText) {
                time = viewAttrs.getString(index);
            } else if (index == R.styleable.NameAndTimeTextView_timeTextColor) {
                timeColor = viewAttrs.getColor(index, Color.BLACK);
            } else if (index == R.styleable.NameAndTimeTextView_textSize) {
                textSize = viewAttrs.getDimensionPixelSize(index,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                getResources().getDisplayMetrics()));
            } else if (index == R.styleable.NameAndTimeTextView_margin) {
                margin = viewAttrs.getDimensionPixelSize(index,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                                getResources().getDisplayMetrics()));
            } else if (index == R.styleable.NameAndTimeTextView_maxWidth) {
                maxWidth = viewAttrs.getDimensionPixelSize(index,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                                getResources().getDisplayMetrics()));
            }
        }
        viewAttrs.recycle();
        paint = new Paint();
        paint.setTextSize(textSize);
        nameBounds = new Rect();
        timeBounds = new Rect();
        // Spacing of 4 dp between name and time, counted in every width check.
        gap = UIDevice.dip2px(getContext(), 4.0F);
    }

    public void setValues(String name, String time) {
        this.name = name;
        this.time = time;
        measureTexts();
        invalidate();
    }

    public int getRealWidth() {
        return contentWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        // Re-measuring restores nameBounds, which the truncation loop below overwrites with the
        // shortened text.
        measureTexts();
        int availWidth = getWidth();
        // A maxWidth of 0 means no cap here.
        if (maxWidth > 0 && availWidth > maxWidth) {
            availWidth = maxWidth;
        }
        String toDraw = null;
        if ((nameBounds.width() + timeBounds.width() + margin + gap) > availWidth) {
            // Tries the full name plus "..." and then drops one character at a time until it fits
            // in leftOver, stopping at one character plus "..."; an empty name yields only "...",
            // which is then not drawn.
            int leftOver = availWidth - timeBounds.width() - margin - 4;
            int i = name.length();
            int nameWidth;
            do {
                toDraw = name.substring(0, i);
                toDraw += "...";
                paint.getTextBounds(toDraw, 0, toDraw.length(), nameBounds);
                nameWidth = nameBounds.width();
            } while (--i > 0 && nameWidth > leftOver);

            if (!TextUtils.isEmpty(toDraw) && !TextUtils.equals(toDraw, "...")) {
                paint.setColor(nameColor);
                paint.setFakeBoldText(nameBold);
                // When the time is taller, the name's baseline moves down by half the height
                // difference so the two are vertically centered; nameBounds.height() -
                // nameBounds.bottom is the distance from the glyph top to the baseline, which puts
                // the glyph top at the top padding.
                if (timeBounds.height() > nameBounds.height()) {
                    canvas.drawText(toDraw, 0, getPaddingTop() + (timeBounds.height() - nameBounds.height()) / 2 + (nameBounds.height() - nameBounds.bottom), paint);
                } else {
                    canvas.drawText(toDraw, 0, getPaddingTop() + (nameBounds.height() - nameBounds.bottom), paint);
                }
            }
            paint.setFakeBoldText(timeBold);
            paint.setColor(timeColor);
            // leftOver + margin - 4 equals availWidth minus the time width minus 8, so the time
            // ends about 8 px short of the available edge.
            canvas.drawText(time, leftOver + margin - 4, getPaddingTop() + timeBounds.height() - timeBounds.bottom, paint);
        } else if (!TextUtils.isEmpty(name)) {
            paint.setColor(nameColor);
            paint.setFakeBoldText(nameBold);
            if (timeBounds.height() > nameBounds.height()) {
                canvas.drawText(name, 0, getPaddingTop() + (timeBounds.height() - nameBounds.height()) / 2 + (nameBounds.height() - nameBounds.bottom), paint);
            } else {
                canvas.drawText(name, 0, getPaddingTop() + (nameBounds.height() - nameBounds.bottom), paint);
            }
            paint.setColor(timeColor);
            paint.setFakeBoldText(timeBold);
            canvas.drawText(time, nameBounds.width() + margin, getPaddingTop() + (timeBounds.height() - timeBounds.bottom), paint);
        } else {
            paint.setColor(timeColor);
            paint.setFakeBoldText(timeBold);
            canvas.drawText(time, nameBounds.width() + margin, getPaddingTop() + (timeBounds.height() - timeBounds.bottom), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        measureTexts();
        int width, height;
        // Any mode other than EXACTLY, including AT_MOST, uses the full text width plus padding
        // without limiting it to wSize.
        if (wMode != MeasureSpec.EXACTLY) {
            width = nameBounds.width() + timeBounds.width() + margin + gap + getPaddingLeft() + getPaddingRight();
        } else {
            width = wSize;
        }
        if (hMode != MeasureSpec.EXACTLY) {
            // Height fits the taller of the two texts plus the vertical padding.
            Rect tallestBounds = nameBounds.height() > timeBounds.height() ? nameBounds : timeBounds;
            height = tallestBounds.height() + getPaddingTop() + getPaddingBottom();
        } else {
            height = hSize;
        }
        setMeasuredDimension(width, height);
    }

    private void measureTexts() {
        // Null strings become empty so that getTextBounds and the later drawText calls always
        // receive a string.
        if (name == null) {
            name = "";
        }
        paint.getTextBounds(name, 0, name.length(), nameBounds);
        if (time == null) {
            time = "";
        }
        paint.getTextBounds(time, 0, time.length(), timeBounds);
        int width = nameBounds.width() + timeBounds.width() + margin + gap;
        // With maxWidth left at 0, any positive width makes contentWidth 0.
        if (width > maxWidth) {
            contentWidth = maxWidth;
        } else {
            contentWidth = width;
        }
    }

    /**
     * Sets the color for the name part, the one shown first.
     * 
     * @param color
     */
    public void setNameTextColor(int color) {
        // The new color is used on the next draw; nothing is invalidated here.
        nameColor = color;
    }

    /**
     * Sets the color for the time part, the one shown second.
     * 
     * @param color
     */
    public void setTimeTextColor(int color) {
        timeColor = color;
    }

    public void setNameTextBold(boolean bold) {
        // Bold is applied as fake bold on the paint at the next draw.
        nameBold = bold;
    }

    public void setTimeTextBold(boolean bold) {
        timeBold = bold;
    }
}
