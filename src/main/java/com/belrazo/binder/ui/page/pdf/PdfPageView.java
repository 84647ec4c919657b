/*
 * PDF page view that also takes a local path and rotation.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PageView;

public interface PdfPageView extends PageView {
    void showBackground(String backgroundPath, int rotation);
}
