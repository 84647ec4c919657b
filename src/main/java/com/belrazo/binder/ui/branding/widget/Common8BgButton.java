/*
 * Gives BrandableBgButton a rounded rectangle in the mxCommon8 color for the normal state and a
 * darkened copy for the pressed state, with black text normally and white text while pressed. Each
 * getter builds a fresh drawable, so the two never share state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

public class Common8BgButton extends BrandableBgButton {

    public Common8BgButton(Context context) {
        super(context);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        // The fill comes from the fixed mxCommon8 resource, not from OrgBranding, so this button
        // does not follow the organization's colors.
        normal.setColor(ApplicationDelegate.getColor(R.color.mxCommon8));

        normal.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return normal;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);

        // darker with 0.15f gives the pressed shade; the corner radius matches the normal
        // drawable, so only the fill changes on press.
        pressed.setColor(ColorUtils.darker(ApplicationDelegate.getColor(R.color.mxCommon8), 0.15f));

        pressed.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        return pressed;
    }

    public Common8BgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Common8BgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getNormalFgColor() {
        return Color.BLACK;
    }

    @Override
    protected int getPressedFgColor() {
        return Color.WHITE;
    }
}
