/*
 * Gives BrandableBgButton a rounded rectangle filled with the meet color and a pressed copy
 * darkened by 0.15f, with white text in both states. The meet color is read from OrgBranding each
 * time a drawable is built, so each call reflects the current branding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

public class MeetBgButton extends BrandableBgButton {

    public MeetBgButton(Context context) {
        super(context);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(OrgBranding.getInstance().getMeetColor());

        normal.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return normal;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        // Reads getMeetColor separately from the normal drawable; the pressed copy uses the same
        // radius, so only the fill changes on press.
        pressed.setColor(ColorUtils.darker(OrgBranding.getInstance().getMeetColor(), 0.15f));

        pressed.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        return pressed;

    }

    public MeetBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getNormalFgColor() {
        return Color.WHITE;
    }

    @Override
    protected int getPressedFgColor() {
        return Color.WHITE;
    }
}
