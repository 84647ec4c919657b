/*
 * Drives a read-receipts screen: it stores a binder, and once a view is attached it builds an
 * interactor for that binder, registers itself for binder events and starts loading it.
 * fetchReadReceipts asks the interactor for the read status of one feed, shows progress meanwhile,
 * and passes the resulting list to the view. A user-enter event from the interactor goes straight
 * to the view. initialize must run before onViewCreate, because the interactor is built from the
 * stored binder, and cleanup releases the interactor.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public class ReadReceiptsPresenterImpl implements BinderInteractor.OnBinderCallback, ReadReceiptsPresenter {
    private BinderObject binder;
    private BinderInteractor interactor; // Binder interactor

    private ReadReceiptsView view;

    @Override
    public void cleanup() {
        // The field is set to null afterwards so that a later fetchReadReceipts makes no request.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void fetchReadReceipts(BinderFeed fd) {
        if (view != null) {
            view.showProgress();
        }

        // The interactor is null before onViewCreate and after cleanup, and in that case no
        // request is sent.
        if (interactor != null) {
            interactor.fetchFeedStatus(fd, new Interactor.Callback<List<BinderInteractor.ReadStatus>>() {
                @Override
                public void onCompleted(List<BinderInteractor.ReadStatus> result) {
                    handleReadStatuses(result);
                }

                // On failure the progress indicator is only hidden, and no error reaches the view.
                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (view != null) {
            view.onUserEnterBinder(readStatus);
        }
    }

    private void handleReadStatuses(List<BinderInteractor.ReadStatus> readStatusList) {
        // A null result returns without touching the view.
        if (readStatusList == null) {
            return;
        }

        if (view != null) {
            view.hideProgress();
            view.setReadStatus(readStatusList);
        }
    }

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void onViewCreate(ReadReceiptsView view) {
        this.view = view;

        // A new interactor is created each time a view is attached, from the binder given to
        // initialize. That binder must be non-null, since getObjectId is called on it below.
        interactor = new BinderInteractorImpl(binder);
        interactor.init(this);

        // load the binder
        interactor.load(binder.getObjectId(), null);
    }

    @Override
    public void onViewDestroy() {

    }

    /**
     * These are the binder callbacks registered through init(this), and of them only
     * onUserEnterBinder does anything in this presenter.
     */
    @Override
    public void onBinderLoadSuccess(boolean bNew) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }


    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> createdMembers) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member,long timeStamp) {

    }
}
