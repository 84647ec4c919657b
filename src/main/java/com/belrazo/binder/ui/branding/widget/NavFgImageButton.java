/*
 * An image button whose normal-state tint depends on a branding switch: it uses the navigation
 * foreground filter when navigation customization is on, and the general branding filter
 * otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class NavFgImageButton extends BrandableImageButton {

    public NavFgImageButton(Context context) {
        super(context);
    }

    public NavFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is read again on every call, so flipping it changes which filter the base class
     * receives the next time it asks.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled())
            return OrgBranding.getInstance().getNavFgColorFilter();
        else
            return OrgBranding.getInstance().getBrandingColorFilter();
    }
}
