/*
 * Abstract button that rebuilds its background and text color from drawables and colors supplied
 * by a subclass. This happens when the button is attached to a window and again after each
 * setEnabled call. refresh() first runs non-empty text through the OrgBranding string lookup. It
 * then picks one of two paths: a normal/pressed selector for both background and text when
 * enabled, or a flat rounded background and a fixed text color when disabled. The four abstract
 * getters are called again on every refresh.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public abstract class BrandableBgButton extends AppCompatButton {

    public BrandableBgButton(Context context) {
        super(context);
    }

    public BrandableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

    /**
     * Default disabled background: a rectangle filled with mxBg1, rounded by the
     * brandable_button_corner dimension. Subclasses may override it.
     */
    protected Drawable getDisabledBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.mxBg1));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        return drawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs after the superclass attach work, so the branded text and state-dependent
        // background are in place once the view is in a window.
        refresh();
    }

    protected void refresh() {
        // The lookup is keyed by whatever text is current. Because refresh also runs on each
        // setEnabled, text that was already branded is looked up again.
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }

        // setBackground exists only from API 16 (JELLY_BEAN). Older releases need
        // setBackgroundDrawable; both branches otherwise choose the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (isEnabled()) {
                setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            if (isEnabled()) {
                setBackground(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackground(getDisabledBgDrawable());
            }
        }

        if (isEnabled()) {
            setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));
        } else {
            setTextColor(ContextCompat
                    .getColor(ApplicationDelegate.getContext(), R.color.button_text_disabled));
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        // The superclass call comes first so that isEnabled() inside refresh already reports the
        // new state.
        super.setEnabled(enabled);
        refresh();
    }
}
