/*
 * Tints an image view's icon by view state and draws an optional word over it. Colors for the
 * activated, enabled and disabled states come from XML attributes or the setters and are turned
 * into LightingColorFilters. drawableStateChanged picks one each time the view's state changes,
 * falling back to OrgBranding's filters for any state left unset. onDraw draws the image first and
 * then the word, through WordImageButton helpers that share this view's paint.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.widget.WordImageButton;
import com.belrazo.sdk.R;

public class BrandingStateImageView extends AppCompatImageView {
    /**
     * Null means no color was set for that state, so drawableStateChanged uses the OrgBranding
     * filter instead.
     */
    private ColorFilter defaultColorFilter = null;
    private ColorFilter activateColorFilter = null;
    private ColorFilter disableColorFilter = null;
    // A word (android:text) drawn under the image, as WordImageButton draws it.
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence word;

    public BrandingStateImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    /**
     * Reads the word first, then scans only the attributes actually present in the styled array; a
     * color attribute of 0 is treated like an absent one, so fully transparent black cannot be
     * chosen from XML.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        word = WordImageButton.word(context, attrs, wordPaint);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BrandingStateImageView, defStyle, 0);

        final int N = a.getIndexCount();
        int defaultC = 0;
        int activateC = 0;
        int disableC = 0;

        int attr = 0;

        for (int i = 0; i < N; ++i) {
            attr = a.getIndex(i);
            if (attr == R.styleable.BrandingStateImageView_defaultColor) {
                defaultC = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_activateColor) {
                activateC = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_disableColor) {
                disableC = a.getColor(attr, 0);
            }
        }
        a.recycle();

        if(defaultC != 0) {
            // The multiplier 0xFF000000 has zero RGB channels, so each pixel's color becomes
            // exactly the add color while its alpha is kept: a pixel (200,100,50) with add
            // 0x2196F3 turns into (0x21,0x96,0xF3), tinting the whole icon silhouette.
            defaultColorFilter = new LightingColorFilter(0xFF000000, defaultC);
        }

        if(activateC != 0) {
            activateColorFilter = new LightingColorFilter(0xFF000000, activateC);
        }

        if(disableC != 0) {
            disableColorFilter = new LightingColorFilter(0xFF000000, disableC);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw so the word is painted on top of the image.
        WordImageButton.drawWord(this, canvas, wordPaint, word);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Activated takes precedence over enabled or disabled: an activated but disabled view
        // still gets the activate filter.
        if(super.isActivated()) {
            ColorFilter colorFilter = activateColorFilter;
            if(colorFilter == null) {
                colorFilter = OrgBranding.getInstance().getBrandingColorFilter();
            }
            super.setColorFilter(colorFilter);
        } else {
            if(super.isEnabled()) {
                ColorFilter colorFilter = defaultColorFilter;
                if(colorFilter == null) {
                    colorFilter = OrgBranding.getInstance().getDefaultColorFilter();
                }
                super.setColorFilter(colorFilter);
            } else {
                ColorFilter colorFilter = disableColorFilter;
                if(colorFilter == null) {
                    colorFilter = OrgBranding.getInstance().getDisabledColorFilter();
                }
                super.setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Takes effect at the next drawable state change; nothing is reapplied here. Unlike the XML
     * path, a color of 0 here does set a filter.
     */
    public void setActivateDefaultColor(int color){
        activateColorFilter = new LightingColorFilter(0xFF000000, color);
    }

    public void setDefaultColor(int color){
        defaultColorFilter = new LightingColorFilter(0xFF000000, color);
    }

    public void setDisableDefaultColor(int color){
        disableColorFilter = new LightingColorFilter(0xFF000000, color);
    }


    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }
}
