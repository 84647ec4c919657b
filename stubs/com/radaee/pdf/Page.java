/*
 * Stand-in for the Radaee PDF SDK's Page (a commercial viewer that no registry serves): one page
 * of a Document, drawn by the platform's PdfRenderer, which keeps one page open at a time.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

public class Page {
    private final PdfRenderer renderer;
    private final int index;

    Page(PdfRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    /**
     * Draws the page into the bitmap through the matrix, which maps PDF points (y up) to pixels.
     */
    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            page.render(bitmap, null, matrix.toTopDown(page.getHeight()), PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return true;
        } finally {
            page.close();
        }
    }

    public void Close() {
    }

    /**
     * An annotation on a page; the platform renderer reports none.
     */
    public class Annotation {
    }
}
