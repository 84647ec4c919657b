/*
 * Presenter for a single BinderPage that subscribes to that page's profile interactor and holds a
 * PageView reference between view creation and view destruction. initialize must run first: it
 * creates the interactor, registers this object for page, comment, position-comment and element
 * callbacks, and subscribes. cleanup releases the interactor.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * PagePresenter Implementation
 */

public class PagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, PagePresenter<PageView> {

    private static final String TAG = "PagePresenterImpl";
    private MxBinderSdk binderSdk;

    private BinderPage page;
    private PageView view;

    private PageProfileInteractor profileInteractor;

    public PagePresenterImpl() {
        // The SDK handle is taken from SdkFactory when the object is constructed.
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        profileInteractor = new PageProfileInteractorImpl();
        // init registers the page and this callback object and must come before subscribe, which
        // starts the delivery of events.
        profileInteractor.init(page, this);
        profileInteractor.subscribe();
    }

    @Override
    public void cleanup() {
        // The interactor is set to null after cleanup, so a second call is skipped and initialize
        // can build a new one.
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped; the subscription stays active until cleanup.
        view = null;
    }

    @Override
    public void onViewCreate(PageView pageView) {
        this.view = pageView;
    }

    /**
     * This callback and the ones that follow are invoked by the profile interactor subscribed in
     * initialize.
     */
    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> activities) {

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
    public void onPageElementsCreated(List<BinderPageElement> binderPageElements) {

    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> binderPageElements) {

    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> binderPageElements) {

    }
}
