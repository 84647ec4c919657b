/*
 * Supplies BrandableTextView with the branding color filter and a normal text color that is the
 * branding color until setTextColor(int) is called, after which the caller's color is kept.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class BrandingTextView extends BrandableTextView {

    /**
     * Set by setTextColor(int) and never cleared, so once a caller picks a color,
     * getNormalTextColor no longer returns the branding color; the ColorStateList overload is not
     * overridden here and does not set it.
     */
    private boolean hasCustomTextColor;

    private int textColor;

    public BrandingTextView(Context context) {
        super(context);
    }


    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return this.hasCustomTextColor ? this.textColor : OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        this.hasCustomTextColor = true;
        this.textColor = textColor;
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
