package com.evrizo.mobile.android.ui.slidinglayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Exposes an xFraction property so animators can slide the layout by a share of its own width.
 */
public class SlidingLinearLayout extends LinearLayout {
    private float fraction = 0f;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shifts the layout horizontally by the given fraction of its width.
     *
     * @param fraction the share of the width to translate by
     */
    public void setXFraction(float fraction) {
        this.fraction = fraction;

        // ensure that the layout has already been laid out before setting the Xfraction
        if (getWidth() == 0) {
            // At most one listener is queued; repeated calls before layout only update fraction,
            // and the latest value wins.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed before re-entering so the retry cannot queue itself again; later
                        // zero-width calls add no new listener.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(SlidingLinearLayout.this.fraction);
                        return true;
                    }
                };

                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            return;
        }

        // For example, a width of 400 px and fraction -0.5 gives a translation of -200 px.
        setTranslationX(getWidth() * fraction);
    }
}
