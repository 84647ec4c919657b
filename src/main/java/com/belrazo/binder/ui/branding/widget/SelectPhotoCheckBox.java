/*
 * A photo-selection check box that shows the branding's selected drawable when checked and a fixed
 * photo off drawable when unchecked, refreshing on attach and after each setChecked.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class SelectPhotoCheckBox extends AppCompatCheckBox {

    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When a left compound drawable is present, it is replaced in place; otherwise the image goes
     * into the button drawable, and because that branch never sets compound drawables, the choice
     * holds on later calls.
     */
    private void updateDrawable() {
        Drawable drawable;
        if (getCompoundDrawables()[0] != null) {
            if (isChecked()) {
                drawable = OrgBranding.getInstance().getSelectedDrawable();
                setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_photo_check_off, 0, 0, 0);
            }

        } else {
            if (isChecked()) {
                drawable = OrgBranding.getInstance().getSelectedDrawable();
                setButtonDrawable(drawable);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off);
                setButtonDrawable(drawable);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateDrawable();
    }

    /**
     * The base class is called first so that isChecked already reports the new state when
     * updateDrawable runs.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateDrawable();
    }
}
