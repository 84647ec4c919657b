/*
 * Hosts one child view that slides in from above by animating translationY between -300 and 0, and
 * shows or hides itself as the user drags vertically. showContent swaps the child. If the
 * container is on screen, it slides out first, replaces the child when that animation ends, then
 * slides back. Otherwise it swaps the child as the slide-in starts. dispatchTouchEvent writes the
 * drag direction into pendingState and calls show or hide only when that differs from
 * appliedState. showContent and hideAndClear reset pendingState to -1 when their animations end.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class AlertContainer extends FrameLayout {
    /**
     * Direction codes stored in pendingState and appliedState; -1 in either means no direction
     * yet.
     */
    int directionDown = 0;
    int directionUp = 1;

    int pendingState = -1;
    int appliedState = -1;

    boolean hideable = true;

    float currentY;
    /**
     * Y of the previous touch event, set on ACTION_DOWN and after each ACTION_MOVE, used to
     * compute dragDelta.
     */
    float contentHolder;
    float dragDelta;



    public AlertContainer(Context context) {
        super(context);
    }
    public AlertContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void showContent(View view){
        // A translation of zero or more means the container is currently on screen, so the old
        // child must slide out before being replaced.
        if(getTranslationY()>=0f) {
            // The 300 is a raw pixel offset for translationY, not converted from dp.
            final float startY = -300f, destY = 0f;
            // animate() hands back this view's single ViewPropertyAnimator, so the end callback
            // below can queue the second leg on the same object.
            final ViewPropertyAnimator animator = animate();
            animator.translationY(startY);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    removeAllViews();
                    addView(view, 0);
                    // Second leg: slide the new child back down to 0.
                    animator.translationY(destY);
                    animator.start();
                    pendingState = -1;
                    // Clearing the listener before the second leg ends stops its end event from
                    // rerunning this callback, which would swap the view and restart the slide
                    // again.
                    animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }else {
            // The container is already above the screen, so the child is swapped as the slide down
            // begins; a ViewPropertyAnimator starts on its own without an explicit start().
            ViewPropertyAnimator animator = animate().translationY(0f);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    removeAllViews();
                    addView(view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Only slides up; children stay attached, unlike hideAndClear.
     */
    public void hide(){
        animate().translationY(-300f);
    }

    public boolean isHideable() {
        return hideable;
    }

    public void hideAndClear() {
        animate().translationY(-300f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeAllViews();
                pendingState = -1;
                animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get every event first and their result is returned unchanged; the drag logic
        // below only watches the event stream.
        boolean i = super.dispatchTouchEvent(ev);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        if(!isHideable())
            return i;
        // While fully shown, touches inside the container's height plus the action bar height are
        // left alone; ev.getY() is relative to this view.
        if(getY()==0 && ev.getY()<=getHeight()+actionBarHeight)
            return i;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentY = ev.getY();
                // A positive delta means the finger moved down, which reveals the container.
                // Example: previous Y 100, current Y 130 gives a delta of 30, so pendingState
                // becomes directionUp.
                dragDelta = currentY - contentHolder;
                if (dragDelta > 0)
                    pendingState = directionUp;
                else
                    pendingState = directionDown;
                contentHolder = currentY;
                break;
            case MotionEvent.ACTION_DOWN:
                contentHolder = ev.getY();
                break;
        }

        // Animations fire only when the direction changes, so a run of moves in one direction does
        // not restart them. A pendingState of -1 calls neither show nor hide but still syncs
        // appliedState.
        if (appliedState != pendingState) {
            if (pendingState == directionUp)
                show();
            else if (pendingState == directionDown)
                hide();
            appliedState = pendingState;

        }
        return i;
    }


    public void show() {
        animate().translationY(0);
        pendingState = directionUp;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }
}
