/*
 * Decides what a WebPageView shows for one BinderPage and refreshes it when the page's vector data
 * changes. initialize stores the page and subscribes a PageProfileInteractor with this object as
 * its callback; onViewCreate stores the view and shows content, and onViewDestroy releases both.
 * Content is only shown once initialize has set the page and a view is attached; each step checks
 * the view for null.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.List;

public class WebPagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, WebPagePresenter {

    /**
     * Replaced on each initialize and set to null by onViewDestroy.
     */
    private PageProfileInteractor interactor;
    private BinderPage page;
    private WebPageView view;

    @Override
    public void initialize(BinderPage page) {
        this.page = page;

        interactor = new PageProfileInteractorImpl();
        // The interactor reports page changes back through the callback methods of this class.
        interactor.init(this.page, this);
        interactor.subscribe();

    }

    @Override
    public void onPageVectorUpdated() {
        refreshContent();
    }

    @Override
    public void onViewCreate(WebPageView view) {
        this.view = view;
        refreshContent();
    }

    @Override
    public void onViewDestroy() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        view = null;
    }

    /**
     * Does nothing until initialize sets a page; after that the page type picks one of two display
     * paths, and other types show nothing.
     */
    private void refreshContent() {
        if (page != null) {
            switch (page.getType()) {
                // Type 20 pages download their vector path with progress on the view, then load
                // the downloaded file through showWebDoc.
                case 20:
                    if (view != null) {
                        view.showProgress();
                    }
                    page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onProgressUpdate(String id, long bytesCompleted, long bytesTotal) {
                            if (view != null) {
                                // The long byte counts are narrowed to int, so totals over
                                // 2,147,483,647 bytes wrap around.
                                view.setProgress((int) bytesCompleted, (int) bytesTotal);
                            }
                        }

                        @Override
                        public void onError(String id, int errorCode, String errorDescription) {
                            // On error the progress is hidden and nothing else is shown.
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onComplete(String id, String filePath) {
                            // The view may have been detached during the download, so a finished
                            // file is dropped when view is null.
                            if (view != null) {
                                view.hideProgress();
                                view.showWebDoc(filePath);
                            }
                        }
                    });
                    break;

                case 60:
                    if (view != null) {
                        view.showWebContent(page.getUrl(), true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageUpdated() {
    }

    @Override
    public void onPageDeleted() {
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> top) {
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> top) {
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> top) {
    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {
    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {
    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> comments) {
    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> comments) {
    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> comments) {
    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> feeds) {
    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> feeds) {
    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> feeds) {
    }
}
