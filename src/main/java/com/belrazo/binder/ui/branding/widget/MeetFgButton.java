/*
 * Supplies BrandableButton with the meet foreground color filter and the meet foreground text
 * color, both read from OrgBranding on each call; it is the foreground counterpart of MeetButton.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;

public class MeetFgButton extends BrandableButton {

    public MeetFgButton(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetForegroundColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetForegroundColor();
    }

    public MeetFgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
