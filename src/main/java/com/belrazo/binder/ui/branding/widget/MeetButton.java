/*
 * Supplies BrandableButton with the meet color filter and the meet color as its normal text color,
 * both read from OrgBranding on each call. MeetFgButton does the same with the foreground
 * variants.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;

public class MeetButton extends BrandableButton {

    public MeetButton(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetColor();
    }

    public MeetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
