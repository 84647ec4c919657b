/*
 * Slides views along the X or Y axis with the view's property animator and ties visibility to the
 * motion. Hiding animates to an offset and sets GONE when the animation ends, while showing makes
 * the view VISIBLE at once as it moves. The listener is stored on the view's animator and stays
 * there, so each show path clears it to stop an earlier hide listener from firing later.
 */
package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

public class AnimationHelper {

    private AnimationHelper() {

    }

    /**
     * A zero anchor skips animation and applies the visibility directly. Otherwise GONE slides to
     * the anchor offset and hides on end, and any other visibility slides back to zero and shows.
     */
    public static void translateX(final View view, final int anchor, int visibility) {
        if (view == null) {
            return;
        }
        if (anchor != 0) {
            if (visibility == View.GONE) {
                view.animate().translationX(anchor).setDuration(DURATION);
                view.animate().setListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            } else {
                view.animate().translationX(0).setDuration(DURATION);
                // Without this, a hide listener left by an earlier call would set GONE when this
                // show animation ends.
                view.animate().setListener(null);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(visibility);
        }
    }

    public static void translateY(final View view, final int anchor, int visibility) {
        // The default listener sets GONE only once the slide finishes, so the view stays visible
        // while it moves out.
        translateY(view, anchor, visibility, new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Unlike translateX, showing moves to the anchor rather than back to zero, and GONE with a
     * zero anchor hides at once without animation. The supplied listener is attached only on the
     * hide path, so with a caller's listener the view ends up GONE only if that listener does it.
     */
    public static void translateY(final View view, final int anchor, int visibility,
                                  AnimatorListener l) {
        if (view == null) {
            return;
        }
        if (visibility == View.GONE) {
            if (anchor == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.animate().translationY(anchor).setDuration(DURATION);
                view.animate().setListener(l);
            }
        } else {
            view.animate().translationY(anchor).setDuration(DURATION);
            view.animate().setListener(null);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static final int DURATION = 400;
}
