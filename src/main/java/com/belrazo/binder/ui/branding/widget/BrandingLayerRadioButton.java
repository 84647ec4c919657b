/*
 * Radio button that tints the second layer of each LayerDrawable among its compound drawables.
 * Checked uses the branding color filter and unchecked uses the default filter, both from
 * OrgBranding. The tint is applied when attached to a window and after every setChecked, so it
 * follows the checked state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingLayerRadioButton extends AppCompatRadioButton {
    public BrandingLayerRadioButton(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tintLayerDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first so that isChecked inside tintLayerDrawable already returns the new
        // value.
        super.setChecked(checked);
        tintLayerDrawable();
    }

    private void tintLayerDrawable() {
        Drawable[] drawables = super.getCompoundDrawables();
        for (Drawable drawable: drawables) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable)drawable;
                // Only layer index 1 is recolored, so at least two layers are needed; null or
                // non-layer slots fail instanceof and are skipped.
                if (layerDrawable.getNumberOfLayers() >= 2)  {
                    layerDrawable.getDrawable(1).setColorFilter(isChecked() ? OrgBranding.getInstance().getBrandingColorFilter() :
                            OrgBranding.getInstance().getDefaultColorFilter());
                }
            }
        }
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
