/*
 * Callback a drawer uses to start or refresh textarea text editing.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.annotation.svg.SVGTextareaElement;

public interface MovableCallback {
    void refreshEditText();
    void startEditText(SVGTextareaElement textareaElement);
}
