/*
 * Abstract image button that swaps its image color filter on every drawable state change: the
 * subclass's normal filter while enabled, a disabled filter otherwise.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageButton extends AppCompatImageButton {
    public BrandableImageButton(Context context) {
        super(context);
    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    protected abstract ColorFilter getNormalColorFilter();

    /**
     * The default disabled filter comes from OrgBranding. Subclasses may override it.
     */
    protected ColorFilter getDisabledColorFilter() {
        return OrgBranding.getInstance().getDisabledColorFilter();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Enabling or disabling the view triggers drawableStateChanged, so the filter is reapplied
        // whenever setEnabled changes the state.
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(getDisabledColorFilter());
        }
    }
}
