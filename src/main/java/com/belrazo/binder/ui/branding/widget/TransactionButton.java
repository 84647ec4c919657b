/*
 * A button styled by a string: applyUIStyle turns the style into background and text colors, and
 * refresh builds rounded normal, pressed and disabled backgrounds and text color selectors from
 * them. Refresh runs on attach, on each setEnabled and after setUIStyle, and it also passes the
 * label through the branding string lookup. Because the field initializer runs before each
 * constructor body, every constructor applies the normal style.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class TransactionButton extends AppCompatButton {
    /**
     * The style key is null or empty, "normal", "branding", or any string Color.parseColor
     * accepts; the field is public, but assigning it directly skips applyUIStyle and refresh, so
     * setUIStyle is the way to switch styles.
     */
    public String mUIStyle = "normal";
    private int bgColor;
    private int fgColor;

    public TransactionButton(Context context) {
        super(context);
        applyUIStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyUIStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyUIStyle();
    }

    /**
     * For example, "#FF0000" parses to a red fill with white text, while "bogus" throws
     * IllegalArgumentException and falls back to a white fill with mxCommon3 text, the same result
     * as an empty style or "normal".
     */
    private void applyUIStyle() {
        if (mUIStyle == null || mUIStyle.length() == 0) {
            bgColor = ApplicationDelegate.getColor(R.color.white);
            fgColor = ApplicationDelegate.getColor(R.color.mxCommon3);
        } else {
            if (TextUtils.equals(mUIStyle, "branding")) {
                bgColor = OrgBranding.getInstance().getBrandingColor();
                fgColor = OrgBranding.getInstance().getBrandingForegroundColor();
            } else if (TextUtils.equals(mUIStyle, "normal")) {
                bgColor = ApplicationDelegate.getColor(R.color.white);
                fgColor = ApplicationDelegate.getColor(R.color.mxCommon3);
            } else {
                try {
                    bgColor = Color.parseColor(mUIStyle);
                    fgColor = ApplicationDelegate.getColor(R.color.white);
                } catch (IllegalArgumentException ex) {
                    bgColor = ApplicationDelegate.getColor(R.color.white);
                    fgColor = ApplicationDelegate.getColor(R.color.mxCommon3);
                }
            }
        }
    }

    protected Drawable getNormalBgDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The stroke depends on the style string, not on the colors, so branding, parsed colors
        // and unparseable strings get no outline, even when the fill has fallen back to white.
        if (TextUtils.isEmpty(mUIStyle) || TextUtils.equals(mUIStyle, "normal")) {
            shape.setStroke(UIDevice.dip2px(getContext(), 1f), ContextCompat.getColor(getContext(), R.color.mxCommon6));
        }
        shape.setColor(bgColor);
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The pressed fill is derived from bgColor through ColorUtils.darker with 0.15f, so it
        // follows whichever style is active.
        shape.setColor(ColorUtils.darker(bgColor, 0.15f));
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    /**
     * This drawable is used only while the button is disabled; it ignores the style and always has
     * the outline plus the mxCommon7 fill.
     */
    protected Drawable getDisabledBgDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(UIDevice.dip2px(getContext(), 1f), ContextCompat.getColor(getContext(), R.color.mxCommon6));
        shape.setColor(ContextCompat.getColor(getContext(), R.color.mxCommon7));
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    protected int getNormalFgColor() {
        return fgColor;
    }

    protected int getPressedFgColor() {
        return fgColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    protected void refresh() {
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }

        // setBackground exists only from API 16 (Jelly Bean), so older devices go through the
        // deprecated setBackgroundDrawable with the same drawables.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (isEnabled()) {
                setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(
                        getNormalBgDrawable(), getPressedBgDrawalbe()));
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
        // Disabled text uses mxCommon4 for both states, overriding the style's foreground color.
        if (isEnabled())
            setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));
        else {
            setTextColor(AndroidUtils.selectorText(getContext(), ApplicationDelegate.getColor(R.color.mxCommon4), ApplicationDelegate.getColor(R.color.mxCommon4)));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    /**
     * applyUIStyle must run before refresh, because refresh builds the drawables from the freshly
     * computed bgColor and fgColor.
     */
    public void setUIStyle(String uiStyle) {
        mUIStyle = uiStyle;
        applyUIStyle();
        refresh();

    }
}
