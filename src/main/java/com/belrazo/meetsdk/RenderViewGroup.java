package com.belrazo.meetsdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The view a VideoTrack is attached to; the video engine adds its render view as a child, and
 * every child fills the group.
 */
public class RenderViewGroup extends ViewGroup {
    public RenderViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
