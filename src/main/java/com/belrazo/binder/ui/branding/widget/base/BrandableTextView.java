/*
 * Abstract text view that sets a plain text color and compound-drawable color filters according to
 * whether it is enabled. It recomputes both on each setEnabled call and on window attach, and also
 * sends non-empty text through the OrgBranding lookup at attach time. Unlike a state list, a plain
 * color does not follow state changes by itself, so it is reapplied only on these two paths.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public abstract class BrandableTextView extends AppCompatTextView {

    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyTextColor() {
        if (isEnabled()) {
            super.setTextColor(getNormalTextColor());
        } else {
            // Disabled text uses mxCommon4. It is not overridable.
            super.setTextColor(getResources().getColor(R.color.mxCommon4));
        }
    }

    private void applyCompoundDrawableFilters() {
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }

        // One filter is chosen and shared by all four slots (left, top, right, bottom). Null slots
        // are skipped.
        ColorFilter colorFilter = null;

        if (isEnabled()) {
            colorFilter = getNormalColorFilter();
        } else {
            colorFilter = OrgBranding.getInstance().getDisabledColorFilter();
        }

        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(colorFilter);
        }

        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(colorFilter);
        }

        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(colorFilter);
        }

        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(colorFilter);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The superclass call comes first so isEnabled() in the helpers returns the new value.
        super.setEnabled(enabled);

        applyTextColor();
        applyCompoundDrawableFilters();
    }

    protected abstract ColorFilter getNormalColorFilter();

    protected abstract int getNormalTextColor();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Compound drawables set after the last setEnabled get their filter here. Drawables set
        // after attaching are not filtered until the next setEnabled call.
        applyTextColor();
        applyCompoundDrawableFilters();

        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }
}
