/*
 * Supplies BrandableImageView with OrgBranding's favorite color filter as the normal-state tint;
 * the constructors only forward to the base class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class FavoriteImageView extends BrandableImageView {

    public FavoriteImageView(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getFavoriteColorFilter();
    }

    public FavoriteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
