/*
 * Binds the generic page presenter contract to PDF page views.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PagePresenter;

public interface PdfPagePresenter extends PagePresenter<PdfPageView> {
}
