package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

public interface ILayer {

    /**
     * Notified when the page's display matrix changes, so a layer can remap page coordinates into
     * view coordinates.
     */
    interface MatrixListener {
        void onDisplayMatrixChanged(Matrix displayMatrix);
    }

    /**
     * Integer identifiers for the layer kinds.
     */
    interface LayerType {
        int BACK_LAYER = 0;
        int SVG_LAYER = 1;
        int DRAW_LAYER = 2;
        int MOVABLE_LAYER = 3;
        int POSITION_COMMENTS_LAYER = 4;
    }

    /**
     * Callback when the pair scale begin
     */
    void onScaleBegin();

    /**
     * Callback when the pair scale end
     */
    void onScaleEnd();

    /**
     * Callback when the double tap event occurs
     *
     * @param x, x axis position
     * @param y, y axis position
     * @return true if double tap event is supported and is handled
     */
    boolean doubleTap(float x, float y);

    /**
     * Callback when the single tap event occurs
     *
     * @param x, x axis position
     * @param y, y axis position
     */
    boolean onSingleTapConfirmed(float x, float y);

    /**
     * Callback when the scroll event occurs
     *
     * @param distanceX the scroll distance along x
     * @param distanceY the scroll distance along y
     * @return true if scroll event is supported and is handled
     */
    boolean scrollBy(float distanceX, float distanceY);

    /**
     * Callback when the scale event occurs
     *
     * @param scaleX, the scale factor of x value
     * @param scaleY, the scale factor of y value
     * @param focalX, the x value of the focus point for scale
     * @param focalY, the y value of the focus point for scale
     * @return true if scale event is supported and is handled
     */
    boolean scaleTo(float scaleX, float scaleY, float focalX, float focalY);

    /**
     * Rotates the selected object
     *
     * @param rotationAngle the rotation angle
     * @return true if rotate event is supported and is handled
     */
    boolean rotate(int rotationAngle);

    /**
     * Set page size for draw
     *
     * @param pageWidth the page width
     * @param pageHeight the page height
     */
    void setPageSize(float pageWidth, float pageHeight);
}
