/*
 * Image view tinted with the branding foreground color filter from OrgBranding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingFgImageView extends BrandableImageView {

    public BrandingFgImageView(Context context) {
        super(context);
    }

    /**
     * Overrides the base refresh so the foreground filter is applied in every state and only alpha
     * shows whether the view is enabled: 255 (opaque) when enabled, 150 of 255 (about 59%) when
     * disabled.
     */
    @Override
    protected void refresh() {
        setColorFilter(getNormalColorFilter());
        if (isEnabled()) {
            setAlpha(255);
        } else {
            setAlpha(150);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
