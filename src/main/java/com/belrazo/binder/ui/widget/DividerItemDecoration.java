package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line under each row of a list; the listener may leave out the line of any row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView parent, int dividerPos, long id);
    }

    private final Drawable divider;
    private OnDividerListener onDividerListener;

    /**
     * A null divider is a one pixel grey line.
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider != null ? divider : new ColorDrawable(0xFFE0E0E0);
    }

    public DividerItemDecoration(Context context, Drawable divider) {
        this(divider);
    }

    public void setOnDividerListener(OnDividerListener listener) {
        onDividerListener = listener;
    }

    private int height() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private boolean enabled(RecyclerView parent, View child) {
        int pos = parent.getChildAdapterPosition(child);
        if (pos == RecyclerView.NO_POSITION) {
            return false;
        }
        return onDividerListener == null || onDividerListener.isDividerEnabled(parent, pos, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, enabled(parent, view) ? height() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (enabled(parent, child)) {
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height());
                divider.draw(c);
            }
        }
    }
}
