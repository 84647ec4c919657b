/*
 * Abstract image view that reapplies its color filter on each drawable state change. It uses the
 * subclass's normal filter while enabled and the OrgBranding disabled filter otherwise.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageView extends AppCompatImageView {
    public BrandableImageView(Context context) {
        super(context);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    protected abstract ColorFilter getNormalColorFilter();

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Toggling enabled updates the drawable state, so refresh picks up the new enabled value.
        refresh();
    }


    protected void refresh() {
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            // The disabled filter is fixed here. Changing it means overriding refresh itself.
            setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
    }
}
