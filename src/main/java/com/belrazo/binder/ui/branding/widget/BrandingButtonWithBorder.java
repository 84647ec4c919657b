/*
 * Outlined button in the branding color whose background is rebuilt as a new StateListDrawable
 * each time its drawable state changes. Every state is a rounded rectangle with a thin stroke.
 * Pressed fills with the mxCommon6 color under a branding-colored border, disabled uses mxBg1 for
 * both fill and border, and any other state is transparent with a branding border. Text colors
 * come from BrandingButton.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BrandingButtonWithBorder extends BrandingButton {
    public BrandingButtonWithBorder(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every state change, so the rebuilt background picks up the current branding
        // color each time.
        applyTextColorStateList();
    }

    private void applyTextColorStateList() {
        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(createStateDrawable());
        } else {
            this.setBackgroundDrawable(createStateDrawable());
        }
    }

    private StateListDrawable createStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed},
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxCommon6), OrgBranding.getInstance().getBrandingColor()));
        drawable.addState(new int[] {-android.R.attr.state_enabled},
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1), ContextCompat.getColor(getContext(), R.color.mxBg1)));
        // A StateListDrawable uses the first entry that matches, in the order added, so pressed
        // wins over disabled and the empty set catches everything else; adding the empty set first
        // would hide the other two.
        drawable.addState(new int[]{},
                createBorderDrawable(Color.TRANSPARENT, OrgBranding.getInstance().getBrandingColor()));
        return drawable;
    }
    
    private GradientDrawable createBorderDrawable(int fillColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        shape.setColor(fillColor);
        // The stroke width is 1.0f converted by UIDevice.dip2px for this context, giving a pixel
        // width.
        shape.setStroke(UIDevice.dip2px(getContext(), 1.0f), borderColor);
        return shape;
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
