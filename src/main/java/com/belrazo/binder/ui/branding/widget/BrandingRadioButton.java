/*
 * Radio button styled from OrgBranding. Its text color is clr_slide_text when unchecked and the
 * branding color when checked. Its compound drawables take the branding filter when checked and
 * the disabled filter otherwise. Both are applied when attached to a window and again after every
 * setChecked. On attach, non-empty text is also passed through OrgBranding.getBrandingString and
 * set back.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingRadioButton extends AppCompatRadioButton {

    /**
     * Built once on first use and then kept, so the branding color captured at that moment stays
     * for the life of this view.
     */
    private ColorStateList textColorStateList;

    public BrandingRadioButton(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColor();
        applyCompoundDrawableFilters();
        // Null or empty text is left alone; otherwise the text, turned into a plain String, is
        // replaced by OrgBranding's branded version of it.
        if ( !TextUtils.isEmpty(getText()))
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first so that isChecked in applyCompoundDrawableFilters sees the new state.
        super.setChecked(checked);
        applyTextColor();
        applyCompoundDrawableFilters();
    }

    private void applyTextColor() {
        if (textColorStateList == null) {
            textColorStateList = createTextColorStateList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }
        // Passes a state list rather than one color, so the checked and unchecked colors switch by
        // themselves as the state changes.
        super.setTextColor(textColorStateList);
    }

    private void applyCompoundDrawableFilters() {
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        ColorFilter brandingColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
        ColorFilter disableColorFilter = OrgBranding.getInstance().getDisabledColorFilter();
        // Slots 0 to 3 are the left, top, right and bottom drawables; each non-null one gets the
        // branding filter when checked and the disabled filter when not.
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(super.isChecked() ? brandingColorFilter : disableColorFilter);
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(super.isChecked() ? brandingColorFilter : disableColorFilter);
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(super.isChecked() ? brandingColorFilter : disableColorFilter);
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(super.isChecked() ? brandingColorFilter : disableColorFilter);
        }
    }

    private ColorStateList createTextColorStateList(int normalColor, int selectedColor) {
        final int[] colors = new int[] { normalColor, selectedColor };
        final int[][] states = new int[2][1];
        // The unchecked entry uses the negated attribute, so the two entries never match together;
        // normalColor goes with unchecked and selectedColor with checked.
        states[0] = new int[] { -android.R.attr.state_checked };
        states[1] = new int[] { android.R.attr.state_checked };
        return new ColorStateList(states, colors);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
