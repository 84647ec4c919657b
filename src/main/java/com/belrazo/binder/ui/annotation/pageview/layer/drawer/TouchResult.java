/*
 * Mutable flags a drawer returns from a touch: handled, redraw, context menu, dirty area.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Rect;

public class TouchResult {

    public TouchResult() {
    }

    public boolean mIsDrawRequired;
    public boolean mIsShowSelectContextMenu = false;
    public boolean mIsHandled;
    public Rect mDirtyRect = null;
}
