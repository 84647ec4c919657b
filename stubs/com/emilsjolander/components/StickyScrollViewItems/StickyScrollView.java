package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for emilsjolander's StickyScrollViewItems: a ScrollView in which the views tagged
 * "sticky" stay at the top once scrolled past, the last one passed covering the ones before it.
 */
public class StickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private final List<View> mStickyViews = new ArrayList<>();

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mStickyViews.clear();
        if (getChildCount() > 0) {
            collect(getChildAt(0));
        }
        placeStickyViews();
    }

    private void collect(View view) {
        if (view.getTag() instanceof String && ((String) view.getTag()).contains(STICKY_TAG)) {
            mStickyViews.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        placeStickyViews();
    }

    private void placeStickyViews() {
        View stuck = null;
        for (View view : mStickyViews) {
            view.setTranslationY(0);
            if (topInContent(view) <= getScrollY()) {
                stuck = view;
            }
        }
        if (stuck != null) {
            stuck.setTranslationY(getScrollY() - topInContent(stuck));
        }
    }

    private int topInContent(View view) {
        int top = 0;
        View v = view;
        while (v != null && v != this) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }
}
