/*
 * Base for location pages: gives the shared page container the location page layout, and after the
 * view is attached to a window it asks the page control to show its action panel. Subclasses must
 * implement saveMapAsBitmap to capture the map as an image.
 */
package com.belrazo.binder.ui.page.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.core.R;

public abstract class AbsLocationPageContainer extends PageContainer {

    public AbsLocationPageContainer(Context context) {
        super(context);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_location_page;
    }

    public abstract Bitmap saveMapAsBitmap();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The control may be unset, and then attaching shows no panel.
        if (mPageControl != null) {
            mPageControl.showActionPanel();
        }
    }
}
