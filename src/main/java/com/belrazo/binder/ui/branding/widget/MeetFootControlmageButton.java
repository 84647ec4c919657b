/*
 * An image button tinted with the branding's general meet color filter, not the meet foreground
 * filter that the Fg variants use.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetFootControlmageButton extends BrandableImageButton {

    public MeetFootControlmageButton(Context context) {
        super(context);
    }

    public MeetFootControlmageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFootControlmageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is the same getter the meet image button and meet image view call, so all three take
     * their tint from one branding value.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
