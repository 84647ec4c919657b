/*
 * A text view that takes both its normal text color and its normal color filter from the
 * branding's meet foreground settings, supplied to the base class through two overrides.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class MeetFgTextView extends BrandableTextView {

    public MeetFgTextView(Context context) {
        super(context);
    }

    public MeetFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both this color and the filter below are fetched fresh from the OrgBranding singleton on
     * each call; this view caches neither.
     */
    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetForegroundColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetForegroundColorFilter();
    }
}
