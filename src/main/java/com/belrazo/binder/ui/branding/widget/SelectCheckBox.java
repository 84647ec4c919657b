/*
 * A check box that swaps its checkmark image by state, showing the branding's selected drawable
 * when checked and a fixed off drawable when unchecked. It redraws on attach and after each
 * setChecked, and whether a left compound drawable already exists decides where the image goes.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class SelectCheckBox extends AppCompatCheckBox {

    public SelectCheckBox(Context context) {
        super(context);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The button branch never touches compound drawables, so a check box that starts without a
     * left drawable stays in button mode on every later call.
     */
    private void updateDrawable() {
        Drawable drawable;
        if (getCompoundDrawables()[0] != null) {
            if (isChecked()) {
                drawable = OrgBranding.getInstance().getSelectedDrawable();
                setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
            }

        } else {
            if (isChecked()) {
                drawable = OrgBranding.getInstance().getSelectedDrawable();
                setButtonDrawable(drawable);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.member_check_off);
                setButtonDrawable(drawable);
            }
        }
    }

    /**
     * The images are applied again on attach so the current branding drawable is used even when
     * the checked state was set before the view joined a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateDrawable();
    }
}
