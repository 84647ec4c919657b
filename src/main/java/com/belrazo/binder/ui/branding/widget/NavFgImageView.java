/*
 * An image view tinted like the navigation foreground image button: it uses the navigation
 * foreground filter when navigation customization is enabled, and the general branding filter
 * otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class NavFgImageView extends BrandableImageView {

    public NavFgImageView(Context context) {
        super(context);
    }


    public NavFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With customization off, the fallback is the general branding filter rather than leaving the
     * image untinted, and the flag is checked on each call.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled())
            return OrgBranding.getInstance().getNavFgColorFilter();
        else
            return OrgBranding.getInstance().getBrandingColorFilter();
    }
}
