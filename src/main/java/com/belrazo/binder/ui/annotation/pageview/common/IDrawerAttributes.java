package com.belrazo.binder.ui.annotation.pageview.common;

/**
 * The pen settings a drawer or a drawing layer takes for the elements it creates next.
 */
public interface IDrawerAttributes {
    void setStrokeColor(Integer color);

    void setFillColor(Integer color);

    void setStrokeWidth(float width);

    void setFontSize(float fontSize);
}
