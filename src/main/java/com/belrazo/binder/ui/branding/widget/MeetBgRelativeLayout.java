/*
 * Tints a relative layout's background by enabled state on every drawable state change: the meet
 * color while enabled and OrgBranding's disabled color otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public class MeetBgRelativeLayout extends RelativeLayout {

    public MeetBgRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only enabled is consulted; pressed or selected states get the same tint as plain
        // enabled.
        if(super.isEnabled())
            AndroidUtils.tint(super.getBackground(), OrgBranding.getInstance().getMeetColor());
        else
            AndroidUtils.tint(super.getBackground(), OrgBranding.getInstance().getDisabledColor());
    }

    public MeetBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
