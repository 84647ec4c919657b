/*
 * Downloads the page's PDF when a view is created and passes the local path and rotation to the
 * view. initialize must come first, or no download starts. downloadVectorPath is called again on
 * every onViewCreate, and cleanup holds nothing to release.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

public class PdfPagePresenterImpl implements PdfPagePresenter {
    private PdfPageView pdfPageView;
    private BinderPage binderPage;

    @Override
    public void initialize(BinderPage page) {
        binderPage = page;

    }

    @Override
    public void onViewDestroy() {
        pdfPageView = null;
    }

    @Override
    public void onViewCreate(PdfPageView view) {
        this.pdfPageView = view;
        pdfPageView.showProgress();
        if(null != binderPage){
            binderPage.downloadVectorPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String id, String localPath) {
                    // Callbacks can arrive after onViewDestroy, so each one checks the view.
                    if (PdfPagePresenterImpl.this.pdfPageView != null) {
                        PdfPagePresenterImpl.this.pdfPageView.hideProgress();
                        // Rotation is reduced modulo 360 before the int cast. Java keeps the sign,
                        // so 450 becomes 90 and -90 stays -90.
                        PdfPagePresenterImpl.this.pdfPageView.showBackground(localPath, (int)(binderPage.getRotation() % 360));
                    }
                }

                @Override
                public void onError(String id, int error, String msg) {
                    if (PdfPagePresenterImpl.this.pdfPageView != null) {
                        PdfPagePresenterImpl.this.pdfPageView.hideProgress();
                    }
                }

                @Override
                public void onProgressUpdate(String id, long current, long total) {
                    if (PdfPagePresenterImpl.this.pdfPageView != null) {
                        pdfPageView.setProgress((int) current, (int) total);
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {

    }
}
