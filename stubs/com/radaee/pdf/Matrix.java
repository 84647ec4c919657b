/*
 * Stand-in for the Radaee PDF SDK's Matrix (a commercial viewer that no registry serves): scales
 * PDF points, whose y axis points up, and moves them to pixels.
 */
package com.radaee.pdf;

public class Matrix {
    private final float scaleX;
    private final float scaleY;
    private final float x0;
    private final float y0;

    public Matrix(float scaleX, float scaleY, float x0, float y0) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.x0 = x0;
        this.y0 = y0;
    }

    /**
     * The same mapping for PdfRenderer, whose page points already run top down: a y-flipping
     * scale becomes a plain scale that keeps the page where the flip put it.
     */
    android.graphics.Matrix toTopDown(float pageHeight) {
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setScale(scaleX, Math.abs(scaleY));
        m.postTranslate(x0, scaleY < 0 ? y0 + scaleY * pageHeight : y0);
        return m;
    }

    public void Destroy() {
    }
}
