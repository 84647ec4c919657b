/*
 * Image button tinted with the branding color filter that can also draw a word set through
 * WordImageButton and can take a custom disabled tint. Each constructor runs the base constructor,
 * then readAttributes. That method gets the word and sets up its paint through WordImageButton,
 * and turns an optional disableColor attribute into a LightingColorFilter. When no such color is
 * given, the disabled filter falls back to the base class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;
import com.belrazo.binder.ui.widget.WordImageButton;
import com.belrazo.sdk.R;

public class BrandingImageButton extends BrandableImageButton {

    /**
     * Null unless disableColor was set to a nonzero color; getDisabledColorFilter checks this to
     * choose between it and the base filter.
     */
    private LightingColorFilter disabledColorFilter;
    // A word (android:text) drawn under the image, as WordImageButton draws it.
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence word;

    public BrandingImageButton(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    /**
     * The one-argument constructor passes null attrs and 0, so only theme defaults apply there.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleId) {
        word = WordImageButton.word(context, attrs, wordPaint);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingImageButton, defStyleId, 0);
        int indexCount = a.getIndexCount();
        // 0 stands for "not set", so a disableColor of exactly 0 (fully transparent black) is
        // treated as absent.
        int color = 0;
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                color = a.getColor(attr, 0);
            }
        }
        a.recycle();
        if (color != 0) {
            // Multiplying by BLACK zeroes each source channel and then adds color, so every
            // pixel's RGB becomes that color with its alpha unchanged; with 0x336699, every pixel
            // turns to R 0x33, G 0x66, B 0x99.
            disabledColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the word paints on top of the finished image and
        // background.
        WordImageButton.drawWord(this, canvas, wordPaint, word);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        if (disabledColorFilter != null) {
            return disabledColorFilter;
        } else {
            return super.getDisabledColorFilter();
        }
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }
}
