/*
 * Supplies the shapes and colors that the BrandableBgButton base uses for its normal and pressed
 * looks. Normal is a rounded rectangle filled with the branding color, and pressed is the same
 * shape 15% darker. Both states use the branding foreground color for their content. Each getter
 * reads OrgBranding and builds a new drawable at call time, so the result matches the branding at
 * the moment the base asks for it.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

public class BrandingBgButton extends BrandableBgButton {

    public BrandingBgButton(Context context) {
        super(context);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(OrgBranding.getInstance().getBrandingColor());
        // Corner radius comes from a dimension resource in pixels; the pressed drawable uses the
        // same resource, so both states keep one outline.
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    @Override
    protected int getNormalFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        int color = OrgBranding.getInstance().getBrandingColor();
        // ColorUtils.darker scales each RGB channel by 1 - 0.15 and keeps alpha; for example a
        // channel of 200 becomes 170, since 200 * 0.85 is truncated to an int.
        color = ColorUtils.darker(color, 0.15f);
        shape.setColor(color);
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    /**
     * Same foreground color as the normal state, so only the background changes on press.
     */
    @Override
    protected int getPressedFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
