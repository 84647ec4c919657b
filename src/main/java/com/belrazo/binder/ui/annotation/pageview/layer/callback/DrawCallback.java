/*
 * Callback a drawer uses to end a drawing and query layer state.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

public interface DrawCallback {
    void onDrawFinished();
    void invalidateDrawLayer();
    void editSelectedElement();
    float getScale();
    boolean isMovableLayerVisible();
}
