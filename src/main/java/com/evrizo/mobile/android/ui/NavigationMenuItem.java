/*
 * A checkable LinearLayout row for a navigation menu. setChecked(true) animates its own background
 * between two theme colours over 200ms and then reports the row to the SelectionCallback;
 * setChecked(false) restores the selector drawable. toggle flips the same checked flag but only
 * adds or clears a translucent dark colour filter on the current background, with no animation and
 * no callback. setCallback must come before the first setChecked(true), because the animation end
 * handler calls the callback without a null check.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.R;

public class NavigationMenuItem extends LinearLayout implements Checkable {
    /**
     * Package-private and shared by setChecked and toggle, which update it differently.
     */
    boolean checked;
    private SelectionCallback callback;

    public NavigationMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void animateBackgroundColor(final View view) {
        Integer colorFrom = ContextCompat.getColor(this.getContext(), R.color.slide_menu_left_selected_upper_value);
        Integer colorTo = ContextCompat.getColor(this.getContext(), R.color.slide_menu_left_selected);
        // ArgbEvaluator interpolates each colour channel separately between the two resource
        // colours.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // On Android this also runs after cancel(), so the callback fires whether the
                // animation completes or is cancelled.
                callback.onAnimationFinished(view);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {

            }

        });
        colorAnimation.setDuration(200);
        colorAnimation.start();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            animateBackgroundColor(this);
        } else {
            // Replaces the solid colour left by the animation; super bypasses any override of
            // setBackgroundResource in this class.
            super.setBackgroundResource(R.drawable.slide_menu_item_selector);
        }
    }

    /**
     * Acts on whatever drawable is currently the background, so the filter stacks onto an animated
     * colour or onto the selector.
     */
    @Override
    public void toggle() {
        checked = !checked;
        if (checked) {
            super.getBackground().setColorFilter(Color.parseColor("#66000000"), PorterDuff.Mode.SRC_ATOP);
        } else {
            super.getBackground().clearColorFilter();
        }
    }
    public interface SelectionCallback {
        void onAnimationFinished(View view);
    }
}
