/*
 * Tints a linear layout's background with the meet color on every drawable state change, so the
 * tint is applied again after each change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public class MeetBgLinearLayout extends LinearLayout {

    public MeetBgLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Unlike MeetBgRelativeLayout, the enabled state is not checked here, so a disabled layout
        // keeps the meet color.
        AndroidUtils.tint(super.getBackground(), OrgBranding.getInstance().getMeetColor());
    }

    public MeetBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
