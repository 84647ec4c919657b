/*
 * Branded variant of BrandableButton: its normal text color is the branding color and its normal
 * color filter is the branding color filter. Both are read from the OrgBranding singleton on each
 * call, and all other states are left to the base class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;

public class BrandingButton extends BrandableButton {

    public BrandingButton(Context context) {
        super(context);
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }
}
