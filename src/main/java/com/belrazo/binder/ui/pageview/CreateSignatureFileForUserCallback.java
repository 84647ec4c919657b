/*
 * Handles the result of creating a signature file for a presenter, then moves its view to either
 * the sign-now screen or the field-assignment screen. The file is stored in the presenter's
 * signatureFile field, where the later steps read it. When a UserObject is given, it is first made
 * the assignee in the shared AnnotationDataMgr, and a signee for it is created on the file's first
 * page through a new PageProfileInteractorImpl. The next screen waits until that call succeeds.
 * While a view is attached, every path hides progress, and failures show a generic error.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

class CreateSignatureFileForUserCallback implements Interactor.Callback<SignatureFile> {
    final PagerPresenterImpl presenter;
    final UserObject userObject;
    /**
     * Chooses the final screen: true starts signing immediately, false opens field assignment.
     */
    final boolean signNow;
    
    CreateSignatureFileForUserCallback(final PagerPresenterImpl presenter, final UserObject userObject, final boolean signNow) {
        this.presenter = presenter;
        this.userObject = userObject;
        this.signNow = signNow;
    }
    
    @Override
    public void onCompleted(final SignatureFile response) {
        this.handleSignatureFile(response);
    }
    
    @Override
    public void onError(final int errorCode,  final String message) {
        // If file creation fails, no signee request is made and the presenter's earlier
        // signatureFile is kept.
        Log.e(PagerPresenterImpl.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (presenter.view != null) {
            presenter.view.hideProgress();
            presenter.view.showGenericError();
        }
    }
    
    public void handleSignatureFile( final SignatureFile response) {
        Log.i(PagerPresenterImpl.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // Set before the view check, so the file is kept on the presenter even with no view
        // attached.
        presenter.signatureFile = response;
        if (presenter.view != null) {
            // A null user skips signee creation and opens the next screen directly.
            if (userObject != null) {
                // The assignee is set before the request, so it remains set even if createSignee
                // later fails.
                AnnotationDataMgr.getInstance().setAssignee(userObject);
                final PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
                // The request is scoped to the file's first page, so the stored file must be
                // non-null here.
                pageInteractor.init(presenter.signatureFile.getFirstPage(), null);
                pageInteractor.createSignee(userObject, new Interactor.Callback<BinderSignee>() {
                    @Override
                    public void onCompleted( final BinderSignee response) {
                        Log.i(PagerPresenterImpl.TAG, "createSignee - onCompleted() called with: response = {}", response);
                        // The view is checked again because it can change while the signee request
                        // is pending.
                        if (presenter.view != null) {
                            presenter.view.hideProgress();
                            if (signNow) {
                                presenter.view.startSignNow(presenter.signatureFile);
                            }
                            else {
                                presenter.view.startAssignFields(presenter.signatureFile);
                            }
                        }
                    }
                    
                    @Override
                    public void onError(final int errorCode,  final String message) {
                        // Failure leaves the file on the presenter and the user as assignee, but
                        // opens no screen.
                        Log.i(PagerPresenterImpl.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
                        if (presenter.view != null) {
                            presenter.view.hideProgress();
                            presenter.view.showGenericError();
                        }
                    }
                });
            }
            else {
                // No user means no signee is needed, so the flow goes straight to the chosen
                // screen.
                presenter.view.hideProgress();
                if (signNow) {
                    presenter.view.startSignNow(presenter.signatureFile);
                }
                else {
                    presenter.view.startAssignFields(presenter.signatureFile);
                }
            }
        }
    }
}
