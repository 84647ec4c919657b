/*
 * Selection and erasure requests a drawer sends to its layer, addressed by element id, by
 * rectangle or by touch coordinates.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import android.graphics.RectF;

import com.annotation.svg.SvgElement;

public interface SelectCallback {
    void selectElementById(String id);
    void eraseElementById(String id);
    void selectElementByRect(RectF rect);
    boolean selectElementByXY(float x, float y);
    void eraseElementByXY(float x, float y);
    void doubleTapSelect(SvgElement svgElement);
    boolean isAllElementSigned();
}
