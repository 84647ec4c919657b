/*
 * Tints a tab icon with the branding color filter while selected and the light default filter
 * otherwise, choosing again on every drawable state change so a selection change recolors it at
 * once.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingTabIconView extends AppCompatImageView {

    public BrandingTabIconView(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only the selected state is checked; enabled, pressed or activated states do not affect
        // the tint.
        if(super.isSelected()) {
            super.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        } else {
            super.setColorFilter(OrgBranding.getInstance().getLightDefaultColorFilter());
        }
    }

    public BrandingTabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTabIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
