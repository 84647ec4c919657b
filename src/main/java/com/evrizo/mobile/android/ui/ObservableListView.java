/*
 * A ListView whose vertical scroll offset is reported as the sum of the previous and current raw
 * offsets. For example, a previous raw value of 40 and a current raw value of 50 give 90, and 50
 * is stored.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ObservableListView extends ListView {

    int lastOffset;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        int offset = super.computeVerticalScrollOffset();
        int total = lastOffset + offset;
        lastOffset = offset;

        return total;
    }

    /**
     * Each call advances lastOffset, so two calls at the same position return different totals.
     */
    public int getScrollOffset() {
        return this.computeVerticalScrollOffset();
    }
}
