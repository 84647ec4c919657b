/*
 * A text view colored with the branding's meet color, both for its text and for its normal color
 * filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class MeetTextView extends BrandableTextView {

    public MeetTextView(Context context) {
        super(context);
    }

    public MeetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This uses the plain meet color, not the meet foreground color, and the filter below is the
     * meet color filter from the same singleton.
     */
    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
