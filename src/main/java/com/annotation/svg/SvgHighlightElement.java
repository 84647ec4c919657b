package com.annotation.svg;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * Automatically sets the alpha to 127.
 */
public class SvgHighlightElement extends SmoothPath {
  /**
   * Use getDrawStyle to differentiate between SmoothPath and SvgHighlight.
   */
  public SvgHighlightElement() {
    // The alpha is set after the superclass constructor so it overrides any default set there. 127
    // is about half opacity.
    super();
    setAlpha(127);
  }

  @Override
  public ShapeDrawStyle getDrawStyle() {
    return ShapeDrawStyle.Highlight;
  }
}
