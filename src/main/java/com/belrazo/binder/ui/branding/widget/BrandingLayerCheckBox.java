/*
 * Check box that, when attached to a window, tints the second layer of any LayerDrawable among its
 * compound drawables with the default color filter from OrgBranding. Because this runs only on
 * attach, drawables set later are not tinted.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingLayerCheckBox extends AppCompatCheckBox {
    public BrandingLayerCheckBox(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tintLayerDrawable();
    }

    private void tintLayerDrawable() {
        Drawable[] drawables = super.getCompoundDrawables();
        for (Drawable drawable: drawables) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable)drawable;
                // Only layer index 1 is tinted, so a LayerDrawable needs at least two layers; any
                // other drawable is left alone, and null slots fail the instanceof test and are
                // skipped.
                if (layerDrawable.getNumberOfLayers() >= 2)  {
                    layerDrawable.getDrawable(1).setColorFilter(OrgBranding.getInstance().getDefaultColorFilter());
                }
            }
        }
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
