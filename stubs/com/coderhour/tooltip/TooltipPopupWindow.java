/*
 * Stand-in for a tooltip popup library that no registry serves: a popup holding the given view,
 * placed on a side (Gravity.LEFT/TOP/RIGHT/BOTTOM) of an anchor rectangle given in window
 * coordinates, on a background of the tip colour.
 */
package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class TooltipPopupWindow extends PopupWindow {
    private int position = Gravity.TOP;
    private RectF anchor = new RectF();

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setOutsideTouchable(true);
    }

    public void setPosition(int gravity) {
        position = gravity;
    }

    public void setAnchorRect(RectF rect) {
        anchor = new RectF(rect);
    }

    public void setTipColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    public void show(View parent) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int x = (int) (anchor.centerX() - w / 2f);
        int y = (int) (anchor.centerY() - h / 2f);
        switch (position) {
            case Gravity.LEFT:
                x = (int) anchor.left - w;
                break;
            case Gravity.RIGHT:
                x = (int) anchor.right;
                break;
            case Gravity.BOTTOM:
                y = (int) anchor.bottom;
                break;
            default:
                y = (int) anchor.top - h;
                break;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }
}
