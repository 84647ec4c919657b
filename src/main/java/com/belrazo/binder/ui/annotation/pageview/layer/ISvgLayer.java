/*
 * Declares the layer that holds the page's SVG elements. It adds elements one at a time, in lists,
 * or from an animation id with an audio resource and PNG path. It also removes, hides, looks up
 * and reorders them by id, and selects them by point or by rectangle for a given draw style. It
 * reports the scale and whether all elements are signed, and accepts model, select and
 * page-control callbacks.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.RectF;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

import java.util.List;

public interface ISvgLayer extends ILayer {

    boolean addSvg(String animateId, int audioResId, String pngPath);

    void addSvg(List<SvgElement> elementList);

    void addSvg(SvgElement element);

    void removeSvg(String elementId);

    void removeSvg(String elementId, boolean needAddToRemoves);

    void loadResourceForElement(String resId, Interactor.Callback<String> mCallback);

    SvgElement getElementById(String elementId);

    void hideSvg(String elementId, boolean isHide);

    void hideSvg(List<String> elementIds, boolean isHide);

    void removeSvg(List<String> elementIds);

    void setModelCallback(ModelCallback modelCallback);

    void setPageControl(IPageControl pageControl);

    void setSelectCallback(SelectCallback selectCallback);

    void onSignatureSaved(String resId);

    void unapplyMatrix(SvgElement svgElement);

    float getScale();

    SvgElement selectElementByXY(float x, float y, ShapeDrawStyle pageLayerType);

    List<SvgElement> selectElementsByRect(RectF drawF, ShapeDrawStyle pageLayerType);

    void hideSvgElements(List<SvgElement> elementList, boolean isHide);

    void idMap(String sourceId, String targetId);

    boolean isAllElementSigned();

    void bringToFront(String elementId);
}
