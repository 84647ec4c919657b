/*
 * A layer that accepts MatrixListeners such as DrawLayer, and reports whether it is scaled.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

public interface IBackgroundLayer extends ILayer {

    void addMatrixListener(MatrixListener listener);

    boolean isScaled();
}
