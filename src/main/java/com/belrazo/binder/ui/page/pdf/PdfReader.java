/*
 * PDF engine contract: open a file, render a page to a bitmap, release.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

public interface PdfReader {
    Bitmap getBitmap(int page, int width, int height);

    void close();

    int open(String pdfPath);
}
