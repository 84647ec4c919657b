/*
 * Bottom bar that hides by moving down by exactly its own height and follows scroll deltas through
 * translateBy, clamped between fully shown (0) and fully hidden (its height).
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BottomActionBar extends FrameLayout {

    public BottomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hide(){
        setTranslationY(getHeight());
    }

    public void show(){
        setTranslationY(0);
    }

    /**
     * Positive dy moves the bar down and caps it at its height. Negative dy moves it up and floors
     * it at 0. A dy of zero snaps it back to 0. Example: height 120, translation 100, dy 40 gives
     * 140, clamped to 120. Translation 20 with dy -30 gives -10, clamped to 0.
     */
    public void translateBy(int dx, int dy){
        final int direction_down = 2, direction_up=1, direction_nan=0;
        int dir = direction_nan;
        if(dy<0)
            dir = direction_up;
        else if(dy>0)
            dir = direction_down;
        float y = getTranslationY();
        y += dy;
        switch(dir){
            case direction_down:
                if(y>getHeight())
                    y = getHeight();
                break;
            case direction_up:
                if(y<=0)
                    y = 0;
                break;
            case direction_nan:
                y=0;
                break;
        }
        setTranslationY(y);
    }
}
