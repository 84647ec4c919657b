/*
 * Base class for drawers of simple shapes of any element type, which turns on stroke settings.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.annotation.svg.SvgElement;

public abstract class SimpleShapeDrawerBase<T extends SvgElement> extends DrawerBase<T> {

    @Override
    public boolean isSupportStokeSetting() {
        return true;
    }

}
