/*
 * Declares the layer used to edit an SVGTextareaElement: draw and select callbacks, page control,
 * and start, refresh and done calls.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import com.annotation.svg.SVGTextareaElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

public interface IMovableLayer {
    void setDrawCallback(DrawCallback drawCallback);

    void setPageControl(IPageControl pageControl);

    void setSelectCallback(SelectCallback selectCallback);

    void startEditText(SVGTextareaElement element);

    void refreshEditText();

    void doneEdit();
}
