/*
 * Abstract button that takes its text color from a two-entry ColorStateList, built from the
 * subclass's normal color and a disabled color, and applies it in every constructor. The same
 * state list tints the compound drawables whenever the drawable state changes, so icons follow the
 * text between enabled and disabled. When the button is attached to a window, non-empty text
 * passes through the OrgBranding string lookup.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public abstract class BrandableButton extends AppCompatButton {

    /**
     * Built lazily on first use and reused afterwards, so later changes in what getNormalTextColor
     * or getDisabledTextColor return are not picked up.
     */
    private ColorStateList cachedColorStateList;

    public BrandableButton(Context context) {
        super(context);

        // Called from the constructor, so a subclass's getNormalTextColor runs before that
        // subclass's own field initializers and must not depend on them.
        applyTextColorStateList();
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTextColorStateList();
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTextColorStateList();
    }

    private void applyTextColorStateList() {
        // super.setTextColor skips any setTextColor override in this class or its subclasses.
        super.setTextColor(getColorStateList());
    }

    private ColorStateList getColorStateList() {
        if (cachedColorStateList == null) {
            int[] colors = new int[]{getNormalTextColor(), getDisabledTextColor()};

            // A ColorStateList uses the first state set the view matches, and the empty set
            // matches every state. An enabled (even pressed) button therefore gets the normal
            // color, and a disabled one falls through to the disabled color. Putting the empty set
            // first would make every state use the disabled color.
            int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{}, // disabled
            };

            cachedColorStateList = new ColorStateList(states, colors);
        }

        return cachedColorStateList;
    }

    protected abstract int getNormalTextColor();

    protected int getDisabledTextColor() {
        // Default disabled text color is mxCommon5. Subclasses may override it.
        return ContextCompat.getColor(getContext(), R.color.mxCommon5);
    }

    protected abstract ColorFilter getNormalColorFilter();

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // tint compound drawables with the text color state list
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables != null) {
            // Slots are left, top, right, bottom. Any slot without a drawable is null and is
            // skipped.
            if (drawables != null && drawables.length > 0 && drawables[0] != null) {
                AndroidUtils.tint(drawables[0], getColorStateList());
            }

            if (drawables != null && drawables.length > 1 && drawables[1] != null) {
                AndroidUtils.tint(drawables[1], getColorStateList());
            }

            if (drawables != null && drawables.length > 2 && drawables[2] != null) {
                AndroidUtils.tint(drawables[2], getColorStateList());
            }

            if (drawables != null && drawables.length > 3 && drawables[3] != null) {
                AndroidUtils.tint(drawables[3], getColorStateList());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The branding lookup uses the text present at attach time. Text set after attaching is
        // not passed through it.
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }
}
