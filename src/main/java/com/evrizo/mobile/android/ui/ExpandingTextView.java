/*
 * A text view that animates its own height when its visibility is toggled between VISIBLE and
 * GONE. Each setText call estimates the expanded height from the measured text width and prepares
 * an expand animator. A later switch to VISIBLE runs that prepared animator. A switch to GONE
 * builds a shrink-to-zero animator and hides the view only when that animation ends.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ExpandingTextView
    extends
        AppCompatTextView
{

    public ExpandingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    
    public ExpandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        
    }
    
    /**
     * Lazily computes 90% of the screen width the first time it is needed, then reuses it. For
     * example, a 1080 px wide display gives 972; a value of 0 means not yet computed.
     */
    private int getDefaultWidth() {
        if ( defaultWidth == 0 ) {
            Resources resources = getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            defaultWidth = metrics.widthPixels * 90 / 100;
        }
        return defaultWidth;
    }
    
    ValueAnimator animator;
    
    /**
     * Estimates the line count as 1 plus the text's pixel width divided by the available width,
     * using integer division. For example, text 2000 px wide at 972 px gives 1 + 2 = 3 lines; with
     * a 40 px line height the target is (40 + 6) * 3 = 138.
     */
    private void prepareExpandAnimator(String text) {
        
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(getTextSize());
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        
        // Before the first layout the width is still 0, so the screen-based default stands in for
        // it.
        int availableWidth = getWidth();
        if ( availableWidth == 0 ) availableWidth = getDefaultWidth();
        
        // Rough estimate of how many lines the text needs at the available width
        int approxLineCount = availableWidth > 0 ? (1 + (int)Math.ceil(bounds.width()) / availableWidth) : 1;
        
        int newHeight = (getLineHeight() + 6) * approxLineCount;
        animator = ViewHelper.animateViewHeight(this, 0,  newHeight);
        
    }
    
    private int defaultWidth = 0;
    
    /**
     * Goes straight to the base implementation, because the overridden setVisibility below would
     * call collapse or expand again.
     */
    private void setVisibilitySuper(int visibility) {
        super.setVisibility(visibility);
    }
    
    public void collapse() {
        ValueAnimator animator = ViewHelper.animateViewHeight(this, getHeight(), 0);
        animator.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator p1)
            {
            }

            @Override
            public void onAnimationEnd(Animator p1)
            {
                setVisibilitySuper(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator p1)
            {
            }
            @Override
            public void onAnimationRepeat(Animator p1)
            {
            }

            
            
        });
        animator.start();
    }
    
    public void expand() {
        setVisibilitySuper(View.VISIBLE);
        animator.start();
    }
    
    
    public void setDefaultWidth(int px) {
        defaultWidth = px;
    }
    
    @Override
    public void setText(CharSequence text, TextView.BufferType type){
        super.setText(text, type);
        prepareExpandAnimator(text == null ? "" : text.toString());
    }
    
    /**
     * Only the VISIBLE-to-GONE and GONE-to-VISIBLE transitions act here; any other request leaves
     * the view as it is.
     */
    @Override
    public void setVisibility(int visibility) {
        if ( visibility == View.GONE && getVisibility() == View.VISIBLE ) {
            collapse();
        } else if ( visibility == View.VISIBLE && getVisibility() == View.GONE ) {
            expand();
        }
    }
    
    
    
}
