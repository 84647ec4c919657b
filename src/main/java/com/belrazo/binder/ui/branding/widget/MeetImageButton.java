/*
 * An image button that hands the base class the branding's meet color filter as its normal-state
 * tint.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetImageButton extends BrandableImageButton {

    public MeetImageButton(Context context) {
        super(context);
    }

    public MeetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The filter is taken from the OrgBranding singleton on every call, and nothing is stored in
     * this button.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
