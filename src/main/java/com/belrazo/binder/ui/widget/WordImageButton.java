package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * An image button that also shows its word (android:text, in android:textColor) in its bottom
 * padding, under its image, so a button whose art is a plain placeholder still says what it does.
 */
public class WordImageButton extends ImageButton {
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.text};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint disabledPaint = new Paint();
    private CharSequence word;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word = word(context, attrs, paint);
    }

    /** Reads a view's word (android:text) and sets its colour (android:textColor) on paint. */
    public static CharSequence word(Context context, AttributeSet attrs, Paint paint) {
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        paint.setColor(a.getColor(0, 0xFF212121));
        CharSequence word = a.getText(1);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        return word;
    }

    /** Sets the word, for a button whose image (and so whose action) the code sets. */
    public void setWord(CharSequence word) {
        this.word = word;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEnabled()) {
            super.onDraw(canvas);
        } else {
            // A disabled button's image goes through OrgBranding's disabled filter, as BrandingStateImageView's does.
            disabledPaint.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            canvas.saveLayer(null, disabledPaint);
            super.onDraw(canvas);
            canvas.restore();
        }
        drawWord(this, canvas, paint, word);
    }

    /** Draws the word in the view's bottom padding, under its image (another image view with a word uses it too). */
    public static void drawWord(View view, Canvas canvas, Paint paint, CharSequence word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        String text = word.toString();
        paint.setTextSize(Math.min(view.getPaddingBottom() * 0.8f, 11 * view.getResources().getDisplayMetrics().scaledDensity));
        float width = paint.measureText(text);
        if (width > view.getWidth() - 4) {
            paint.setTextSize(paint.getTextSize() * (view.getWidth() - 4) / width);
        }
        float y = view.getHeight() - view.getPaddingBottom() / 2f - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, view.getWidth() / 2f, y, paint);
    }
}
